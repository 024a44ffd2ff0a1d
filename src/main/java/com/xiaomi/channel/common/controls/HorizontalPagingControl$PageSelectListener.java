package com.xiaomi.channel.common.controls;

/**
 * Told which page a HorizontalPagingControl has moved to.
 */
public interface HorizontalPagingControl$PageSelectListener {
    public void onPageSelected(int page);
}
