package com.xiaomi.channel.util;

/**
 * Where a guide bubble sits on the screen; its margins count from that corner or edge.
 */
public enum UserGuideDialogUtils$GuideItemPosition {
    GUIDE_ITEM_POS_LEFT_TOP,
    GUIDE_ITEM_POS_RIGHT_TOP,
    GUIDE_ITEM_POS_LEFT_BOTTOM,
    GUIDE_ITEM_POS_RIGHT_BOTTOM,
    GUIDE_ITEM_POS_CENTER_TOP,
    GUIDE_ITEM_POS_CENTER_BOTTOM
}
