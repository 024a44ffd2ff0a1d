/*
 * Bridges group IQ callbacks from MucMessageCache to the activity. Each callback first checks that
 * the group id is non-empty and equal to activity.groupId, so events for other groups are dropped.
 * Updates and loaded message lists are posted to uiHandler rather than acted on directly. A DELETE
 * action result shows a toast naming the group and finishes the activity.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.os.Message;
import android.text.TextUtils;

import com.xiaomi.channel.data.MucMessage;
import com.xiaomi.channel.service.GroupIQFactory;
import com.xiaomi.channel.util.ToastUtil;
import com.xiaomi.channel_mface.R;

import java.util.List;

/**
 * iq 监听器
 * */
class MucIQListenerImpl implements MucMessageCache.MucIQListener {
	final MucComposeMessageActivity activity;
	MucIQListenerImpl(final MucComposeMessageActivity activity){
		this.activity = activity;
	}
	@Override
	public void onGroupUpdated(String groupId) {
		if (!TextUtils.isEmpty(groupId) && activity.groupId.equals(groupId)) {
			// What 7 is the same message MucMessageListenerImpl sends from onDataSetChanged, so
			// both paths reach one handler case.
			activity.uiHandler.sendEmptyMessage(7);
		}
	}

	/*
	 * 群操作IQ消息回调
	 */
	@Override
	public void onGroupActionResult(String groupId, GroupIQFactory.RESULT_GROUP_ACTION result) {
		if (!TextUtils.isEmpty(groupId) && activity.groupId.equals(groupId)) {
			if (GroupIQFactory.RESULT_GROUP_ACTION.DELETE == result) {
				ToastUtil.showToastText(activity, activity.getString(R.string.muc_you_have_been_kicked)
						+ activity.bigGroupInfo.getGroupName());
				activity.finish();
			}
		}
	}

	/**
	 * 某群的IM消息列表已加载
	 * */
	@Override
	public void onGroupMessagesLoaded(String groupId,
			List<MucMessage> loadedmessage) {
		if (!TextUtils.isEmpty(groupId) && activity.groupId.equals(groupId)) {
			Message msg = activity.uiHandler.obtainMessage();
			msg.what = 8;
			// The loaded list travels to the handler as msg.obj.
			msg.obj = loadedmessage;
			msg.sendToTarget();
		}
	}
}
