/*
 * Handles the quit-group result of QuitGroupEvent's request: success shows a toast and closes the
 * settings screen, failure only shows a toast.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.util.ToastUtil;
import com.xiaomi.channel_mface.R;

class QuitGroupCallback implements ICallBack {

    final QuitGroupEvent event;

    QuitGroupCallback(QuitGroupEvent quitGroupEvent) {
        this.event = quitGroupEvent;
    }

    @Override
    public void onResult(Object boolData) {

        Boolean result = (Boolean) boolData;
        // Unlike DeleteGroupCallback, no local buddy record is removed here.
        if (true == result) {
            ToastUtil.showToast(event.activity,
                            R.string.group_member_operation_success);
            event.activity.finish();
        } else {
            ToastUtil.showToast(event.activity,
                            R.string.group_member_operation_failed);
        }
    }
}
