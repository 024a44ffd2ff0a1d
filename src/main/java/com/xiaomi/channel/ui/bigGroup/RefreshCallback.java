/*
 * Handles a group refresh result. On success it sets the cached group info role to 2 and posts
 * code 100 so GroupSettingHandler redraws; on failure it shows the data helper's last error.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.util.ToastUtil;

class RefreshCallback implements ICallBack {

    final GroupSettingActivity activity;

    RefreshCallback(GroupSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(Object boolData) {

        Boolean result = (Boolean) boolData;
        if (true == result) {
            // With no group info loaded, a success changes nothing and no redraw is posted.
            if (activity.groupInfo != null) {
                activity.groupInfo.setRole(2);
                activity.updateHandler.sendEmptyMessage(100);
            }
        } else {
            ToastUtil.showToastText(activity, activity.getGroupDataHelper().getLastError());
        }
    }
}
