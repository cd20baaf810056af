/*
 * Presents a wheel with one item, always the empty string, found at index 0 for any object.
 */
package com.contrarywind.adapter;

public class EmptyAdapter<T>
implements WheelAdapter {
    @Override
    public Object getItem(int index) {
        return "";
    }

    @Override
    public int getItemsCount() {
        return 1;
    }

    @Override
    public int indexOf(Object o) {
        return 0;
    }
}
