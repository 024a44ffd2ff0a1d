/*
 * Completes a rename started by SetGroupNameEvent. On success it stores the name in the cached
 * group info, rebuilds the buddy's external ids JSON, shows the name in both the settings value
 * and the title view, and persists the buddy; failure only shows a toast.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.util.ToastUtil;
import com.xiaomi.channel_mface.R;

class SetGroupNameCallback implements ICallBack {
    final SetGroupNameEvent owner;

    final String name;

    SetGroupNameCallback(SetGroupNameEvent owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    @Override
    public void onResult(Object boolData) {

        Boolean result = (Boolean) boolData;
        if (true == result) {
            ToastUtil.showToast(owner.activity,
                            R.string.group_member_operation_success);
            owner.activity.groupInfo.setGroupName(name);
            // setGroupName must run first, since toJson serialises the group info as it currently
            // stands.
            owner.activity.groupBuddy.setExternalIds(owner.activity.groupInfo
                            .toJson());
            GroupSettingActivity.setSmileyText(owner.activity,
                            owner.activity.groupNameValue, name);
            GroupSettingActivity.setSmileyText(owner.activity,
                            owner.activity.nameView, name);
            GroupSettingActivity.updateGroupBuddy(owner.activity,
                            owner.activity.groupBuddy);

        } else {
            ToastUtil.showToast(owner.activity,
                            R.string.group_member_operation_failed);
        }
    }
}
