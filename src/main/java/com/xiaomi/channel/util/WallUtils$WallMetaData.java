/*
 * Parses an app metadata JSON string into plain string fields and three nested parts: an
 * attachment, a button and a target. The constructor keeps the raw text, reads the top-level
 * strings, then builds each part with itself as owner. A JSONException from the parse or from a
 * part is logged, and every field not yet set stays null.
 */
package com.xiaomi.channel.util;

import com.xiaomi.channel.common.utils.MyLog;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 做解析用
 */
public class WallUtils$WallMetaData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 指定从那个应用里来
	 */
	public String resource;
	/**
	 * 行为
	 */
	public String verb;
	/**
	 * 对象
	 */
	public String object;
	/**
	 * 客户端自定义数据
	 */
	public String data;
	/**
	 * app的id
	 */
	public String appId;
	/**
	 * app的name
	 */
	public String appName;
	/**
	 * 附件
	 */
	public OpenAppWallAttachment attachment;

	public WallTextData button;

	public WallAppData target;

	/**
	 * The JSON text exactly as given, kept even when parsing fails.
	 */
	public String rawJson;

	public WallUtils$WallMetaData(final String json) {
		super();
		rawJson = json;
		try {
			JSONObject o = new JSONObject(rawJson);

			this.verb = o.optString("verb");
			this.object = o.optString("object");
			this.data = o.optString("data");
			this.resource = o.optString("resource");
			this.appId = o.optString("app_id");
			this.appName = o.optString("app_name");

			// Each part is built even when its key is absent, and then receives a null object;
			// parts are built in this order, so a failing attachment leaves button and target
			// null.
			this.attachment = new OpenAppWallAttachment(this, o.optJSONObject("attachment"));
			this.button = new WallTextData(this, o.optJSONObject("button"));
			this.target = new WallAppData(this, o.optJSONObject("target_and"));
		} catch (JSONException e) {
			MyLog.error("WallMetaData() error att = " + json, e);
		}
	}


	/**
	 * 小米墙附件
	 */
	public static class OpenAppWallAttachment implements Serializable {
		private static final long serialVersionUID = 1L;

		final WallUtils$WallMetaData owner;

		/**
		 * a json: attachment
		 */
		public OpenAppWallAttachment(WallUtils$WallMetaData owner, final JSONObject json) throws JSONException {
			super();
			this.owner = owner;
			// -1 marks that no attachment object was given; a given object that lacks one of these
			// keys gets optInt's 0 instead.
			fileSize = -1;
			fileLength = -1;
			redirect = -1;
			if (json == null) {
				return;
			}

			// url is the only required key; if it is missing, the exception reaches the owner's
			// constructor.
			url = json.getString("url");

			mimeType = json.optString("mime_type");
			thumbUrl = json.optString("thumb_url");

			fileSize = json.optInt("file_size");
			fileLength = json.optInt("file_length");

			fileName = json.optString("file_name");
			redirect = json.optInt("redir");
		}

		/**
		 * 附件的URL
		 */
		public String url;

		/**
		 * mime类型
		 */
		public String mimeType;

		/**
		 * 缩略图 或 和附件类型相关的图片
		 */
		public String thumbUrl;

		/**
		 * 文件大小
		 */
		public int fileSize;
		public int fileLength;

		/**
		 * 文件名
		 */
		public String fileName;

		/**
		 * 重定向标志，json中的redir
		 */
		public int redirect;
	}
}
