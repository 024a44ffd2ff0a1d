package com.xiaomi.channel.sixin;

import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.providers.WifiMessage$Att;
import android.content.Context;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.WifiMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain data holder for one sixin message. New instances default to direction "0", TYPE_TEXT and
 * not deleted.
 */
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
		this.direction = "0";
		this.msgType = 0;
		this.isDeleted = false;
	}

	/**
	 * Reads attachment metadata from the "content" object of the message JSON. If the resid
	 * already has a stored id (> 0), that stored attachment is returned. Otherwise the new one is
	 * inserted. Returns null if any key is missing.
	 */
	public static Attachment parseAttachment(String paramString,
			Context paramContext) {
		Attachment localObject;
		try {
			JSONObject localJSONObject = new JSONObject(paramString)
					.getJSONObject("content");
			long l = localJSONObject.getLong("datasize");
			String str1 = localJSONObject.getString("resid");
			String str2 = localJSONObject.getString("ext");
			String str3 = localJSONObject.getString("mimetype");
			int i = localJSONObject.getInt("playtime");
			Attachment localAttachment = new Attachment(str3, str1, str1, null,
					l, 2);
			// The playtime value is kept in the height field.
			localAttachment.height = i;
			localAttachment.extension = str2;
			long lLocal = WifiMessage$Att.queryIdByResourceId(str1, paramContext);
			if (lLocal <= 0L) {
				WifiMessage$Att.insertAttachment(localAttachment, paramContext);
				localObject = localAttachment;
			} else {
				Attachment localAttachmentFile = WifiMessage$Sms.getAttachmentById(lLocal,
						paramContext);
				localObject = localAttachmentFile;
			}
		} catch (JSONException localJSONException) {
			MyLog.logException(localJSONException);
			localObject = null;
		}

		return localObject;
	}

	/**
	 * Returns null, not a half-filled object, if any required key is missing. A null attachment
	 * from parseAttachment does not make the message fail.
	 */
	public static SixinMessage fromJson(JSONObject paramJSONObject,
			Context paramContext) {
		SixinMessage localSixinMessage = new SixinMessage();
		try {
			localSixinMessage.createdTime = paramJSONObject
					.getLong("createdTime");
			localSixinMessage.direction = paramJSONObject
					.getString("direction");
			localSixinMessage.resource = paramJSONObject.getString("resource");
			localSixinMessage.targetId = paramJSONObject.getString("targetId");
			localSixinMessage.msg = paramJSONObject.getString("msg");
			localSixinMessage.msgType = paramJSONObject.getInt("msgType");
			if (localSixinMessage.msgType == SixinMessage.TYPE_ATTACHMENT) {
				localSixinMessage.attachment = parseAttachment(
						localSixinMessage.msg, paramContext);
			}
			localSixinMessage.messageId = paramJSONObject.getString("messageId");
		} catch (JSONException localJSONException) {
			MyLog.logException(localJSONException);
			localSixinMessage = null;
		}
		return localSixinMessage;
	}

	/**
	 * Shallow copy: the attachment object is shared. isRead and isDeleted are not copied and keep
	 * the constructor defaults.
	 */
	public SixinMessage copy() {
		SixinMessage localSixinMessage = new SixinMessage();
		localSixinMessage.createdTime = this.createdTime;
		localSixinMessage.direction = this.direction;
		localSixinMessage.resource = this.resource;
		localSixinMessage.targetId = this.targetId;
		localSixinMessage.msg = this.msg;
		localSixinMessage.msgType = this.msgType;
		localSixinMessage.messageId = this.messageId;
		localSixinMessage.attachment = this.attachment;
		return localSixinMessage;
	}
}
