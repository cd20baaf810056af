// Stand-in for the Android-PickerView WheelView library's ArrayWheelAdapter: the items of a list.
package com.contrarywind.adapter;

import java.util.List;

public class ArrayWheelAdapter<T> implements WheelAdapter<T> {

    private final List<T> mItems;

    public ArrayWheelAdapter(List<T> items) {
        mItems = items;
    }

    @Override
    public int getItemsCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int index) {
        if (index >= 0 && index < mItems.size()) {
            return mItems.get(index);
        }
        // Out of range gives null here, where the library's adapter gives an empty string.
        return null;
    }

    @Override
    public int indexOf(T o) {
        return mItems.indexOf(o);
    }
}
