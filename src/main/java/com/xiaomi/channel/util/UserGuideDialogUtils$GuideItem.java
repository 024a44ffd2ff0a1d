package com.xiaomi.channel.util;

/**
 * One guide bubble: its text, its bubble drawable, and where it sits.
 */
public class UserGuideDialogUtils$GuideItem {
    public final int textResId;
    public final int backgroundResId;
    public final UserGuideDialogUtils$GuideItemPosition position;
    // margins in pixels from the edges named by the position
    public final int marginX;
    public final int marginY;

    public UserGuideDialogUtils$GuideItem(int textResId, int backgroundResId,
            UserGuideDialogUtils$GuideItemPosition position, int marginX, int marginY) {
        this.textResId = textResId;
        this.backgroundResId = backgroundResId;
        this.position = position;
        this.marginX = marginX;
        this.marginY = marginY;
    }
}
