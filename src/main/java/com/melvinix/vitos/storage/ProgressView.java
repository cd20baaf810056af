/*
 * Horizontal pill-shaped progress bar. setProgress converts a 0 to 100 value into a fraction and
 * requests a redraw. onDraw paints a full-width light accent track, then a darker accent fill
 * whose width is that fraction of the view width. onSizeChanged supplies the width and height that
 * onDraw uses.
 */
package com.melvinix.vitos.storage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.melvinix.vitos.R;

import java.math.BigDecimal;

public class ProgressView extends View {

    private RectF rectF;
    private Paint mPaint;
    private int mWidth, mHeight;
    /**
     * Fraction of the width to fill, rounded to two decimals and capped at 1. Negative input is
     * not clamped.
     */
    private float section;

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ProgressView(Context context) {
        super(context);
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        rectF = new RectF();
    }

    public void setProgress(int p) {
        // Divides by 100 with half-up rounding to two places: 150 gives 1.50, which the next check
        // caps to 1, and 3 gives 0.03.
        section = new BigDecimal(p).divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP).floatValue();
        if (section > 1) {
            section = 1;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A corner radius of half the height makes both ends fully round.
        int round = mHeight / 2;
        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccentLight));
        rectF.set(0, 0, mWidth, mHeight);
        canvas.drawRoundRect(rectF, round, round, mPaint);

        mPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        // The fill is never narrower than the height, so a 300 by 20 bar at 3% draws 20 pixels (a
        // circle) instead of 9.
        float right = Math.max(mWidth * section, mHeight);
        rectF.set(0, 0, right, mHeight);
        canvas.drawRoundRect(rectF, round, round, mPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
    }
}
