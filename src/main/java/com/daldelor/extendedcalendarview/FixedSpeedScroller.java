package com.daldelor.extendedcalendarview;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller for the month pager: every page change takes the same time, whatever the distance or
 * the fling speed.
 */
public class FixedSpeedScroller extends Scroller {

	/**
	 * In milliseconds, as Scroller expects.
	 */
	private int mDuration = 400;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration the pager asks for is ignored, so every page change takes mDuration, 400
		// ms.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
