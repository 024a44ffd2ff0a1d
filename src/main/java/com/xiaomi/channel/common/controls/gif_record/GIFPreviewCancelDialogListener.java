/*
 * On the cancel button, finishes the preview activity and has the data model drop every unchecked
 * frame.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.content.DialogInterface;

class GIFPreviewCancelDialogListener implements DialogInterface.OnClickListener {
    final GIFPreviewActivity activity;

    GIFPreviewCancelDialogListener(GIFPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
        activity.dataModel.removeUnchecked();
    }
}
