/*
 * Reacts to the floating description editor. Cancel does nothing, while confirm sends a changed
 * description through GroupOperationTask with code 200 and lets SetDescriptionCallback apply it.
 */
package com.xiaomi.channel.ui.bigGroup;

import java.util.HashMap;
import java.util.Map;

class DescriptionInputListener implements
                com.xiaomi.channel.common.controls.FloatInputDialog.OnFloatActionListener {

    final GroupSettingActivity activity;

    DescriptionInputListener(GroupSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(CharSequence text) {
        // do nothing
    }

    @Override
    public void onConfirm(CharSequence text, int whichDialog) {

        String description = String.valueOf(text);
        // The comparison uses the raw text, before newlines are collapsed, so unchanged text sends
        // no request.
        if (!activity.groupInfo.getDescription().equals(description)) {
            // Each run of newlines becomes one space, e.g. "a", two line breaks, "b" is sent as "a
            // b". The callback receives this flattened value.
            description = description.replaceAll("[\n]+", " ");
            Map<String, String> properties = new HashMap<String, String>();
            properties.put("description", description);
            ICallBack callback = new SetDescriptionCallback(this, description);
            new GroupOperationTask(activity, properties, callback,
                            200).execute();
        }
    }

}
