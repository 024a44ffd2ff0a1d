/*
 * Starts the delete-group request: handleEvent sends the user's own jid as deleteId to
 * GroupOperationTask with operation code 202, lets DeleteGroupCallback handle the result, and
 * returns null at once without waiting.
 */
package com.xiaomi.channel.ui.bigGroup;

import java.util.HashMap;
import java.util.Map;

class DeleteGroupEvent implements IEvent<Void> {

    final GroupSettingActivity activity;

    DeleteGroupEvent(GroupSettingActivity activity) {
        this.activity = activity;

    }

    @Override
    public Object handleEvent(Void... param) {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put("deleteId", activity.myJid);
        ICallBack callback = new DeleteGroupCallback(this);
        GroupOperationTask task = new GroupOperationTask(activity, properties, callback,
                        202);
        task.execute();
        return null;
    }
}
