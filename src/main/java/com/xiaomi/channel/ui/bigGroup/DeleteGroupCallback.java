/*
 * Handles the outcome of the delete request started by DeleteGroupEvent. Success shows a toast,
 * removes the group's local buddy record by account id and closes the settings screen; failure
 * only shows a toast.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.util.ToastUtil;
import com.xiaomi.channel_mface.R;

class DeleteGroupCallback implements ICallBack {

    final DeleteGroupEvent event;

    DeleteGroupCallback(DeleteGroupEvent event) {
        this.event = event;
    }

    @Override
    public void onResult(Object boolData) {

        Boolean result = (Boolean) boolData;
        if (true == result) {
            ToastUtil.showToast(event.activity,
                            R.string.group_member_operation_success);
            // The local buddy is removed only after the server reports success, so a failed
            // request leaves the group listed.
            WifiMessage$Buddy.deleteBuddy(event.activity.groupBuddy.accountId,
                            event.activity);
            event.activity.finish();
        } else {
            ToastUtil.showToast(event.activity,
                            R.string.group_member_operation_failed);
        }
    }
}
