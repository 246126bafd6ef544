/*
 * Map overlay that passes each touch event on the map to a GestureDetector built around the
 * listener given to the constructor. It also implements the gesture callbacks itself, forwarding
 * each one to a separately set listener. The detector created here reports to the constructor's
 * listener, not to this overlay, so the forwarding methods run only when something calls them
 * directly.
 */
package com.pririria.lib.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

public class MapGestureOverlay extends Overlay implements GestureDetector.OnGestureListener {
	private GestureDetector mGestureDetector = null;
	/**
	 * Delegate for the callbacks below; it may stay null, in which case each callback does nothing
	 * and returns false where a result is needed.
	 */
	private GestureDetector.OnGestureListener mGestureListener = null;
	
	public MapGestureOverlay (Context context, GestureDetector.OnGestureListener listener) {
		mGestureDetector = new GestureDetector(context, listener);
	}
	
	public void setOnGestureListener(GestureDetector.OnGestureListener listener) {
		mGestureListener = listener;
	}
	
	/**
	 * This setting belongs to the detector, so it controls whether the constructor's listener
	 * receives onLongPress.
	 */
	public void setLongPressEnabled(boolean flag) {
		mGestureDetector.setIsLongpressEnabled(flag);
	}
	
	public boolean isLongPressEnabled() {
		return mGestureDetector.isLongpressEnabled();
	}
	public GestureDetector.OnGestureListener getOnGestureListener() {
		return mGestureListener;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		// The detector's result becomes the overlay's result, so true here marks the event as
		// consumed by this overlay.
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return mGestureListener != null ? mGestureListener.onDown(e) : false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return mGestureListener != null ? mGestureListener.onFling(e1, e2, velocityX, velocityY) : false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if ( mGestureListener != null )
			mGestureListener.onLongPress(e);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// The delegate's result is ignored and false is returned, unlike onDown and onFling, which
		// pass the delegate's result through.
		if ( mGestureListener != null )
			mGestureListener.onScroll(e1, e2, distanceX, distanceY);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		if ( mGestureListener != null )
			mGestureListener.onShowPress(e);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// As in onScroll, the delegate's result is dropped and false is returned.
		if ( mGestureListener != null )
			mGestureListener.onSingleTapUp(e);
		return false;
	}
}
