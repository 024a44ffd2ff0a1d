/*
 * Dialog button handler that finishes the activity it was given, whichever button was pressed,
 * since the button index is ignored.
 */
package com.xiaomi.channel.common.controls;

import android.content.DialogInterface;

// 退出Activity 的响应事件
class FinishActivityClickListener
      implements DialogInterface.OnClickListener
{
    final AbstractHandWriteActivity activity;

    FinishActivityClickListener(AbstractHandWriteActivity handwriteactivity) {
        this.activity = handwriteactivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int paramAnonymousInt) {
        this.activity.finish();
    }
}
