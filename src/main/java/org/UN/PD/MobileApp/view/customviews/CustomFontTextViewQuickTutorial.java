/*
 * A TextView that draws its text in a typeface loaded from the app's assets and shared through a
 * static field in UtilMethods, so the font file is read only once.
 */
package org.UN.PD.MobileApp.view.customviews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import org.UN.PD.MobileApp.utils.UtilMethods;

/**
 * class to add custom font for TextView in quick tutorial
 * 
 */
public class CustomFontTextViewQuickTutorial extends TextView {

	public CustomFontTextViewQuickTutorial(Context context) {
		// Constructors chain down to the three-argument one, so init can run up to three times per
		// view. The null check below loads the font only on the first call.
		this(context, null);
		init(context);
	}

	public CustomFontTextViewQuickTutorial(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		init(context);
	}

	public CustomFontTextViewQuickTutorial(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		/**
		 * method to change the custom fonts for quick tutorial
		 */
		if (UtilMethods.customFontTutorial == null) {
			// The cache is filled only when it is empty, so every later view reuses the same
			// Typeface object.
			UtilMethods.customFontTutorial = Typeface.createFromAsset(context
					.getAssets(), "fonts/angelina.TTF");
		}
		setTypeface(UtilMethods.customFontTutorial);
	}

}
