package com.xiaomi.channel.common.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.xiaomi.channel.common.controls.ImageViewer.MultiTouchView;

/**
 * The zoomable view of one avatar in HDAvatarViewActivity; it shows a preview until a larger
 * image of the same avatar arrives.
 */
public class HDAvatarViewActivity$HDAvatarView extends MultiTouchView {
    public HDAvatarViewActivity$HDAvatarDataItem dataItem;
    final HDAvatarViewActivity activity;

    public HDAvatarViewActivity$HDAvatarView(Context context, HDAvatarViewActivity activity) {
        super(context);
        this.activity = activity;
    }

    /**
     * Shows drawable unless a wider image is already shown.
     */
    public void setPreview(Drawable drawable) {
        setDrawableIfLarger(drawable);
    }

    /**
     * Loads the image of the current meta again.
     */
    public void refresh() {
        loadRawData();
    }
}
