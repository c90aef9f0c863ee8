/*
 * Callbacks CustomScrollView sends on each scroll change and when a fling settles.
 */
package org.UN.PD.MobileApp.custom.controls;

public interface CustomScrollListener
{
	public void scrollViewAnimating(CustomScrollView scrollView, int x, int y, int oldX, int oldY);
	public void scrollViewAnimationEnded(CustomScrollView scrollView);
	
}
