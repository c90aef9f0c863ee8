/*
 * Shows a bitmap scaled to cover the whole view while keeping its aspect ratio, then center-crops
 * whatever overflows the frame. A drawable is first turned into a bitmap and stored. It is drawn
 * at once if the view already has a size. Otherwise onSizeChanged draws it when layout gives the
 * view its frame, so the image can be set before or after layout. Errors are printed and
 * swallowed, and the view keeps whatever image it had before.
 */
package org.UN.PD.MobileApp.custom.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AspectImageView extends ImageView
{

	private float frameWidth = 0;
	private float frameHeight = 0;
	
	private Bitmap bitmap = null;

	public AspectImageView(Context context) {
		super(context);
	}

	public AspectImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AspectImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// The frame size is kept as floats so the scale and crop arithmetic below stays fractional
		// until the final int casts.
		this.frameWidth = w;
		this.frameHeight = h;

		drawBitmapInAspectRatio(bitmap);
	}
	
	public void setAspectImageDrawable(Drawable photo)
	{
		try{
			Bitmap bitmap = drawableToBitmap(photo);
			if(bitmap != null)
			{
				setBitmapInAspectRatio(bitmap);
			}
		}catch (Exception e){
			System.out.println("Error on creating bitmap. Message: "+e.getMessage());
		}
	}

	/**
	 * Stores the bitmap for the next size change, and draws it at once when the view already has
	 * a size.
	 */
	public void setBitmapInAspectRatio(Bitmap bitmap)
	{
		this.bitmap = bitmap;
		// Before the first layout both sizes are 0, and a 0-by-0 crop would fail, so drawing waits
		// for onSizeChanged.
		if (frameWidth > 0 && frameHeight > 0)
			drawBitmapInAspectRatio(bitmap);
	}
	
	public void drawBitmapInAspectRatio(Bitmap bitmap)
	{
		try{
			
			Bitmap tempBitmap = bitmap;
			
			// Width over height; a 800x400 bitmap gives 2.0.
			float bitmapRatio = (float)tempBitmap.getWidth()/(float) tempBitmap.getHeight();
			
			// Fit the width first, and switch to fitting the height if that leaves the frame
			// uncovered. Example: frame 400x300, bitmap ratio 2.0 gives 400x200; 200 < 300, so it
			// becomes 600x300.
			float bitmapWidth = frameWidth;
			float bitmapHeight = frameWidth / bitmapRatio;
			
			if (bitmapHeight < frameHeight)
			{
				bitmapHeight = frameHeight;
				bitmapWidth = frameHeight * bitmapRatio;
			}
			tempBitmap = Bitmap.createScaledBitmap(tempBitmap, (int)bitmapWidth, (int)bitmapHeight, true);
			
			// Half the overflow on each side centers the crop. For the 600x300 case: x = 100, y =
			// 0, cut 400x300.
			float cropStartX = (bitmapWidth - frameWidth)/2;
			float cropStartY = (bitmapHeight - frameHeight)/2;
			
			tempBitmap = Bitmap.createBitmap(tempBitmap,(int)cropStartX, (int)cropStartY, (int)frameWidth, (int)frameHeight);
			setImageBitmap(tempBitmap);
			
		}catch (Exception e){
			System.out.println("Error on setting image in aspect ratio. Message: "+e.getMessage());
		}	
		
	}

	/**
	 * A BitmapDrawable hands back its own bitmap. Other drawables are rendered at their intrinsic
	 * size, and one without an intrinsic size reports -1, which makes createBitmap throw;
	 * setAspectImageDrawable catches that.
	 */
	public static Bitmap drawableToBitmap (Drawable drawable) {
		Bitmap bitmap = null;

		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			return bitmapDrawable.getBitmap();
		}

		// Other drawables are drawn onto a new bitmap of their intrinsic size.
		bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);

		return bitmap;
	}
}
