package org.UN.PD.MobileApp.customlist;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view in 3D from fromDegrees to toDegrees about a line through (centerX, centerY), seen
 * from depthZ away: the view comes forward from depthZ to the screen, or with reverse goes back
 * from the screen to depthZ.
 */
public class Rotate3dAnimation extends Animation {

	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mDepthZ;
	private final boolean mReverse;
	private Camera mCamera;

	/**
	 * Turns about the vertical (Y) axis when true, else about the horizontal (X) axis.
	 */
	public boolean setYaxis;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX,
			float centerY, float depthZ, boolean reverse) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
		mReverse = reverse;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// Made here, before any applyTransformation call, and made again each time the animation
		// is initialized.
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear in interpolatedTime: from 0 to 90 degrees, half way gives 45.
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();

		// Saved and restored around each frame, so the camera starts untransformed and the turns
		// do not add up from frame to frame.
		mCamera.save();
		if (mReverse) {
			// With reverse the depth grows from 0 to mDepthZ; otherwise it shrinks from mDepthZ to
			// 0.
			mCamera.translate(0.0f, 0.0f, mDepthZ * interpolatedTime);
		} else {
			mCamera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
		}
		if (setYaxis) {
			mCamera.rotateY(degrees);
		} else {
			mCamera.rotateX(degrees);
		}
		mCamera.getMatrix(matrix);
		mCamera.restore();

		// turn about the centre instead of the view's top left corner
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
