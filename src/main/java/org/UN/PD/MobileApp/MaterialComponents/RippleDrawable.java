package org.UN.PD.MobileApp.MaterialComponents;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Gives a view a touch ripple in the pressed colour of the given list.
 */
public class RippleDrawable {

	/**
	 * With keepBackground the ripple is drawn over the view's current background and kept inside
	 * it; otherwise it replaces the background, bounded by the view.
	 */
	public static void makeFor(View view, ColorStateList colors, boolean keepBackground) {
		Drawable background = keepBackground ? view.getBackground() : null;
		// A ripple with neither content nor mask would spread past the view. The white mask only
		// gives the shape; its colour is not drawn.
		Drawable mask = background == null ? new ColorDrawable(Color.WHITE) : null;
		// Named in full because this class has the same simple name. The framework class needs API
		// 21.
		view.setBackground(new android.graphics.drawable.RippleDrawable(colors, background, mask));
	}
}
