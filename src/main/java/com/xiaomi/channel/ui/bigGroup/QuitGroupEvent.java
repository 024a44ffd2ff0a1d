/*
 * Sends the quit-group request with operation code 203, passing the first argument as the reason,
 * and lets QuitGroupCallback handle the outcome.
 */
package com.xiaomi.channel.ui.bigGroup;

import java.util.HashMap;
import java.util.Map;

class QuitGroupEvent implements IEvent<String> {

    final GroupSettingActivity activity;

    QuitGroupEvent(GroupSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object handleEvent(String... param) {
        // A null argument array sends nothing. Only the first element is read and any further ones
        // are ignored.
        if (param != null) {
            String reason = param[0];
            Map<String, String> properties = new HashMap<String, String>();
            properties.put("reason", reason);
            ICallBack callback = new QuitGroupCallback(this);
            GroupOperationTask task = new GroupOperationTask(activity, properties, callback,
                            203);
            task.execute();
        }
        return null;
    }

}
