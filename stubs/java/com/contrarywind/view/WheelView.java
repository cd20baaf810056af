// Stand-in for the Android-PickerView library's WheelView: shows the current item of its adapter
// as text, with its neighbours above and below; a tap on the upper or lower half moves one item.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;

public class WheelView extends View {

    private static final int VISIBLE_ITEMS = 3;

    private final Paint mPaintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WheelAdapter mAdapter;
    private boolean mCyclic = true;
    private int mCurrentItem;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                context.getResources().getDisplayMetrics());
        mPaintCenter.setTextSize(textSize);
        mPaintCenter.setTextAlign(Paint.Align.CENTER);
        mPaintCenter.setColor(0xFF2A2A2A);
        mPaintOuter.setTextSize(textSize);
        mPaintOuter.setTextAlign(Paint.Align.CENTER);
        mPaintOuter.setColor(0xFFA8A8A8);
    }

    public final void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        requestLayout();
        invalidate();
    }

    public final void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public final void setCurrentItem(int currentItem) {
        mCurrentItem = currentItem;
        invalidate();
    }

    public final int getCurrentItem() {
        if (mAdapter == null) {
            return 0;
        }
        return Math.max(0, Math.min(mCurrentItem, mAdapter.getItemsCount() - 1));
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    /**
     * The text of the item at index, wrapped round when cyclic; null when there is none.
     */
    private String getItemText(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return null;
        }
        if (mCyclic) {
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return null;
        }
        // The item is written with String.valueOf, so 5 shows as "5" and a null item as "null";
        // the library shows one-digit Integers as "05" and a null item as empty text.
        return String.valueOf(mAdapter.getItem(index));
    }

    private float getItemHeight() {
        Paint.FontMetrics metrics = mPaintCenter.getFontMetrics();
        return (metrics.descent - metrics.ascent) * 1.6f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float textWidth = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            textWidth = Math.max(textWidth, mPaintCenter.measureText(getItemText(i)));
        }
        int width = (int) Math.ceil(textWidth + getItemHeight()) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(getItemHeight() * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Three flat rows are drawn with no divider lines, where the library draws its visible items
     * on a curved wheel between dividers.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getItemsCount() == 0) {
            return;
        }
        int current = getCurrentItem();
        float x = getWidth() / 2f;
        Paint.FontMetrics metrics = mPaintCenter.getFontMetrics();
        float baseline = getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f;
        float itemHeight = getItemHeight();
        for (int offset = -(VISIBLE_ITEMS / 2); offset <= VISIBLE_ITEMS / 2; offset++) {
            String text = getItemText(current + offset);
            if (text != null) {
                canvas.drawText(text, x, baseline + offset * itemHeight, offset == 0 ? mPaintCenter : mPaintOuter);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        // There is no drag or fling scrolling, unlike the library's wheel: only lifting the finger
        // moves exactly one item, to the previous item for a tap in the upper half and to the next
        // otherwise, with no animation and no selection listener.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int next = getCurrentItem() + (event.getY() < getHeight() / 2f ? -1 : 1);
            int count = getItemsCount();
            if (mCyclic) {
                next = (next + count) % count;
            }
            setCurrentItem(Math.max(0, Math.min(next, count - 1)));
            performClick();
        }
        return true;
    }
}
