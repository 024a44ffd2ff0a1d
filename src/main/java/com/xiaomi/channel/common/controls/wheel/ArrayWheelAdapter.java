/*
 * Serves wheel items from the array it was given, held by reference: the count is always the array
 * length, and getItem returns null for an index outside it.
 */
package com.xiaomi.channel.common.controls.wheel;

/**
 * Wheel items taken from an array; each item shows as its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
    /** The default maximum length when none is given */
    public static final int DEFAULT_LENGTH = -1;

    private T[] items;
    private int length;

    public ArrayWheelAdapter(T[] items, int length) {
        this.items = items;
        this.length = length;
    }

    public ArrayWheelAdapter(T[] items) {
        this(items, DEFAULT_LENGTH);
    }

    @Override
    public String getItem(int index) {
        if (index >= 0 && index < items.length) {
            return items[index].toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public int getMaximumLength() {
        // DEFAULT_LENGTH, -1, when the one-argument constructor was used.
        return length;
    }
}
