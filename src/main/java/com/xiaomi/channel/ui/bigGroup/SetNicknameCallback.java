/*
 * Completes a nickname change from SetNicknameEvent. Success stores the nick in the group info,
 * rebuilds the buddy's external ids, shows the nick and persists the buddy; failure only shows a
 * toast.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.util.ToastUtil;
import com.xiaomi.channel_mface.R;

class SetNicknameCallback implements ICallBack {

    final SetNicknameEvent event;
    final String nickName;

    SetNicknameCallback(SetNicknameEvent event,String nickName) {
        this.event = event;
        this.nickName=nickName;
    }

    @Override
    public void onResult(Object boolData) {

        Boolean result = (Boolean) boolData;
        if (true == result) {
            ToastUtil.showToast(event.activity,
                            R.string.group_member_operation_success);
            event.activity.groupInfo.setNick(nickName);
            event.activity.groupBuddy.setExternalIds(event.activity.groupInfo
                            .toJson());
            // Unlike the name and description callbacks, this sets the text directly rather than
            // through setSmileyText.
            event.activity.nicknameValue.setText(nickName);
            GroupSettingActivity.updateGroupBuddy(event.activity,
                            event.activity.groupBuddy);
        } else {
            ToastUtil
                            .showToast(event.activity, R.string.group_member_operation_failed);
        }
    }
}
