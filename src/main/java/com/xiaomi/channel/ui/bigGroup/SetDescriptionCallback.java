/*
 * Completes a description change started by DescriptionInputListener. It first dismisses the
 * activity's progress dialog. On success it updates the cached group info, rewrites the buddy's
 * external ids JSON from it, shows the new text and persists the buddy; on failure it only shows a
 * toast.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.util.ToastUtil;
import com.xiaomi.channel_mface.R;

class SetDescriptionCallback implements ICallBack {
    final DescriptionInputListener owner;

    final String description;

    SetDescriptionCallback(DescriptionInputListener owner, String description) {
        this.owner = owner;
        this.description = description;
    }

    @Override
    public void onResult(Object boolData) {

        Boolean result = (Boolean) boolData;

        // The dialog is dismissed for both outcomes, but only while it is showing and the activity
        // is not finishing.
        if (owner.activity.progressDialog != null
                        && owner.activity.progressDialog.isShowing()
                        && !owner.activity.isFinishing()) {
            owner.activity.progressDialog.dismiss();
        }

        if (true == result) {
            ToastUtil.showToast(owner.activity,
                            R.string.group_member_operation_success);
            owner.activity.groupInfo.setDescription(description);
            // The external ids are regenerated after setDescription so the stored JSON carries the
            // new value.
            owner.activity.groupBuddy.setExternalIds(owner.activity.groupInfo
                            .toJson());
            GroupSettingActivity.setSmileyText(owner.activity,
                            owner.activity.descriptionValue, description);
            GroupSettingActivity.updateGroupBuddy(owner.activity,
                            owner.activity.groupBuddy);

        } else {
            ToastUtil.showToast(owner.activity,
                            R.string.group_member_operation_failed);
        }
    }
}
