/*
 * Implemented by the screen; ImageNavigatorView calls toggleMode when its image is tapped.
 */
package com.xiaomi.channel.common.controls.ImageViewer;

/**
 * A screen with two display modes (controls shown or hidden) that a tap on the image flips.
 */
public interface IModeSwitchable {
    public void toggleMode();
}
