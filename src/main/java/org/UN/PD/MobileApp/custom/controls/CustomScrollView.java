/*
 * ScrollView that reports every scroll change to one listener and signals when a fling ends.
 * fling() raises a flag, and onScrollChanged watches it until the motion slows or reaches an edge.
 * Then it calls onScrollEnd and lowers the flag. Drag scrolls that are not flings never produce
 * the end callback.
 */
package org.UN.PD.MobileApp.custom.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView
{

	private CustomScrollListener listener = null;
	private boolean mIsFling;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setListener(CustomScrollListener listener)
	{
		this.listener=listener;
	}
	
	@Override
	public void fling(int velocityY) {
	       super.fling(velocityY);
	       mIsFling = true;
	   }

	@Override
	public void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (listener != null)
		{
			listener.scrollViewAnimating(this, x, y, oldx, oldy);
		}
		// The bottom limit is the child's height minus the view's: with a 1500 px child in a 500
		// px view, any y of 1000 or more ends the fling.
		if(mIsFling) {
			// A fling counts as ended when the step drops below 2 pixels, the offset reaches the
			// bottom of the scroll range, or the top is reached.
			if(Math.abs(y - oldy) < 2 || y >= getChildAt(0).getMeasuredHeight() - getMeasuredHeight() || y == 0) { 
				onScrollEnd();
				// Clearing the flag limits the end callback to one per fling.
				mIsFling = false;
			}
		   }
	}

	public void onScrollEnd() {
		if (listener != null)
		{
			listener.scrollViewAnimationEnded(this);
		}
	}

}
