package com.xiaomi.channel.common.controls.wheel;

/**
 * The items that a WheelView shows.
 */
public interface WheelAdapter {
    /**
     * @return how many items the wheel has
     */
    public int getItemsCount();

    /**
     * @return the text of the item at index, or null when the index is out of range
     */
    public String getItem(int index);

    /**
     * @return the longest item text in characters, or -1 when not known
     */
    public int getMaximumLength();
}
