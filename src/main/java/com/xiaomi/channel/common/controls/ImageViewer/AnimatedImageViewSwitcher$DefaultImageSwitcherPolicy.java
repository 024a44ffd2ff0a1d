package com.xiaomi.channel.common.controls.ImageViewer;

/**
 * Shows the images in turn, going back to the first after the last, cross-fading every 5 seconds; the
 * first image appears without animation.
 */
public class AnimatedImageViewSwitcher$DefaultImageSwitcherPolicy implements AnimatedImageViewSwitcher$IImageSwitcherPolicy {
    private static final long DELAY = 5000;

    @Override
    public int nextIndex(AnimatedImageViewSwitcher switcher) {
        int size = switcher.getImageInfos().size();
        if (size == 0) {
            return -1;
        }
        return (switcher.getCurrentIndex() + 1) % size;
    }

    @Override
    public SwitcherAnimation$AnimationPattern getPattern(AnimatedImageViewSwitcher switcher) {
        return switcher.getCurrentIndex() == -1 ? SwitcherAnimation$AnimationPattern.NoAnimation
                : SwitcherAnimation$AnimationPattern.CrossFade;
    }

    @Override
    public long getDelay(AnimatedImageViewSwitcher switcher) {
        return DELAY;
    }
}
