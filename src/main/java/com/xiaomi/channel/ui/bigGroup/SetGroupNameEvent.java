/*
 * Checks a new group name and, when it passes, sends a rename request with operation code 200,
 * with SetGroupNameCallback applying the result.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.text.TextUtils;

import com.xiaomi.channel.util.ToastUtil;
import com.xiaomi.channel_mface.R;

import java.util.HashMap;
import java.util.Map;

class SetGroupNameEvent implements IEvent<String> {
    final GroupSettingActivity activity;

    SetGroupNameEvent(GroupSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object handleEvent(String... param) {
        // A null argument array does nothing, and only the first element is used.
        if (param != null) {
            String name = param[0];
            // A name equal to the current one is silently ignored. An empty or null name falls
            // through to the empty-name toast below.
            if (!TextUtils.isEmpty(name)
                            && !name.equals(activity.groupInfo.getGroupName())) {
                // Names need at least two characters: "A" shows the too-short toast, while "AB" is
                // sent.
                if (name.length() < 2) {
                    ToastUtil.showToast(activity,
                                    R.string.group_name_length_too_short);
                } else {
                    Map<String, String> properties = new HashMap<String, String>();
                    properties.put("name", name);
                    ICallBack callback = new SetGroupNameCallback(this, name);
                    GroupOperationTask task = new GroupOperationTask(activity, properties, callback,
                                    200);
                    task.execute();
                }
            } else if (TextUtils.isEmpty(name)) {
                ToastUtil.showToast(activity,
                                R.string.group_setting_group_name_cannot_empty);
            }
        }
        return null;
    }
}
