package com.xiaomi.channel.common.controls.ImageViewer;

/**
 * How AnimatedImageSwitcherView changes from one image to the next.
 */
public enum SwitcherAnimation$AnimationPattern {
    /** The new image replaces the old one at once */
    NoAnimation,
    /** The new image fades in while the old one fades out */
    CrossFade
}
