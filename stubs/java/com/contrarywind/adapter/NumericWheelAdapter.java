// Stand-in for the Android-PickerView WheelView library's NumericWheelAdapter: the whole numbers
// from min to max, both included.
package com.contrarywind.adapter;

public class NumericWheelAdapter implements WheelAdapter<Integer> {

    private final int mMinValue;
    private final int mMaxValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        mMinValue = minValue;
        mMaxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return mMaxValue - mMinValue + 1;
    }

    @Override
    public Integer getItem(int index) {
        if (index >= 0 && index < getItemsCount()) {
            return mMinValue + index;
        }
        return 0;
    }

    @Override
    public int indexOf(Integer o) {
        return o == null ? -1 : o - mMinValue;
    }
}
