package com.xiaomi.channel.util;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小米墙附件
 */
public class WallUtils$WallMetaData$OpenAppWallAttachment implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The owning WallMetaData this attachment was parsed for.
	 */
	final WallUtils$WallMetaData owner;

	/**
	 * a json: attachment
	 */
	public WallUtils$WallMetaData$OpenAppWallAttachment(WallUtils$WallMetaData owner, final JSONObject json) throws JSONException {
		super();
		this.owner = owner;
		// -1 marks values that were never parsed, used when the JSON is null. Keys that are
		// present but missing read as 0.
		fileSize = -1;
		fileLength = -1;
		redirect = -1;
		if (json == null) {
			return;
		}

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
