/*
 * Map overlay that draws a route through a list of GPS points as a chain of quadratic curves.
 * Stroke, colour, alpha and shadow settings are held in fields and copied onto one reused Paint at
 * each draw. The point list is the caller's list, held by reference, so later changes to it show
 * at the next draw.
 */
package com.pririria.lib.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.pririria.lib.location.route.GpsPoint;

import java.util.ArrayList;
import java.util.Iterator;

public class RouteItemizedOverlay extends Overlay {
	private int mColor = Color.BLACK;
	private int mShadowColor = Color.WHITE;
	private int mAlpha = 120;
	private float mStrokeWidth = 5;
	private float mShadowRadius = 0;
	private ArrayList<GpsPoint> mOverlays = new ArrayList<GpsPoint>();
	private Path mPath = null;
	private Point mPoint = null;
	private Paint mPaint = null;
	
	public RouteItemizedOverlay(ArrayList<GpsPoint> routes) {
		mOverlays = routes;
		mPath = new Path();
		mPoint = new Point();
		mPaint = new Paint();
	}
	public void setAlpha( int alpha) {
		mAlpha = alpha;
	}
	public void setColor( int color ) {
		mColor = color;
	}
	public void setStrokeWidth( float strokeWidth ) {
		mStrokeWidth = strokeWidth;
	}
	public void setShadowRadius( float radius) {
		mShadowRadius = radius;
	}
	public void setShadowColor( int color ) {
		mShadowColor = color;
	}
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		// Settings are reapplied on every draw, so setter calls take effect at the next redraw
		// without further work.
		mPaint.setColor(mColor);
        mPaint.setAlpha(mAlpha);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setShadowLayer(mShadowRadius, 0, 0, mShadowColor);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setDither(true);
        redrawPath(mapView, canvas);
    }
 
    // Points alternate between quadratic control points and end points;
    // the path is flushed whenever it leaves the visible canvas.
    private void redrawPath(MapView mv, Canvas canvas) {
        Projection prj = mv.getProjection();
        // rewind clears the previous frame's path while keeping its allocated storage.
        mPath.rewind();
        Iterator<GpsPoint> it = mOverlays.iterator();
        if (it.hasNext()) {
            prj.toPixels(it.next(), mPoint);
            mPath.moveTo(mPoint.x, mPoint.y);
        }
 
        // Toggles each step: true means the next point is a control point, false an end point.
        // Example: points A, B, C, D, E give a curve from A to C bent toward B, then C to E bent
        // toward D.
        boolean isMinPoint = true;
        int w = canvas.getWidth(), h = canvas.getHeight();
        boolean isNeedDraw = false;
        Point midpoint = new Point(mPoint.x, mPoint.y);
        while (it.hasNext()) {
        	if ( isMinPoint ) {
                prj.toPixels(it.next(), midpoint);
                // With an even number of points the last one is a control point with no end point,
                // so a straight line to it finishes the route.
                if (!it.hasNext())
                	mPath.lineTo(midpoint.x, midpoint.y);
        	} else {
	            prj.toPixels(it.next(), mPoint);
	            // Only end points are tested against the canvas; a segment ending off-screen is
	            // dropped, and any visible curves gathered so far are drawn and cleared, so the
	            // path never joins across the gap.
	            if ( mPoint.x < 0 || mPoint.x > w || mPoint.y < 0 || mPoint.y > h ) {
	            	if ( isNeedDraw ) {
	            		isNeedDraw = false;
	            		canvas.drawPath(mPath, mPaint);
	            		mPath.rewind();
	            	}
	            } else {
	            	isNeedDraw = true;
	            	mPath.quadTo(midpoint.x, midpoint.y, mPoint.x, mPoint.y);
	            }
	            // Each end point becomes the start of the next curve, whether or not its own
	            // segment was kept.
	            mPath.moveTo(mPoint.x, mPoint.y);
        	}
            if ( !isMinPoint )
            	isMinPoint = true;
            else
            	isMinPoint = false;
        }
        // Draws the curves left after the last off-screen point; an empty or single-point list
        // leaves the flag false and draws nothing.
        if ( isNeedDraw )
        	canvas.drawPath(mPath, mPaint);
    }	
}
