package org.UN.PD.MobileApp.view.customviews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Custom view for image view that darkens
 * its drawable while pressed
 *
 */
public class ImageViewCustom extends ImageView{

	private String _LOG="ImageViewCustom";
	
	
	public ImageViewCustom(Context context) {
		super(context);
}
	public ImageViewCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}
	public ImageViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		switch (event.getAction()) 
		{
		case MotionEvent.ACTION_CANCEL:
		{
			// A cancelled gesture clears the tint just as a release does, so the image never stays
			// dark.
			getDrawable().clearColorFilter();
			invalidate();
		}
		break;
		case MotionEvent.ACTION_DOWN:
		{
			// Overlays semi-transparent black to darken the image while pressed. SRC_ATOP keeps
			// transparent pixels untouched.
			getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
			invalidate();
		}
		break;

		
		case MotionEvent.ACTION_UP:
		{
			getDrawable().clearColorFilter();
			invalidate();
		}
		break;
		}
		// Handed on to ImageView so that click and long-click listeners fire, but every event is
		// consumed so that UP and CANCEL are delivered after DOWN. A drawable must be set, because
		// getDrawable() is used directly.
		super.onTouchEvent(event);
		return true;
	}
	
}
