package com.xiaomi.channel.common.controls.ImageViewer;

/**
 * Decides which image an AnimatedImageViewSwitcher shows next, how, and after how long.
 */
public interface AnimatedImageViewSwitcher$IImageSwitcherPolicy {
    /**
     * @return the index in getImageInfos() to show next, or -1 when there is none
     */
    public int nextIndex(AnimatedImageViewSwitcher switcher);

    public SwitcherAnimation$AnimationPattern getPattern(AnimatedImageViewSwitcher switcher);

    /**
     * @return milliseconds until the next switch
     */
    public long getDelay(AnimatedImageViewSwitcher switcher);
}
