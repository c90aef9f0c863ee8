package org.UN.PD.MobileApp.view.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import org.UN.PD.MobileApp.utils.UtilMethods;

/**
 * 
 *  class to set custom font for all text view in the app
 */
public class CustomFontTextView extends TextView {

	public CustomFontTextView(Context context) {
		this(context, null);
		init(context);
	}

	public CustomFontTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init(context);
	}

	public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		/**
		 * method to change the custom fonts
		 */
		if (UtilMethods.customFont == null) {
			// The typeface lives in a static field shared by every instance, so the font asset is
			// loaded only on first use and later views reuse it.
			UtilMethods.customFont = Typeface
					.createFromAsset(context.getAssets(),
							"fonts/Strait-Regular.ttf");
		}
		// This runs on every construction, so each view gets the shared font even when the cache
		// was already filled.
		setTypeface(UtilMethods.customFont);
	}

}
