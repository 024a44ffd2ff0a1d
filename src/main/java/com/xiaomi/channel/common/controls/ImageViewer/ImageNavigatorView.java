/*
 * A MultiTouchView item calls onImageTapped on its parent when touched. This view passes the tap
 * on to the IModeSwitchable the screen registered.
 */
package com.xiaomi.channel.common.controls.ImageViewer;

import android.content.Context;
import android.util.AttributeSet;

import com.xiaomi.channel.common.controls.ClickPreventableGallery;

/**
 * The gallery of a full-screen image viewer: a fling moves one image, and a tap on the image
 * switches the screen between showing and hiding its controls.
 */
public class ImageNavigatorView extends ClickPreventableGallery {
    /**
     * Null until setModeSwitchable is called; taps before that are ignored.
     */
    private IModeSwitchable modeSwitchable;

    public ImageNavigatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setModeSwitchable(IModeSwitchable modeSwitchable) {
        this.modeSwitchable = modeSwitchable;
    }

    /**
     * Package-private, so only classes of this package, such as MultiTouchView, report taps.
     */
    void onImageTapped() {
        if (modeSwitchable != null) {
            modeSwitchable.toggleMode();
        }
    }
}
