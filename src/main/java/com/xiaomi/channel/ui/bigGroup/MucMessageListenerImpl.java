/*
 * Forwards message-cache events to the activity's uiHandler. A data change posts what 7, and a new
 * message posts what 6 with the message in obj. A group event posts what 9 only when it is for
 * this activity's group and the action is "cancel".
 */
package com.xiaomi.channel.ui.bigGroup;

import android.os.Message;

import com.xiaomi.channel.data.MucMessage;

/**
 * 消息监听器（适配器）
 * */
class MucMessageListenerImpl implements MucMessageCache.MucMessageListener{
	final MucComposeMessageActivity activity;
	MucMessageListenerImpl(final MucComposeMessageActivity activity){
		this.activity = activity;
	}
	
	/**
	 * 数据改变
	 * */
	@Override
	public void onDataSetChanged() {
		activity.uiHandler.sendEmptyMessage(7);
	}
	/**
	 * 添加新消息
	 * */
	@Override
	public void onMessageAdded(MucMessage newMessage) {
		Message msg = activity.uiHandler.obtainMessage();
		msg.what = 6;
		msg.obj = newMessage;
		msg.sendToTarget();
	}
	/**
	 * 群组事件，目前有群被取消
	 * */
	@Override
	public void onGroupEvent(String groupId, String action) {
		// activity.groupId is the receiver of equals, so a null groupId argument simply fails the
		// match.
		if(activity.groupId.equals(groupId) && action.equals("cancel")){
			activity.uiHandler.sendEmptyMessage(9);
		}
	}
}
