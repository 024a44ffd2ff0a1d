/*
 * Content observer that makes the activity's message adapter redraw whenever the watched data
 * changes. The Handler given to the constructor decides which thread onChange runs on. Nothing
 * happens while the adapter is still null.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * 数据库内容改变之后，刷新消息列表
 * */
class MessageObserver extends ContentObserver{

	final MucComposeMessageActivity activity;
	MessageObserver(final MucComposeMessageActivity activity, final Handler handler){
		super(handler);
		this.activity = activity;
	}
    @Override
    public void onChange(boolean selfChange) {
        if (activity.messageAdapter != null) {
        	activity.messageAdapter.notifyDataSetChanged();
        }
    }

}
