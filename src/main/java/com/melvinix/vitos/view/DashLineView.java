/*
 * Draws a grey, 10-pixel-thick dashed horizontal line across the view's full width, through its
 * vertical middle.
 */
package com.melvinix.vitos.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DashLineView extends View
{

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DashLineView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		mPaint.setColor(Color.parseColor("#8b8b8b"));
		mPaint.setStrokeWidth(10);
		// Each dash is 10 pixels long with a 5-pixel gap, starting at phase 0.
		DashPathEffect effects = new DashPathEffect(new float[]
		{ 10, 5 }, 0);
		mPaint.setPathEffect(effects);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Integer division, so a height of 25 gives y 12; the stroke extends 5 pixels each side.
		int centerY = getHeight() / 2;
		// 关闭硬件加速
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		canvas.drawLine(0, centerY, getWidth(), centerY, mPaint);
	}
}
