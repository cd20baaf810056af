/*
 * Custom view that draws a percentage as a pie. onSizeChanged records the view's width and height,
 * and setData turns a percentage into a sweep angle and requests a redraw. onDraw then paints a
 * light accent circle with a darker accent wedge on top, starting from the top of the view.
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

public class PieView extends View {

    private Paint paint;
    private RectF rectF;
    private float sweepAngle;
    /**
     * Last size from onSizeChanged; both are zero until the first layout, so an earlier draw
     * paints nothing visible.
     */
    private int w, h;

    public PieView(Context context) {
        super(context);
        initPaint();
    }

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public PieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        rectF = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.w = w;
        this.h = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division happens before the float conversion, so a 101 by 80 view gives radius
        // 40 and a circle centred at (40, 40).
        float radius = Math.min(w, h) / 2;

        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccentLight));
        canvas.drawCircle(radius, radius, radius, paint);

        // The wedge's oval is the whole view rectangle; it lines up with the circle only when the
        // view is square.
        rectF.set(0, 0, w, h);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        // Starts at 270 degrees, which is straight up on the Android canvas.
        canvas.drawArc(rectF, 270, sweepAngle, true, paint);
    }

    public void setData(int per) {
        // Maps percent to degrees and negates the result so the wedge sweeps counterclockwise: 25
        // gives -90, a quarter from twelve to nine o'clock.
        sweepAngle = -(per * 360 * 0.01f);
        invalidate();
    }
}
