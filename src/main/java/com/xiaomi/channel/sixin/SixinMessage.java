/*
 * Holds one sixin message and builds it from a JSON object. fromJson reads the fixed fields. For
 * attachment messages it also parses msg as JSON through parseAttachment, which returns an
 * attachment already stored under the same resource id or inserts a new one. A missing or mistyped
 * field makes either method return null, so callers must check for it.
 */
package com.xiaomi.channel.sixin;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.providers.WifiMessage;
import android.content.Context;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;

import org.json.JSONException;
import org.json.JSONObject;

public class SixinMessage {
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_ATTACHMENT = 1;
	public boolean isDeleted;
	public long createdTime;
	public String targetId;
	public String msg;
	public String direction;
	public int msgType;
	public Attachment attachment;
	public String messageId;
	public String resource;
	public boolean isRead;

	public SixinMessage() {
		// Defaults are direction "0", a text message and not deleted; fromJson overwrites the
		// direction and type.
		this.direction = "0";
		this.msgType = TYPE_TEXT;
		this.isDeleted = false;
	}

	public static Attachment parseAttachment(String json,
			Context context) {
		Attachment result;
		try {
			JSONObject content = new JSONObject(json)
					.getJSONObject("content");
			long dataSize = content.getLong("datasize");
			String resourceId = content.getString("resid");
			String extension = content.getString("ext");
			String mimeType = content.getString("mimetype");
			// Each of the five content fields is required; missing any of them makes the method
			// return null.
			int playTime = content.getInt("playtime");
			Attachment attachment = new Attachment(mimeType, resourceId, resourceId, null,
					dataSize, 2);
			// The play time is kept in the attachment's height field.
			attachment.height = playTime;
			attachment.extension = extension;
			long storedId = WifiMessage.Att.queryIdByResourceId(resourceId, context);
			// A stored id of 0 or below means no match, so the parsed attachment is inserted and
			// returned; otherwise the stored record is returned instead of the parsed one.
			if (storedId <= 0L) {
				WifiMessage.Att.insertAttachment(attachment, context);
				result = attachment;
			} else {
				result = WifiMessage$Sms.getAttachmentById(storedId,
						context);
			}
		} catch (JSONException e) {
			MyLog.logException(e);
			result = null;
		}

		return result;
	}

	public static SixinMessage fromJson(JSONObject json,
			Context context) {
		SixinMessage message = new SixinMessage();
		try {
			message.createdTime = json
					.getLong("createdTime");
			message.direction = json
					.getString("direction");
			message.resource = json.getString("resource");
			message.targetId = json.getString("targetId");
			message.msg = json.getString("msg");
			message.msgType = json.getInt("msgType");
			// Only type 1 messages carry attachment JSON in msg; if that fails to parse,
			// attachment stays null but the message is still returned.
			if (message.msgType == SixinMessage.TYPE_ATTACHMENT) {
				message.attachment = parseAttachment(
						message.msg, context);
			}
			message.messageId = json.getString("messageId");
		} catch (JSONException e) {
			MyLog.logException(e);
			// Any missing or mistyped top-level field discards the whole message.
			message = null;
		}
		return message;
	}

	/**
	 * The copy leaves isDeleted and isRead at their defaults and shares the same Attachment
	 * object.
	 */
	public SixinMessage copy() {
		SixinMessage copy = new SixinMessage();
		copy.createdTime = this.createdTime;
		copy.direction = this.direction;
		copy.resource = this.resource;
		copy.targetId = this.targetId;
		copy.msg = this.msg;
		copy.msgType = this.msgType;
		copy.messageId = this.messageId;
		copy.attachment = this.attachment;
		return copy;
	}
}
