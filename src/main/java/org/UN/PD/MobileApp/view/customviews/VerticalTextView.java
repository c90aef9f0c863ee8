package org.UN.PD.MobileApp.view.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.widget.TextView;

/**
 * Text view of a fixed width whose text is drawn turned by 90 degrees, reading from bottom to top;
 * its height is the length of the text.
 */
public class VerticalTextView extends TextView {

	/**
	 * Fixed: onMeasure reports this width whatever the parent offers.
	 */
	private int mWidth;

	/**
	 * @param width width of the view in pixels, e.g. the width of the bar it labels; the turned
	 *            text gets this much room for its lines.
	 */
	public VerticalTextView(Context context, int width) {
		super(context);
		mWidth = width;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measured as plain text whose line height may take up to the view's width, then the two
		// sides are swapped.
		super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.AT_MOST));
		setMeasuredDimension(mWidth, getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		// There is no layout before the first measure, and then nothing to draw.
		if (layout == null) {
			return;
		}
		// super.onDraw is not called, so the paint gets the current colour and drawable state
		// here.
		getPaint().setColor(getCurrentTextColor());
		getPaint().drawableState = getDrawableState();

		canvas.save();
		// Turned a quarter to the left: the text runs up from the bottom edge, centred across the
		// width.
		canvas.translate(0, getHeight());
		canvas.rotate(-90);
		canvas.translate(getCompoundPaddingLeft(),
				(getWidth() - layout.getHeight()) / 2f);
		layout.draw(canvas);
		canvas.restore();
	}
}
