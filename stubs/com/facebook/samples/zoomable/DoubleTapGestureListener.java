// Stand-in for DoubleTapGestureListener of Fresco's zoomable sample (com.facebook.samples.zoomable):
// a double tap zooms in on the tapped point, or back out when the view is zoomed.
package com.facebook.samples.zoomable;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class DoubleTapGestureListener extends GestureDetector.SimpleOnGestureListener {

	private final ZoomableDraweeView mDraweeView;

	public DoubleTapGestureListener(ZoomableDraweeView zoomableDraweeView) {
		mDraweeView = zoomableDraweeView;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if (mDraweeView.getScale() > 1f) {
			mDraweeView.zoomTo(1f, e.getX(), e.getY());
		} else {
			mDraweeView.zoomTo(ZoomableDraweeView.DOUBLE_TAP_SCALE, e.getX(), e.getY());
		}
		return true;
	}
}
