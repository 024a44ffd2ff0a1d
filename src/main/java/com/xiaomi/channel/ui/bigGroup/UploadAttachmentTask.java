/*
 * Uploads an attachment and then sends the message that carries it, all in doInBackground. The jid
 * is cut to its node part when it contains "@". The upload returns a NetworkTaskInfo whose extra
 * and host are written into the attachment. Only then is the message handed to
 * MucMessageProcessor.postSendMessage.
 */
package com.xiaomi.channel.ui.bigGroup;

import android.os.AsyncTask;

import com.xiaomi.channel.common.network.NetworkTaskInfo;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.data.MucMessage;
import com.xiaomi.channel.sync.AttachmentUtils;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

class UploadAttachmentTask extends AsyncTask<Void, Void, Void>{
	final Attachment attachment;
	final MucMessage message;
	final String jid;
	final MucComposeMessageActivity activity;
	UploadAttachmentTask(final MucComposeMessageActivity activity, String jid, Attachment attachment, MucMessage message) {
		this.activity = activity;
		this.jid = jid;
		this.attachment = attachment;
		this.message = message;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		try {
			// For example, a jid of 12345@host becomes 12345 via JIDUtils.getNode, while a bare
			// 12345 is used as is.
			String gid = jid.contains("@") ? JIDUtils.getNode(jid) : jid;
			NetworkTaskInfo info = AttachmentUtils.uploadAttachment(activity, new String[]{gid}, attachment);
			// A null info leaves the message unsent. So does any of the caught exceptions, which
			// are only logged.
			if (info != null) {
				attachment.extension = info.extra;
				attachment.thumbnail = info.host;
				message.setAttachment(attachment);
				MucMessageProcessor.getInstance(activity.context).postSendMessage(message);
			}
		} catch (MalformedURLException e) {
			MyLog.e(e);
		} catch (IOException e) {
			MyLog.e(e);
		} catch (JSONException e) {
			MyLog.e(e);
		}
		return null;
	}
}
