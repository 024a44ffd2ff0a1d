/*
 * Defines the column names and constant codes of the wall table served by WallProvider, plus
 * static helpers that read and write that table through the ContentResolver. bulkInsertFromJson
 * turns a server JSON array into rows: it deletes entries on request and resolves posters through
 * WifiMessage$Buddy and attachments through WifiMessage.Att, then does one bulk insert. The other
 * helpers insert a single post or adjust, read or test rows keyed by act_id. They hold no state of
 * their own, so every call goes straight to the provider.
 */
package com.xiaomi.channel.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.common.AttachmentUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WifiMessage$Wall implements BaseColumns {

	public static final String LATEST_REPLY = "latest_reply";
	public static final String NEWER_REPLY = "newer_reply";
	public static final String LIKE_STATUS = "like_status";

	public static final String ACT_ID = "act_id";
	@Deprecated
	public static final String OBJ_TYPE = "obj_type";
	@Deprecated
	public static final String VERB = "verb";

	public static final String POST_TIME = "post_time";
	public static final String CONTENT = "content";
	@Deprecated
	public static final String ATT_MIME_TYPE = "att_mime_type";
	@Deprecated
	public static final String ATT_URL = "att_url";
	public static final String POSTER_ID = "poster_id";
	@Deprecated
	public static final String REPLIER_ACCOUNT = "replier_account";
	@Deprecated
	public static final String REPLIER_DISP_NAME = "replier_disp_name";
	public static final String STATUS = "status";
	public static final String FWD_COUNT = "fwd_count";
	public static final String RPL_COUNT = "rpl_count";
	public static final String ATT_ID = "att_id";
	public static final String ORI_ACT_ID = "ori_act_id";
	public static final String ORI_CONTENT = "ori_content";
	public static final String ORI_NICK = "ori_nick";
	public static final String ORI_AVA = "ori_ava";
	public static final String ORI_ACCOUNT = "ori_account";
	public static final String LOC = "loc";
	public static final String METADATA = "metadata";
	public static final String R_METADATA = "r_metadata";
	public static final String APP_METADATA = "appmetadata";

	public static final String LIKE_COUNT = "like_count";
	public static final String WHERE_FROM = "where_from";
	public static final String LIKE_AVATAR_URL = "like_avatar_url";

	/**
	 * The TYPE_* values match the type field of the server JSON entries read by
	 * bulkInsertFromJson.
	 */
	public static final int TYPE_NONE = 0;

	/**
	 * TYPE_FORWARD, TYPE_COMMENT and TYPE_POST all equal 1, so a switch case on any of them
	 * matches the same entries.
	 */
	@Deprecated
	public static final int TYPE_FORWARD = 1;
	@Deprecated
	public static final int TYPE_COMMENT = 1;
	public static final int TYPE_POST = 1;
	@Deprecated
	public static final int TYPE_LIKE = 2;
	@Deprecated
	public static final int TYPE_SHARE = 3;
	/**
	 * The STATUS_* values go in the status column. bulkInsertFromJson stores STATUS_NORMAL for
	 * entries with an attachment or of type 2, and STATUS_REVOKED for type 3, which
	 * hasRevokedOriginal then looks for.
	 */
	public static final int STATUS_NORMAL = 0;
	public static final int STATUS_PENDING = 1;
	public static final int STATUS_SENT = 2;
	public static final int STATUS_FAILED = 3;
	public static final int STATUS_REVOKED = 4;

	public static final String SEPARATOR_COMMA = ",";
	public static final String SEPARATOR_SEMICOLON = ";";
	/**
	 * A full-width colon placed between the reply author and the reply text in the reply columns.
	 */
	public static final String REPLY_SEPARATOR = "：";
	/**
	 * Written in place of a liker's icon when the JSON gives none, so each liker still fills two
	 * slots in like_avatar_url.
	 */
	public static final String EMPTY_ICON = "none";

	public static final int ACTION_ADD = 1;
	public static final int ACTION_UPDATE = 2;
	public static final int ACTION_REMOVE = 3;
	/**
	 * bulkInsertFromJson treats type 4 as a delete of the entry's act_id.
	 */
	public static final int ACTION_DELETE = 4;

	@Deprecated
	public static final int ATTACHMENT_FILE = 5;
	@Deprecated
	public static final int ATTACHMENT_IMAGE = 6;
	@Deprecated
	public static final int ATTACHMENT_VIDEO = 7;

	/**
	 * Inserts one wall row built from the arguments and returns the new row id, taken by
	 * Integer.parseInt from the last path segment of the URI the insert returns. like_status is
	 * always stored as 0, and a null or empty content becomes an empty string.
	 */
	public static int insertWallPost(
			String act_id,
			long post_time,
			String content,
			long att_id,
			long poster_id,
			String ori_content,
			String ori_act_id,
			String ori_account,
			String ori_nick,
			String ori_ava, int status,
			int fwd_count,
			int rpl_count,
			int like_count,
			String where_from,
			String like_avatar_url,
			String newer_reply,
			String latest_reply,
			String metadata,
			String appMetadata,
			Context mContext) {
		ContentValues cv = new ContentValues();
		cv.put(ACT_ID, act_id);
		cv.put(POST_TIME, post_time);
		cv.put(CONTENT, TextUtils.isEmpty(content) ? "" : content);
		cv.put(POSTER_ID, poster_id);
		cv.put(STATUS, status);
		cv.put(ATT_ID, att_id);
		// The original-post fields, metadata and appMetadata are written only for a repost, marked
		// by a non-empty ori_act_id; otherwise those columns are left out of the insert.
		if (!TextUtils.isEmpty(ori_act_id)) {
			cv.put(ORI_CONTENT, TextUtils.isEmpty(ori_content) ? "" : ori_content);
			cv.put(ORI_ACCOUNT, TextUtils.isEmpty(ori_account) ? "" : ori_account);
			cv.put(ORI_ACT_ID, TextUtils.isEmpty(ori_act_id) ? "" : ori_act_id);
			cv.put(ORI_NICK,  TextUtils.isEmpty(ori_nick) ? "" : ori_nick);
			cv.put(ORI_AVA, TextUtils.isEmpty(ori_ava) ? "" : ori_ava);
			if (!TextUtils.isEmpty(metadata)) {
				cv.put(METADATA, metadata);
			}
			if (!TextUtils.isEmpty(appMetadata)) {
				cv.put(APP_METADATA, appMetadata);
			}
		}

		cv.put(FWD_COUNT, fwd_count);
		cv.put(RPL_COUNT, rpl_count);
		cv.put(LIKE_COUNT, like_count);

		cv.put(LIKE_STATUS, 0);
		// where_from, like_avatar_url and both reply columns are stored as passed, nulls included.
		cv.put(WHERE_FROM, where_from);
		cv.put(LIKE_AVATAR_URL, like_avatar_url);

		cv.put(NEWER_REPLY, newer_reply);
		cv.put(LATEST_REPLY, latest_reply);
		Uri uri = mContext.getContentResolver().insert(WallProvider.CONTENT_URI, cv);
		String id = uri.getLastPathSegment();
		return Integer.parseInt(id);
	}

	/**
	 * Converts each JSON object in array into a wall row and bulk-inserts them all, returning the
	 * count the insert reports, or 0 when nothing was collected. Type 4 deletes rows at once
	 * instead, and those deleted rows are not in the returned count. Entries of type 0, or of a
	 * value outside 0 to 4, are skipped. A missing required key such as a_id or type throws
	 * JSONException and aborts the whole call before any insert, though deletes already done stay
	 * done.
	 */
	public static int bulkInsertFromJson(JSONArray array, Context mContext) throws JSONException {
		ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();

		int size = array.length();

		for (int i = 0; i < size; i++) {
			JSONObject jsonObject = array.getJSONObject(i);
			ContentValues cv = new ContentValues();
			String act_id = jsonObject.getString("a_id");
			String where_from = jsonObject.optString("d_t");
			// Either appmetadata key switches attachment parsing to the nested appmetadata object,
			// and the flat a_* or r_a_* keys and the metadata string are then ignored.
			boolean newAppMetaData = jsonObject.has(APP_METADATA) || jsonObject.has("r_appmetadata");
			int type = jsonObject.getInt("type");
			String getMetaData = null;
			JSONObject appData = null;
			String att_mimetype = null;
			String att_resource = null;
			long att_size = 0;
			int att_length = 0;
			String att_info = null;
			String ori_nick = null;
			String ori_content = null;
			String ori_act_id = null;
			String ori_account = null;

			int length;

			switch (type) {
				case TYPE_NONE:
					break;
				case ACTION_DELETE:
					mContext.getContentResolver().delete(WallProvider.CONTENT_URI, ACT_ID + "=?", new String[]{String.valueOf(act_id)});
					break;
				// Types 1, 2 and 3 read the same base fields; the type checks further down add
				// what differs.
				case TYPE_POST:
				case TYPE_LIKE:
				case TYPE_SHARE:
					long post_time = jsonObject.getLong("c_d");
					String content = jsonObject.getString("m");
					String poster_uid = JIDUtils.toFullJid(jsonObject.getString("u_id"));
					int poster_id = WifiMessage$Buddy.getIdByAccountName(poster_uid, mContext);
					int like_status = jsonObject.getInt("lkSt");

					// A poster that doesn't resolve to a local buddy id (below 1) drops the entry:
					// continue moves on to the next array element, so cvs.add is never reached.
					if (poster_id < 1) {
						MyLog.warn("get a wall message not posted by my friend");
						continue;
					}
					cv.put(ACT_ID, act_id);
					cv.put(WHERE_FROM, where_from);
					cv.put(POST_TIME, post_time);
					cv.put(CONTENT, TextUtils.isEmpty(content) ? "" : content);
					cv.put(POSTER_ID, poster_id);
					cv.put(LIKE_STATUS, like_status);
					int fwd_count = jsonObject.optInt("f_c");
					int rul_count = jsonObject.optInt("r_c");
					int like_count = jsonObject.optInt("lkCnt");
					cv.put(FWD_COUNT, fwd_count);
					cv.put(RPL_COUNT, rul_count);
					cv.put(LIKE_COUNT, like_count);

					// The first reply goes to newer_reply and every later one overwrites
					// latest_reply, so with three replies newer_reply holds reply 0 and
					// latest_reply holds reply 2. The name comes from the local buddy table when
					// the replier is known, else from the nick field. The current account's own
					// replies show the wall_first_person string.
					JSONArray replies = jsonObject.optJSONArray("reInfo");
					if (replies != null) {
						length = replies.length();
						for (int j = 0; j < length; j++) {
							JSONObject reply = replies.getJSONObject(j);
							String reply_uid = reply.getString("uuid");
							long reply_uid_long = WifiMessage$Buddy.getIdByAccountName(JIDUtils.toFullJid(reply_uid), mContext);
							String name = reply_uid_long > 0 ? WifiMessage$Buddy.getDisplayNameById(reply_uid_long, mContext) : reply.optString("nick");
							String replyContent = reply.getString("msg");
							StringBuilder sb;
							if (j == 0) {
								sb = new StringBuilder();
								if (reply_uid.equals(XiaoMiAccount.getInstance(mContext).getUuid())) {
									name = mContext.getString(com.xiaomi.channel_mface.R.string.wall_first_person);
								}
								cv.put(NEWER_REPLY, sb.append(name).append(REPLY_SEPARATOR).append(replyContent).toString());
							} else {
								sb = new StringBuilder();
								if (reply_uid.equals(XiaoMiAccount.getInstance(mContext).getUuid())) {
									name = mContext.getString(com.xiaomi.channel_mface.R.string.wall_first_person);
								}
								cv.put(LATEST_REPLY, sb.append(name).append(REPLY_SEPARATOR).append(replyContent).toString());
							}
						}
					}

					// Likers are walked from last to first and joined as icon;uuid pairs. Two
					// likers A (icon a, uuid 1) then B (no icon, uuid 2) give none;2;a;1.
					JSONArray likers = jsonObject.optJSONArray("lkInfo");
					if (likers != null) {
						StringBuilder likerBuilder = new StringBuilder();
						for (int m = likers.length() - 1; m >= 0; m--) {
							if (likerBuilder.length() > 0) {
								likerBuilder.append(SEPARATOR_SEMICOLON);
							}
							JSONObject liker = likers.getJSONObject(m);
							likerBuilder.append((!TextUtils.isEmpty(liker.optString("icon")) ? liker.optString("icon") : EMPTY_ICON));
							likerBuilder.append(SEPARATOR_SEMICOLON);
							likerBuilder.append(liker.getInt("uuid"));
						}
						cv.put(LIKE_AVATAR_URL, likerBuilder.toString());
					}

					// Type 1 takes its attachment from the a_* keys or from appmetadata, and type
					// 2 from the r_-prefixed versions of the same keys. Type 3 reads no
					// attachment.
					if (type == TYPE_POST) {
						if (!newAppMetaData) {
							att_mimetype = jsonObject.optString("a_mm");
							if (!TextUtils.isEmpty(att_mimetype)) {
								att_resource = jsonObject.optString("a_rs");
								att_size = jsonObject.optLong("a_sz");
								att_length = jsonObject.optInt("a_ln");
								att_info = jsonObject.optString("a_info");
							}
							getMetaData = jsonObject.optString(METADATA);
						} else {
							appData = jsonObject.optJSONObject(APP_METADATA);
							if (appData != null) {
								JSONObject att = appData.optJSONObject("attachment");
								if (att != null) {
									att_mimetype = att.optString("mime_type");
									att_size = att.optLong("file_size");
									att_length = att.optInt("file_length");
									String att_url = att.getString("url");
									att_info = Attachment.buildExtensionString(att_url, att_url, att.optString("thumb_url"));
									if (!TextUtils.isEmpty(att_url)) {
										att_resource = AttachmentUtils.toResourceId(att_url.trim());
									}
								}
							}
						}

					} else if (type == TYPE_LIKE) {
						if (!newAppMetaData) {
							att_mimetype = jsonObject.optString("r_a_mm");
							if (!TextUtils.isEmpty(att_mimetype)) {
								att_resource = jsonObject.optString("r_a_rs");
								att_size = jsonObject.optLong("r_a_sz");
								att_length = jsonObject.optInt("r_a_ln");
								att_info = jsonObject.optString("r_a_info");
							}
							getMetaData = jsonObject.optString(R_METADATA);
						} else {
							appData = jsonObject.optJSONObject("r_appmetadata");
							if (appData != null) {
								JSONObject att = appData.optJSONObject("attachment");
								if (att != null) {
									att_mimetype = att.optString("mime_type");
									att_size = att.optLong("file_size");
									att_length = att.optInt("file_length");
									String att_url = att.getString("url");
									att_info = Attachment.buildExtensionString(att_url, att_url, att.optString("thumb_url"));
									if (!TextUtils.isEmpty(att_url)) {
										att_resource = AttachmentUtils.toResourceId(att_url.trim());
									}
								}
							}
						}
					}

					// metadata is set only from the flat keys, while appmetadata is stored as the
					// text of the whole nested JSON object.
					if (!TextUtils.isEmpty(getMetaData)) {
						cv.put(METADATA, getMetaData);
					}

					if (newAppMetaData && appData != null) {
						cv.put(APP_METADATA, appData.toString());
					}

					// A known resource id reuses the existing attachment row. With no resource, or
					// no match, a new attachment row is inserted and its id is stored in att_id.
					if (!TextUtils.isEmpty(att_mimetype)) {
						long att_id = att_resource == null ? 0 : WifiMessage.Att.queryIdByResourceId(att_resource, mContext);
						if (att_id <= 0) {
							att_id = WifiMessage.Att.insertAttachment(new Attachment(0, att_mimetype, att_resource, att_resource, null, att_size, 2, att_length, att_info), mContext);
						}
						cv.put(ATT_ID, att_id);
						cv.put(STATUS, STATUS_NORMAL);
					}

					// Type 2 rows also carry the original post's id, account, text and nick, all
					// of which must be present in the JSON; the avatar and r_metadata are
					// optional.
					if (type == TYPE_LIKE) {
						ori_content = jsonObject.getString("r_m");
						ori_account = jsonObject.getString("r_u_id");
						ori_act_id = jsonObject.getString("r_a_id");
						ori_nick = jsonObject.getString("r_n");
						String ori_avatar = jsonObject.optString("r_i");
						cv.put(ORI_ACT_ID, ori_act_id);
						cv.put(ORI_ACCOUNT, ori_account);
						cv.put(ORI_CONTENT, ori_content);
						cv.put(ORI_NICK, ori_nick);
						String r_metadata = jsonObject.optString(R_METADATA);
						if (!TextUtils.isEmpty(r_metadata)) {
							cv.put(R_METADATA, r_metadata);
						}

						if (!TextUtils.isEmpty(ori_avatar)) {
							cv.put(ORI_AVA, ori_avatar);
						}
						cv.put(STATUS, STATUS_NORMAL);

					} else if (type == TYPE_SHARE) {
						// Type 3 stores the original's id, account and nick, without its text, and
						// marks the row STATUS_REVOKED.
						ori_account = jsonObject.getString("r_u_id");
						ori_act_id = jsonObject.getString("r_a_id");
						ori_nick = jsonObject.getString("r_n");
						String ori_avatar = jsonObject.optString("r_i");
						cv.put(ORI_ACT_ID, ori_act_id);
						cv.put(ORI_ACCOUNT, ori_account);
						cv.put(ORI_NICK, ori_nick);
						cv.put(STATUS, STATUS_REVOKED);

						if (!TextUtils.isEmpty(ori_avatar)) {
							cv.put(ORI_AVA, ori_avatar);
						}
					}
					cvs.add(cv);
					break;
			}
		}

		int numberExecuted = 0;

		// bulkInsert is skipped when every entry was deleted, skipped or of another type.
		if (!cvs.isEmpty()) {
			ContentValues[] ret = new ContentValues[cvs.size()];
			cvs.toArray(ret);
			numberExecuted = mContext.getContentResolver().bulkInsert(WallProvider.CONTENT_URI, ret);
		}
		return numberExecuted;
	}

	/**
	 * Reads, adjusts and writes back the column, so two concurrent calls can lose an increment. A
	 * negative delta decrements it. Nothing happens if no row has act_id.
	 */
	public static void increaseCountColumn(int delta, String column_name, String act_id, Context mContext) {
		ContentValues contentvalues = new ContentValues();
		Cursor cc = null;
		try {
			// Only column_name is projected, so getInt(0) reads it. If several rows share act_id,
			// the first row's value plus delta is written to all of them.
			cc = mContext.getContentResolver().query(WallProvider.CONTENT_URI, new String[]{column_name}, ACT_ID + "= ?", new String[]{act_id}, null);
			if (cc != null && cc.moveToFirst()) {
				int count = cc.getInt(0);
				count += delta;

				contentvalues.put(column_name, count);
				mContext.getContentResolver().update(WallProvider.CONTENT_URI, contentvalues, ACT_ID + "= ?", new String[]{act_id});
			}
		} finally {
			if (cc != null) {
				cc.close();
			}
		}
		MyLog.info("Wall increaseCountAtSelectedColumn:" + delta + "," + column_name);
	}

	/**
	 * Adds value to the semicolon-joined like_avatar_url of the row with act_id. An empty list
	 * becomes value; otherwise an existing a;1 plus value b;2 gives a;1;b;2. Like
	 * increaseCountColumn, this reads and then writes, so concurrent calls can lose an entry, and
	 * a missing row means no change.
	 */
	public static void appendLikeAvatar(String value, String act_id, Context mContext) {
		ContentValues contentvalues = new ContentValues();
		Cursor cc = null;
		try {
			cc = mContext.getContentResolver().query(WallProvider.CONTENT_URI, new String[]{LIKE_AVATAR_URL}, ACT_ID + "= ?", new String[]{act_id}, null);
			if (cc != null && cc.moveToFirst()) {
				String like_list = cc.getString(0);
				if (TextUtils.isEmpty(like_list)) {
					contentvalues.put(LIKE_AVATAR_URL, value);

				} else {
					contentvalues.put(LIKE_AVATAR_URL, like_list + SEPARATOR_SEMICOLON + value);
				}

				mContext.getContentResolver().update(WallProvider.CONTENT_URI, contentvalues, ACT_ID + "= ?", new String[]{act_id});
			}
		} finally {
			if (cc != null) {
				cc.close();
			}
		}
	}

	/**
	 * Sets column_name to content on every row whose act_id matches; with no match the update
	 * changes nothing. Any column can be targeted, so the caller must pass a valid column name.
	 */
	public static void updateColumn(String column_name, String act_id, String content, Context mContext) {
		ContentValues contentvalues = new ContentValues();
		contentvalues.put(column_name, content);
		mContext.getContentResolver().update(WallProvider.CONTENT_URI, contentvalues, ACT_ID + "= ?", new String[]{act_id});
		MyLog.info("Wall setAtSelectedColumn:" + content + "," + column_name);
	}

	/**
	 * True when at least one stored row names act_id as its original and has STATUS_REVOKED, which
	 * bulkInsertFromJson writes for type 3 entries. A null cursor counts as false.
	 */
	public static boolean hasRevokedOriginal(Context mContext, String act_id) {
		Cursor cursor = mContext.getContentResolver().query(WallProvider.CONTENT_URI, new String[]{ACT_ID}, ORI_ACT_ID + " =  ? AND " + STATUS + " = ?", new String[]{act_id, String.valueOf(STATUS_REVOKED)}, null);

		boolean isRevoked = cursor != null && cursor.getCount() > 0;

		if (cursor != null) {
			cursor.close();
		}
		return isRevoked;
	}

	/**
	 * True when any row has this act_id; a null cursor gives false.
	 */
	public static boolean hasPost(Context mContext, String act_id) {
		Cursor cursor = mContext.getContentResolver().query(WallProvider.CONTENT_URI, new String[]{ACT_ID}, ACT_ID + " =  ? ", new String[]{act_id}, null);

		boolean isPost = cursor != null && cursor.getCount() > 0;

		if (cursor != null) {
			cursor.close();
		}
		return isPost;
	}

}
