/*
 * Created with the no-argument constructor, so it handles messages on the looper of the thread
 * that built it. For message code 100 only it asks the settings activity to redraw;
 * RefreshCallback posts that code.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.os.Handler;
import android.os.Message;

class GroupSettingHandler extends Handler {
    final GroupSettingActivity activity;

    GroupSettingHandler(GroupSettingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 100:
            activity.updateViews();
            break;
        }
    }

}
