/*
 * On the confirm button, finishes the preview activity and commits all frames in the data model.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.content.DialogInterface;

class GIFPreviewConfirmDialogListener implements DialogInterface.OnClickListener {
    final GIFPreviewActivity activity;

    GIFPreviewConfirmDialogListener(GIFPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
        activity.dataModel.commitAll();
    }
}
