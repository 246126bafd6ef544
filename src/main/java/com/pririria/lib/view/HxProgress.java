/*
 * Custom view that draws a horizontal rounded bar whose length is a percentage of the view's
 * width. onSizeChanged records the size and the pixels per percent point, and onDraw reads them,
 * so nothing is drawn until the view has been sized at least once.
 */
package com.pririria.lib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HxProgress extends View {
	private Paint mPaint;
    private RectF mRect;
    private int width;
    private int height;
	private int mPercent = 10;
	/**
	 * Pixels per percent point; it stays at -1 until onSizeChanged runs, which keeps onDraw from
	 * drawing.
	 */
	private double space = -1d;
	private int A = 0xFF, R = 0xC9, G = 0xC1, B = 0xBB;
	public HxProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	@SuppressLint("DrawAllocation")
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if ( space > 0 ) {
	        mPaint = new Paint();
	        mPaint.setAntiAlias(true);
	        mPaint.setARGB(A, R, G, B);
			// Example: a width of 300 gives space 3.0, so a percent of 10 draws a bar 30 pixels
			// wide.
			mRect = new RectF(0, 0, (int)(space*mPercent), this.height);
			canvas.drawRoundRect(mRect, 10, 10, mPaint);
		}
	}
	
	public int getPercent() {
		return mPercent;
	}
	/**
	 * No invalidate is called here, so the new length shows only at the next redraw.
	 */
	public void setPercent(int percent) {
		this.mPercent = percent;
	}
	public void setDrawColor(int a, int r, int g, int b) {
		A = a;
		B = b;
		G = g;
		R = r;
	}
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.width = w;
        this.height = h;
        this.space = (double)w/100d;
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
