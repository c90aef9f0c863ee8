/*
 * A toggle switch built from a LinearLayout holding one round thumb image, with the on/off state
 * kept in isChecked. setSwitchedOn places the thumb and colors the background at once. A touch
 * down flips the state, slides the thumb and blends the background color together over
 * slideAnimationTime, then tells the listener. The view's background must be a GradientDrawable,
 * since both paths cast getBackground() to it.
 */
package org.UN.PD.MobileApp.view.customviews;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.utils.UtilMethods;

/**
 * class for customized toggle switch
 *
 */

public class CustomSwitch extends LinearLayout 
{
	private boolean isChecked;
	private ImageView mSliderIcon;
	/**
	 * Milliseconds used by both the thumb and the color animators, so they finish together.
	 */
	private int slideAnimationTime = 300;
	/**
	 * Pixel sizes from 60dp and 30dp, and the thumb travels width - height; for example, 120 px
	 * and 60 px give a 60 px slide.
	 */
	private int width, height;
	private Context mContext;
	private OnToggleChangedListener listener;

	
	public interface OnToggleChangedListener 
	{
		public void setOnToggleChanged(CustomSwitch toggleSwitch, boolean isChecked);
	}

	public CustomSwitch(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		this.mContext = context;
		init(attrs);
	}

	public CustomSwitch(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.mContext = context;
		init(attrs);
	}

	public CustomSwitch(Context context) 
	{
		super(context);
		this.mContext = context;
		init(null);
	}

	private void init(AttributeSet set) 
	{
		/**
		 * set the drawable and view size
		 */
		width = (int) UtilMethods.convertDpToPixel(60,mContext);
		height = (int) UtilMethods.convertDpToPixel(30,mContext);

		mSliderIcon = new ImageView(mContext);
		mSliderIcon.setImageResource(R.drawable.roundbutton);

		// The thumb is a height-by-height square. Width is used only for the slide distance, not
		// to size this layout.
		LayoutParams params = new LayoutParams(height, height);
		addView(mSliderIcon, params);
	}

	/**
	 * initialize switch selection
	 * @param choice
	 */
	public void setSwitchedOn(boolean choice) 
	{
		// Jumps straight to the final position and color with no animation, and does not call the
		// listener.
		this.isChecked = choice;
		if (isChecked) 
		{
			mSliderIcon.setTranslationX(width - height);
			((GradientDrawable) getBackground()).setColor(Color.parseColor("#76EA8A"));
		}
		else 
		{
			mSliderIcon.setTranslationX(0);
			((GradientDrawable) getBackground()).setColor(Color.WHITE);
		}
	}

	public void setOnToggleChangedListener(OnToggleChangedListener listener) 
	{
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{

			// The state flips only on ACTION_DOWN, so one press toggles once no matter where the
			// finger lifts.
			isChecked = !isChecked;
			if (isChecked)
			{
				ObjectAnimator anim = ObjectAnimator.ofFloat(mSliderIcon,"setTranslationX", 0, width - height);
				anim.setDuration(slideAnimationTime);
				anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() 
				{

					@Override
					public void onAnimationUpdate(ValueAnimator animation) 
					{
						// Each animated float from 0 to width - height is applied to the thumb's
						// translation.
						mSliderIcon.setTranslationX((Float) animation.getAnimatedValue());
					}
				});
				anim.start();

				// ArgbEvaluator blends each color channel from white to the checked color as the
				// thumb moves.
				ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), Color.WHITE,
						Color.parseColor("#76EA8A"));
				colorAnim.setDuration(slideAnimationTime);
				colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) 
					{
						((GradientDrawable) getBackground()).setColor((Integer)animator.getAnimatedValue());
					}
				});
				colorAnim.start();
			} else 
			{

				ObjectAnimator anim = ObjectAnimator.ofFloat(mSliderIcon,"setTranslationX", width - height, 0);
				anim.setDuration(slideAnimationTime);
				anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) 
					{
						mSliderIcon.setTranslationX((Float) animation.getAnimatedValue());
					}
				});
				anim.start();

				ValueAnimator colorAnim = ValueAnimator.ofObject(
						new ArgbEvaluator(),Color.parseColor("#76EA8A"), Color.WHITE);
				colorAnim.setDuration(slideAnimationTime);
				colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					@Override
					public void onAnimationUpdate(ValueAnimator animator) 
					{
						((GradientDrawable) getBackground())
								.setColor((Integer)animator.getAnimatedValue());
					}
				});
				colorAnim.start();
			}

			// Called right after the animations start, with the new state, before they have
			// finished.
			if (listener != null)
			{
				listener.setOnToggleChanged(this, isChecked);
			}
		}
		return super.onTouchEvent(event);
	}
}
