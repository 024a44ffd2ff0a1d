/*
 * Sends a nickname change with operation code 201 through GroupOperationTask unless the first
 * argument is empty, in which case it shows a toast instead.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.text.TextUtils;

import com.xiaomi.channel.util.ToastUtil;
import com.xiaomi.channel_mface.R;

import java.util.HashMap;
import java.util.Map;

class SetNicknameEvent implements IEvent<String> {
    
    final GroupSettingActivity activity;

    SetNicknameEvent(GroupSettingActivity activity){
        this.activity=activity;
    }

    @Override
    public Object handleEvent(String... param) {
        // A null argument array does nothing.
        if (param != null) {
            String nickName = param[0];
            // Any non-empty nickname is sent, even one equal to the current nick, and there is no
            // two-character minimum as with group names.
            if (!TextUtils.isEmpty(nickName)) {
                Map<String, String> properties = new HashMap<String, String>();
                properties.put("nickName", nickName);
                ICallBack callback = new SetNicknameCallback(this, nickName);
                GroupOperationTask task = new GroupOperationTask(activity, properties, callback,
                                201);
                task.execute();
            } else {
                ToastUtil.showToast(activity, R.string.group_setting_nickname_cannot_be_empty);
            }
        }
        return null;
    }
    
}
