/*
 * Keeps the local buddy table in step with the server's friend list and buddy details.
 * syncAllContacts first makes sure the fixed robot buddies exist, then pages through the friend
 * list by timestamp with downloadFriendList, trying each page up to three times. Each page's "R"
 * object goes to a FriendUpdateThread that it starts before paging and waits on afterwards.
 * processFriends, processInfoUpdates and processBindUpdates turn JSON arrays of relation, profile
 * and contact-binding records into inserts, updates and deletes through WifiMessage$Buddy, with
 * parseBuddyEntry building entries and posting like notices. fetchBuddyDetail and
 * fetchBuddyDetails fetch profile details, the latter in batches of 50 using a timestamp read from
 * the local table.
 */
package com.xiaomi.channel.sync;

import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.network.BuddyDetailFetcher;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MiliaoCustomerService;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.data.MessageData;
import com.xiaomi.channel.data.PerfTestData;
import com.xiaomi.channel.providers.BuddyProvider;
import com.xiaomi.channel.providers.SmsDatabaseHelper;
import com.xiaomi.channel.service.ReceiveHandler.XmppMessageHandler;
import com.xiaomi.channel_mface.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the friend list and buddy details from the server and stores
 * them in the local buddy database.
 */
public class BuddySyncer extends BuddyDetailFetcher {
	/**
	 * Id of the second robot created in ensureRobotBuddies; its display name comes from
	 * MiliaoCustomerService.getDescRes for this id.
	 */
	private static final int ROBOT_SECRETARY_ID = 200;
	/**
	 * 用于标识联系人同步成功与失败
	 */
	public static long SUCCESS_CODE = 1;
	/**
	 * Stored under "returnCode" in downloadFriendList's result map. A map holding this value
	 * carries no other keys, and syncAllContacts stops paging when the last of its three attempts
	 * ends with it.
	 */
	public static long FAILURE_CODE = 2;

	/**
	 * Applies profile changes from an array of update records to existing buddy rows by account.
	 * Only keys present in a record are written, so an absent key leaves its column untouched.
	 * Returns the array length, which includes records skipped for an empty username; a null array
	 * gives 0.
	 */
	protected static int processInfoUpdates(JSONArray infoUpdates,
			Context context) throws JSONException {

		int count = infoUpdates == null ? 0 : infoUpdates.length();
		if (infoUpdates != null) {
			MyLog.v(String.format("SyncContacts infoupdates count %d",
					infoUpdates.length()));
			for (int i = 0; i < infoUpdates.length(); i++) {
				JSONObject infoUpdate = infoUpdates.getJSONObject(i);
				String username = infoUpdate.getString("username");
				if (TextUtils.isEmpty(username)) {
					continue;
				}

				// Usernames are turned into full account ids before the comparison and the row
				// update.
				String account = JIDUtils.toXiaomiJid(username);
				// When the account equals NameCardActivity.CURRENT_ACCOUNT, its detail is
				// refetched with timestamp 0 and saved, using the cached entry. If there is no
				// cached entry, nothing is refetched.
				if (account.equalsIgnoreCase(NameCardActivity.CURRENT_ACCOUNT)) { // 更新自己的信息
					BuddyEntry entry = BuddyCache.getByAccount(account,
							context);
					if (entry != null) {
						// This is the three-argument fetchBuddyDetail inherited from
						// BuddyDetailFetcher, not the context-taking overload defined below.
						fetchBuddyDetail(entry, 0, true);
					}
				}

				ContentValues values = new ContentValues();
				if (infoUpdate.has("icon")) {
					String photourl = infoUpdate.optString("icon");
					// An empty icon passes, so it clears the stored photo_url. A non-empty icon is
					// kept only if CommonUtils.isValidUrl accepts it; otherwise photo_url is left
					// as it was.
					if (TextUtils.isEmpty(photourl)
							|| CommonUtils.isValidUrl(photourl)) {
						values.put("photo_url", photourl);
					}
				}

				if (infoUpdate.has("signature")) {
					values.put("signature",
							infoUpdate.optString("signature"));
				}
				
				// verified_type falls back to 0 when "v" is present but not convertible to an int.
				if (infoUpdate.has("v")) {
					values.put("verified_type",
							infoUpdate.optInt("v", 0));
				}
				
				// The server nickname is written to the display_name column here.
				if (infoUpdate.has("nickname")) {
					values.put("display_name",
							infoUpdate.getString("nickname"));
				}

				if (infoUpdate.has("comments")) {
					values.put("comments",
							infoUpdate.optString("comments"));
				}

				// Skipping empty ContentValues avoids an update call when a record held nothing
				// but its username.
				if (values.size() > 0) {
					WifiMessage$Buddy.updateByAccountName(context, values,
							account);
				}

			}
		}

		return count;
	}

	/**
	 * Parse a JSON object to obtain BuddyEntry. Returns null when the entry
	 * is the current user's own account.
	 *
	 * @param jsonBuddyEntry
	 * @param contactType
	 * @param context
	 * @return BuddyEntry instance
	 * @throws JSONException
	 */
	private static BuddyEntry parseBuddyEntry(JSONObject jsonBuddyEntry,
			int contactType, Context context) throws JSONException {

		// The user's own bare JID is compared case-insensitively, so the user's own record yields
		// no entry and callers must handle the null return.
		final String currAccount = XiaoMiAccount.getInstance(context).getBareJid();
		final String xiaomiAccount = JIDUtils.toXiaomiJid(jsonBuddyEntry
				.getString("username"));

		if (xiaomiAccount.equalsIgnoreCase(currAccount)) {
			MyLog.v(String.format("联系人(%s)是本人，忽略", xiaomiAccount));
			return null;
		}

		String miliaoNickname = jsonBuddyEntry.getString("nickname");
		// contact_value defaults to empty. Both MD5 values below are derived from this one string,
		// with the type tags "PH" and "EM".
		String idFromServer = jsonBuddyEntry.optString("contact_value", "");
		int verified = jsonBuddyEntry.optInt("v", 0);
		long timeStamp = jsonBuddyEntry.optLong("ts", 0);
		String source = jsonBuddyEntry.optString("source");
		String imageThumbnailUrl = jsonBuddyEntry.optString("icon");
		String rcsNick = jsonBuddyEntry.optString("comments");
		String signature = jsonBuddyEntry.optString("signature");
		String gender = jsonBuddyEntry.optString("sex");
		String school = jsonBuddyEntry.optString("school");
		String company = jsonBuddyEntry.optString("coorp");

		String msg = jsonBuddyEntry.optString("msg");

		// A {nn} placeholder in msg is replaced by the comments value when set, otherwise by the
		// nickname. For example, comments "Ann" and nickname "A1" turn "{nn} hi" into "Ann hi".
		if (!TextUtils.isEmpty(msg)) {
			msg = msg
					.replace("{nn}", TextUtils.isEmpty(rcsNick) ? miliaoNickname
							: rcsNick);
		}

		String phoneMd5 = CommonUtils.getContactMd5(idFromServer, "PH");
		String emailMd5 = CommonUtils.getContactMd5(idFromServer, "EM");

		// optString gives "" when "fr" is absent, so the contains check below needs no null check.
		// The string is kept on the entry as detailFriendRelation.
		String r = jsonBuddyEntry.optString("fr");

		/**
		 * 添加点赞通知提示
		 */
		if (r.contains("LIKE")) {
			// The like notice only applies to accounts already in BuddyCache; an account not found
			// there gets none.
			BuddyEntry entry = BuddyCache.getByAccount(xiaomiAccount, context);
			boolean shouldNotify = false;

			if (entry != null) {
				// A buddyType 1 entry is notified only when its cached friendRelation is empty or
				// lacks LIKE, so one already marked is not notified again. Any other type is
				// notified only if a conversation row exists whose buddy_id is its rowId.
				if (entry.buddyType == 1
						&& (TextUtils.isEmpty(entry.friendRelation) || !entry.friendRelation
								.contains("LIKE"))) {
					shouldNotify = true;
				} else if (entry.buddyType != 1) {
					Cursor cursor = null;
					try {
						cursor = context.getContentResolver().query(
								WifiMessage.Threads.CONVERSATIONS_URI,
								new String[] { "_id" },
								"buddy_id=?",
								new String[] { String.valueOf(entry.rowId) },
								null);
						if (cursor != null && cursor.getCount() > 0) {
							shouldNotify = true;
						} else {
							shouldNotify = false;
						}
					} finally {
						if (cursor != null && !cursor.isClosed()) {
							cursor.close();
						}
					}
				}
			}
			if (shouldNotify) {
				long time = System.currentTimeMillis();
				// The like_message text is stored as a message linked to entry.rowId with the
				// current time in both time arguments. It is then raised as a notification with
				// the buddy's display name and the rowId cast to int.
				MessageData contentValues = new MessageData(context.getString(R.string.like_message), true, false, 0,
						time, time, entry.rowId, "", 0L, 15, null, 0L, 0L, null);
				WifiMessage$Sms.insertMessage(contentValues, context);
				XmppMessageHandler.notifyMessage(1,
						context.getString(R.string.like_message), context,
						entry.getDisplayName(), (int)entry.rowId, true);
			}
		}

		// The icon URL is passed in two constructor positions. The MD5 fields, relation string and
		// reason message are also set directly on the entry after construction.
		BuddyEntry buddyEntry = new BuddyEntry(phoneMd5, null, emailMd5,
				contactType, xiaomiAccount, miliaoNickname,
				imageThumbnailUrl,
				"", rcsNick, signature, msg,
				verified, timeStamp, imageThumbnailUrl, gender, company, school, source,"");
		buddyEntry.phoneNumMd5 = phoneMd5;
		buddyEntry.emailMd5 = emailMd5;
		buddyEntry.detailFriendRelation = r;
		buddyEntry.reasonMsg = msg;
		return buddyEntry;

	}

	/**
	 * Requests profile details using the user's own uuid and the given timestamp as parameters. It
	 * hands the response body, the buddy and saveToDatabase to the inherited parseBuddyDetail.
	 * Returns null when the body is empty, or on a malformed URL, IO or JSON error, each of which
	 * is only logged.
	 */
	public static BuddyEntryDetail fetchBuddyDetail(Context context,
			BuddyEntry buddy, long timeStamp, boolean saveToDatabase) {

		BuddyEntryDetail result = null;
		final String uuid = XiaoMiAccount.getInstance(context).getUserId();
		String profileUrl = String.format(NetworkEndpoints.profileUrl, uuid);
		try {
			final List<NameValuePair> params = new ArrayList<NameValuePair>(1);
			params.add(new BasicNameValuePair("uuid", uuid));
			params.add(new BasicNameValuePair("timestamp", Long
					.toString(timeStamp)));
			String postFriendsListResponse = HttpRequestHelper
					.getWithParamsAndContext(Uri.parse(profileUrl), params,
							context);
			if (!TextUtils.isEmpty(postFriendsListResponse)) {
				result = parseBuddyDetail(context, buddy,
						postFriendsListResponse, saveToDatabase);
			}
		} catch (MalformedURLException e) {
			MyLog.e(e);
		} catch (IOException e) {
			MyLog.e(e);
		} catch (JSONException e) {
			MyLog.e(e);
		}
		return result;
	}

	// 每次批量取50个
	public static ArrayList<BuddyEntryDetail> fetchBuddyDetails(Context context,
			ArrayList<BuddyEntry> buddyList, boolean isBatchMode) {

		// An empty input returns null rather than an empty list; otherwise the result is a list,
		// which may be empty.
		if (buddyList.isEmpty()) {
			return null;
		}

		// The friends endpoint is formatted with the user's own id, and the buddies wanted are
		// sent in the friendIds parameter.
		final String uuid = XiaoMiAccount.getInstance(context).getUserId();
		String profileUrl = String.format(NetworkEndpoints.friendsUrl, uuid);

		ArrayList<BuddyEntryDetail> result = new ArrayList<BuddyEntryDetail>();
		// Declared outside the batch loop, so if the timestamp query throws SQLiteException, the
		// previous batch's value (0 for the first batch) is sent.
		long timeStamp = 0;
		// The caller's buddyList is consumed. Each pass removes up to 50 entries from it, so 120
		// buddies become requests of 50, 50 and 20, and the list ends empty.
		while (!buddyList.isEmpty()) {
			StringBuilder idStr = new StringBuilder();

			StringBuilder whereClause = new StringBuilder(
					"ACCOUNT_NAME in (");
			final ArrayList<String> whereArgs = new ArrayList<String>();
			boolean first = true;
			int count = 0;

			String timeStampStr = "";
			final ArrayList<BuddyEntry> tempList = new ArrayList<BuddyEntry>();

			Iterator<BuddyEntry> item = buddyList.iterator();
			while (item.hasNext()) {
				final BuddyEntry buddy = item.next();
				// The first id gets no leading comma. Three buddies produce idStr "a,b,c" of node
				// names and whereClause "ACCOUNT_NAME in (?,?,?)", with their full account ids as
				// arguments.
				if (first) {
					first = false;
				} else {
					idStr.append(',');
					whereClause.append(',');
				}
				idStr.append(JIDUtils.getNode(buddy.accountId));
				whereClause.append('?');
				whereArgs.add(buddy.accountId);
				tempList.add(buddy);
				// Removal through the iterator moves the buddy out of the caller's list into
				// tempList, which the response is matched against.
				item.remove();
				count++;
				if (50 == count) {
					break;
				}
			}
			// Closes the IN list once at least one placeholder has been added.
			if (count != 0) {
				whereClause.append(')');
			}

			Cursor cursor = null;
			try {
				// The smallest last_update among this batch's stored rows becomes the request's
				// timestamp parameter.
				cursor = context.getContentResolver().query(BuddyProvider.CONTENT_URI, new String[] { "MIN (last_update)" },
						whereClause.toString(), whereArgs.toArray(new String[whereArgs.size()]), null);
				if (cursor != null && cursor.moveToFirst()) {
					timeStamp = cursor.getLong(0);
				} else {
					timeStamp = 0;
				}
				MyLog.v(String.format("\u6279\u91cf\u4e0b\u8f7d\u65f6\u95f4\u555c----%d", timeStamp));
			} catch (SQLiteException e) {
				MyLog.v(e.toString());
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}

			timeStampStr = String.valueOf(timeStamp);

			final NameValuePair uuidPair = new BasicNameValuePair("uuid", uuid);
			final NameValuePair timeStampPair = new BasicNameValuePair(
					"timestamp", timeStampStr);
			final NameValuePair friendIdPair = new BasicNameValuePair(
					"friendIds", idStr.toString());

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(uuidPair);
			params.add(friendIdPair);
			params.add(timeStampPair);

			try {
				String postFriendsListResponse = HttpRequestHelper
						.getWithParamsAndContext(Uri.parse(profileUrl), params,
								context);

				JSONObject respJSON = new JSONObject(
						postFriendsListResponse);

				// Only an "S" of OK is parsed; any other status adds nothing for this batch and
				// the loop moves on.
				if (respJSON.getString("S").equalsIgnoreCase("OK")) {
					// When "R" is the number 304, the batch has no details to parse and the loop
					// continues with the next batch; otherwise "R" must be an array.
					if (304 == respJSON.optInt("R")) {
						continue;
					}

					JSONArray respArray = respJSON.getJSONArray("R");
					for (int i = 0; i < respArray.length(); i++) {
						JSONObject jsonDetail = respArray.getJSONObject(i);

						// Each response element is an object keyed by a buddy node name, whose
						// value is parsed as JSON text holding the detail fields; only the first
						// key is read.
						String jid = String.valueOf(jsonDetail.keys().next());

						BuddyEntryDetail buddyDetail = null;

						Iterator<BuddyEntry> iterator = tempList.iterator();

						// The key is matched case-insensitively against the batch's node names,
						// and the match is removed, so each buddy yields at most one detail per
						// batch.
						while (iterator.hasNext()) {
							final BuddyEntry next = iterator.next();
							if (jid.equalsIgnoreCase(JIDUtils
									.getNode(next.accountId))) {
								buddyDetail = new BuddyEntryDetail(next);
								iterator.remove();
								break;
							}
						}
						String detail = jsonDetail.getString(jid);

						JSONObject detailJSON = new JSONObject(detail);
						// Only keys present in the detail overwrite entry fields. Note the
						// renames: city goes to location, school to detailInfo, coorp to workInfo
						// and intro to bio.
						if (detailJSON.has("nickname")) {
							buddyDetail.entry.nickname = detailJSON
									.getString("nickname");
						}
						if (detailJSON.has("birthday")) {
							buddyDetail.entry.birthday = detailJSON
									.getString("birthday");
						}
						if (detailJSON.has("sex")) {
							buddyDetail.entry.gender = detailJSON.getString("sex");
						}
						if (detailJSON.has("city")) {
							buddyDetail.entry.location = detailJSON.getString("city");
						}
						if (detailJSON.has("school")) {
							buddyDetail.entry.detailInfo = detailJSON.getString("school");
						}
						if (detailJSON.has("coorp")) {
							buddyDetail.entry.workInfo = detailJSON.getString("coorp");
						}
						if (detailJSON.has("intro")) {
							buddyDetail.entry.bio = detailJSON.getString("intro");
						}
						if (detailJSON.has("signature")) {
							buddyDetail.entry.signature = detailJSON
									.getString("signature");
						}
						if (detailJSON.has("icon")) {
							buddyDetail.setIcon(detailJSON.getString("icon"));
						}

						if (detailJSON.has("icon2")) {
							buddyDetail.setIcon2(detailJSON.getString("icon2"));
						}
						
						if (detailJSON.has("icon3")) {
							buddyDetail.setIcon3(detailJSON.getString("icon3"));
						}

						if (detailJSON.has("timestamp")) {
							buddyDetail.timestamp = detailJSON
									.getLong("timestamp");
						}

						result.add(buddyDetail);
					}
				}
			} catch (MalformedURLException e) {
				// Each of these exceptions, including NullPointerException, is logged and ends
				// processing of the current batch only. Details already added to result are kept,
				// and the outer loop carries on with the next batch.
				MyLog.v(e.toString());
			} catch (IOException e) {
				MyLog.v(e.toString());
			} catch (JSONException e) {
				MyLog.v(e.toString());
			} catch (NullPointerException e) {
				MyLog.v(e.toString());
			}
		}

		// Only in batch mode are the collected details written with bulkInsertDetails; otherwise
		// this method writes nothing and just returns them.
		if (isBatchMode && result != null && !result.isEmpty()) {
			MyLog.v(String.format("推荐好友信息更新:%d个", result.size()));
			WifiMessage$Buddy.bulkInsertDetails(result, context);
		}

		return result;
	}

	/**
	 * Fetches one page of the friend list and reports through a map instead of throwing. On an OK
	 * status, the map holds SUCCESS_CODE, "relations" (friend, infoupdate and bindupdate entries
	 * combined), "total" and "timestamp" (the response "ts"). On a non-OK status or an IO or JSON
	 * error, it holds only FAILURE_CODE.
	 */
	private static HashMap<String, Long> downloadFriendList(Context context,
			boolean firstTime, String uuid, long timeStampUsedBySyncData, long pageTimeStamp, long start, long count,
			String revisionStr, String fieldsStr, boolean withIcon, FriendUpdateThread updateThread) {

		final List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("uuid", uuid));
		params.add(new BasicNameValuePair("since", String
				.valueOf(timeStampUsedBySyncData)));

		// since is always sent. until, start and count are sent only when non-zero, and filter,
		// fields and quick only when set, so callers pass 0 or an empty string to leave them out.
		if (0 != pageTimeStamp) {
			params.add(new BasicNameValuePair("until", String
					.valueOf(pageTimeStamp)));
		}
		if (0 != start) {
			params.add(new BasicNameValuePair("start", String
					.valueOf(start)));
		}
		if (0 != count) {
			params.add(new BasicNameValuePair("count", String
					.valueOf(count)));
		}

		if (!TextUtils.isEmpty(revisionStr)) {
			params.add(new BasicNameValuePair("filter", revisionStr));
		}

		if (!TextUtils.isEmpty(fieldsStr)) {
			params.add(new BasicNameValuePair("fields", fieldsStr));
		}

		if (withIcon) {
			params.add(new BasicNameValuePair("quick", "1"));
		}

		String postFriendsListResponse = "";
		HashMap<String, Long> returnData = new HashMap<String, Long>();
		try {
			final String friendsUrl = String.format(
					NetworkEndpoints.atFriendsUrl, uuid);
			postFriendsListResponse = HttpRequestHelper
					.getWithParamsAndContext(Uri.parse(friendsUrl), params,
							context);

			PerfTestData
					.recordTiming("LogTag_PerfCase_Login_GetFriendList_Local"); // /M:测试数据

			final JSONObject resp = new JSONObject(
					postFriendsListResponse);
			if (resp.getString("S").equalsIgnoreCase("OK")) {
				final JSONObject jsonR = resp.getJSONObject("R");

				final int remaining = jsonR.getInt("total");
				final JSONArray relationList = jsonR.optJSONArray("friend");
				final JSONArray infoUpdates = jsonR
						.optJSONArray("infoupdate");
				final JSONArray bindUpdates = jsonR
						.optJSONArray("bindupdate");
				// A missing total or ts throws here, before anything is queued, and the page
				// counts as failed.
				long timeStampFromJSON = jsonR.getLong("ts");
				long resultCount = 0;

				// The whole "R" object is queued for the update thread; this method itself writes
				// nothing to the database.
				updateThread.enqueue(jsonR);

				// For example, 150 friends, 40 info updates and 10 bind updates give relations
				// 200, which makes syncAllContacts request another page.
				resultCount += relationList == null ? 0 : relationList
						.length();
				resultCount += infoUpdates == null ? 0
						: infoUpdates.length();
				resultCount += bindUpdates == null ? 0
						: bindUpdates.length();
				returnData.put("returnCode", SUCCESS_CODE);
				returnData.put("relations", resultCount);
				returnData.put("total", (long) remaining);
				returnData.put("timestamp", timeStampFromJSON);
			} else {
				MyLog.d(String
						.format("Error in MLBuddyDownloader.syncContacts http response: %s",
								postFriendsListResponse));
				returnData.put("returnCode", FAILURE_CODE);
				MyLog.e(PerfTestData
						.getTiming("LogTag_PerfCase_Login_GetFriendList_Local"));// /M:测试数据
				return returnData;
			}
		} catch (IOException e) {
			MyLog.e(String
					.format("Error in MLBuddyDownloader.syncContacts http response: %s",
							postFriendsListResponse), e);
			returnData.put("returnCode", FAILURE_CODE);
			return returnData;
		} catch (JSONException e) {
			// Unlike the other failure paths, this one falls through to the timing log below
			// before returning the failure map.
			MyLog.e(String
					.format("Error in MLBuddyDownloader.syncContacts http response: %s",
							postFriendsListResponse), e);
			returnData.put("returnCode", FAILURE_CODE);
		}

		MyLog.e(PerfTestData
				.getTiming("LogTag_PerfCase_Login_GetFriendList_Local"));// /M:测试数据
		return returnData;
	}

	/**
	 * Inserts the robot buddies once. If they are later missing from the
	 * database, the relation time is reset and the contacts are synced again.
	 *
	 * @param context
	 */
	public static void ensureRobotBuddies(Context context) {
		// The pref_robots_added flag is only set after bulkInsertEntries returns, so if the insert
		// throws, the next call takes the insert branch again.
		boolean added = PreferenceUtils.getBoolean2(context,
				"pref_robots_added", false);
		if (!added) {
			MyLog.v("insertRobots");

			// The first robot uses the literal "114" for its ids and account; the others are built
			// from their ids with JIDUtils.toXiaomiJid.
			BuddyEntry smsSecretary = new BuddyEntry("114", null, "114",
					114, "114@xiaomi.com", context
							.getString(R.string.miliao_secretary_name), null, null, "",
					"", "", 0, 0, "", "F", "", "", "", "");

			ArrayList<BuddyEntry> buddyList = new ArrayList<BuddyEntry>();

			buddyList.add(smsSecretary);

			// All the robots share contact type 114 and the "F" gender. Each one's phone and
			// email MD5 fields hold its numeric id.
			String idFromAccount = String.valueOf(ROBOT_SECRETARY_ID);
			String xiaoMiAccount = JIDUtils
					.toXiaomiJid(idFromAccount);
			String cnNick = context
					.getString(MiliaoCustomerService
							.getDescRes(idFromAccount));
			BuddyEntry zhSmsSecretary = new BuddyEntry(idFromAccount, null,
					idFromAccount, 114, xiaoMiAccount, cnNick, null,
					null, "", "", "", 0, 0, "", "F", "", "", "", "");
			buddyList.add(zhSmsSecretary);

			idFromAccount = "500";
			xiaoMiAccount = JIDUtils.toXiaomiJid(idFromAccount);
			cnNick = context.getString(R.string.sixin_secretary_name);
			BuddyEntry sixinSecretary = new BuddyEntry(idFromAccount, null,
					idFromAccount, 114, xiaoMiAccount, cnNick, null,
					null, "", "", "", 0, 0, "", "F", "", "", "", "");
			buddyList.add(sixinSecretary);

			idFromAccount = "501";
			xiaoMiAccount = JIDUtils.toXiaomiJid(idFromAccount);
			cnNick = context.getString(R.string.ppl_secretary_name);
			BuddyEntry pplSecretary = new BuddyEntry(idFromAccount, null,
					idFromAccount, 114, xiaoMiAccount, cnNick, null,
					null, "", "", "", 0, 0, "", "F", "", "", "", "");
			buddyList.add(pplSecretary);
			// the Weibo messages' thread (502) is the robot's, as the stranger messages' (500) is
			buddyList.add(new BuddyEntry("502", null, "502", 114, JIDUtils.toXiaomiJid("502"),
					context.getString(R.string.sina_conversation_title), null, null, "", "", "", 0, 0, "", "F", "", "", "", ""));

			// Batch update Robot
			WifiMessage$Buddy.bulkInsertEntries(context, buddyList, true);

			PreferenceUtils.putBoolean2(context,
					"pref_robots_added", true);
		} else {
			// 判断数据库是不是被清了，有没有robot
			Cursor query = null;
			try {
				// Only the 114 account row is looked up, and a null cursor is treated the same as
				// an empty one.
				query = context.getContentResolver().query(BuddyProvider.CONTENT_URI,
						new String[] { "_id" },
						"ACCOUNT_NAME= '114@xiaomi.com'",
						null, null);
				// On a missing robot, a recovery tip is posted to the main thread, the relation
				// time is reset to -1, the flag is cleared, and syncContacts runs. That call
				// re-enters this method, reinserts the robots and then syncs from scratch.
				if (query == null || query.getCount() == 0) { // robot不在数据库中
					final Handler handler = CommonApplication.getMainHandler();
					final Runnable r = new DbRecoveryTipRunnable(context);

					handler.post(r);

					// The flag must be false before syncContacts runs. Otherwise that call's own
					// ensureRobotBuddies would take this branch again, find the robots still
					// missing and recurse.
					SyncManager.setRelationTime(context, -1L);
					PreferenceUtils.putBoolean2(context,
							"pref_robots_added", false);
					syncContacts(context, null, false);
				}
			} catch (SQLiteException e) {
				MyLog.v(e.toString());
			} finally {
				if (query != null && !query.isClosed()) {
					query.close();
				}
			}
		}
	}

	/**
	 * Same sync with icons turned off (withIcon false).
	 */
	public static void syncContacts(Context context,
			ProgressCallback progressCallback, boolean forcesync) {
		syncAllContacts(context, progressCallback, forcesync, false);
	}

	public static void syncAllContacts(Context context,
			ProgressCallback progressCallback, boolean forcesync, boolean withIcon) {
		// The calling thread must not hold SmsDatabaseHelper.LOCK; this is asserted before any
		// other work.
		CommonUtils.assertTrue(!Thread.holdsLock(SmsDatabaseHelper.LOCK));

		ensureRobotBuddies(context);

		long start = 0;
		long finish = 0;
		long progressMax = 0;
		long progress = 0;
		final String uuid = XiaoMiAccount.getInstance(context).getUserId();
		// This starts at FAILURE_CODE and is overwritten by each attempt's returnCode.
		long returnCode = BuddySyncer.FAILURE_CODE;

		HashMap<String, Long> loadRes = null;

		// The worker is started before the first download so it is running when downloadFriendList
		// queues the first page. It is shut down and awaited after paging ends.
		final FriendUpdateThread handleThread = new FriendUpdateThread(context,
				forcesync);
		handleThread.start();

		// 基于时间戳的分页继续下载数据
		final long relationTimeStamp = SyncManager.getRelationTime(context);
		// Paging starts at the stored relation time, and each successful page moves it to that
		// response's ts.
		long currentTimeStamp = relationTimeStamp;
		while (true) {

			// Up to three attempts per page. returnCode holds the last attempt's code, so three
			// failures end paging entirely.
			for (int i = 0; i < 3; i++) {
				start = System.currentTimeMillis();
				MyLog.d(String.format(
						"syncContacts begin since %d %d try", currentTimeStamp,
						i));
				// Each request asks for count 200, filters 1 to 12 and a fixed field list; start
				// and until are left out by passing 0.
				loadRes = downloadFriendList(context, forcesync, uuid,
						currentTimeStamp, 0, 0, 200,
						"1,2,3,4,5,6,7,8,9,10,11,12",
						"v,icon,username,ts,r,nickname,comments,contact_type,contact_value,signature,msg,sex,school,coorp,source",
						withIcon, handleThread);
				finish = System.currentTimeMillis();
				returnCode = loadRes.get("returnCode");
				if (BuddySyncer.SUCCESS_CODE == returnCode) {
					break;
				}
			}

			PerfTestData
					.recordTiming("LogTag_PerfCase_Login_GetFriendList_Local"); // /M:测试数据

			if (BuddySyncer.FAILURE_CODE == returnCode) {
				MyLog.e(PerfTestData
						.getTiming("LogTag_PerfCase_Login_GetFriendList_Local"));// M:测试数据
				break;
			}

			final long relations = loadRes.get("relations");
			final long remaining = loadRes.get("total");
			// progressMax tracks the largest total seen, and progress is how far total has fallen
			// from it. Totals of 450 then 250 give 0/450 and then 200/450, about 0.44; f is capped
			// at 1.
			progressMax = (remaining > progressMax ? remaining : progressMax);
			currentTimeStamp = loadRes.get("timestamp");

			progress = progressMax - remaining;

			float f = 1.0f * progress / progressMax;
			if (f > 1) {
				f = 1;
			}

			if (progressCallback != null) {
				progressCallback.onProgress(f);
			}

			MyLog.d(String
					.format("syncContacts complete duration %d since %d relations %d remaining %d timestamp %d",
							finish - start, currentTimeStamp, relations,
							remaining, currentTimeStamp));
			MyLog.e(PerfTestData
					.getTiming("LogTag_PerfCase_Login_GetFriendList_Local"));// M:测试数据

			// A page with fewer than 200 combined records ends paging. A full page loops again
			// using the new timestamp.
			if (relations < 200) {
				break;
			}
		}

		// shutdown is reached whether paging ended on the last page or on failure; the loop below
		// then polls isFinished every 500 ms.
		handleThread.shutdown();

		PerfTestData.recordTiming("LogTag_PerfCase_Login_GetFriendList_Local"); // /M:测试数据

		long startTime = System.currentTimeMillis();
		// wait needs the thread object's monitor, hence the synchronized block. An interrupt is
		// swallowed, and polling goes on until isFinished is true.
		while (!handleThread.isFinished()) {
			try {
				synchronized (handleThread) {
					handleThread.wait(500);
				}
			} catch (InterruptedException e) {
				// ignore
			}
		}
		MyLog.e(PerfTestData.getTiming("LogTag_PerfCase_Login_GetFriendList_Local"));// M:测试数据
		long endTime = System.currentTimeMillis();

		MyLog.v("the local process delayed " + (endTime - startTime));

		// onFinished is called only after the worker has finished, including when paging stopped
		// on a failure.
		if (progressCallback != null) {
			progressCallback.onFinished();
		}
	}

	/**
	 * 处理数据库操作
	 *
	 * @param context
	 * @param forcesync
	 * @param relationList
	 * @param timeStampUsedInDatabase
	 * @throws JSONException
	 */
	static int processFriends(Context context, boolean forcesync,
			JSONArray relationList, long timeStampUsedInDatabase)
			throws JSONException {
		// Turns relation records into local changes and returns the array length, which includes
		// ignored and skipped records. Added relations are collected and written in one
		// bulkInsertEntries call after the loop. Deletions and block updates are applied as each
		// record is read.
		int resultCount = relationList == null ? 0 : relationList.length();

		ArrayList<BuddyEntry> buddyList = new ArrayList<BuddyEntry>();
		BuddyEntry buddy = null;

		long beginTime = System.currentTimeMillis();
		MyLog.v(String.format("SyncContacts friends count %d", resultCount));
		for (int i = 0; i < resultCount; i++) {
			final JSONObject relation = relationList.getJSONObject(i);
			String xiaomiAccount = JIDUtils.toXiaomiJid(relation
					.getString("username"));

			// Seeing one of these robot accounts runs ensureRobotBuddies. It inserts only if its
			// preference flag is unset, and otherwise checks that the robot row exists.
			if ("114@xiaomi.com".equalsIgnoreCase(xiaomiAccount)
					|| "200@xiaomi.com".equalsIgnoreCase(xiaomiAccount)
					|| "500@xiaomi.com".equalsIgnoreCase(xiaomiAccount)) {
				ensureRobotBuddies(context);
			}

			// r is read before the ignore check, so even an ignored record must carry it or
			// getString throws.
			final String type = relation.getString("r");

			String ac = relation.optString("ac");
			if ("ignore".equalsIgnoreCase(ac)) {
				continue;
			}

			// r codes map to contact types as fr 1, ik 6, km 7, req 17 and req2 16; blo and blo2
			// use 14 and 15 further down.
			int contactType = 5;
			if (type.equalsIgnoreCase("fr") || type.equalsIgnoreCase("km")
					|| type.equalsIgnoreCase("ik")
					|| type.equalsIgnoreCase("req")
					|| type.equalsIgnoreCase("req2")) {
				if (type.equalsIgnoreCase("fr")) {
					contactType = 1;
				} else if (type.equalsIgnoreCase("ik")) {
					contactType = 6;
				} else {
					if (type.equalsIgnoreCase("km")) {
						contactType = 7;
					} else if (type.equalsIgnoreCase("req")) {
						contactType = 17;
					} else if (type.equalsIgnoreCase("req2")) {
						contactType = 16;
					}
				}

				// parseBuddyEntry returns null for the user's own account, which is then left out
				// of the insert list.
				buddy = parseBuddyEntry(relation, contactType, context);
				if (buddy != null) {
					buddyList.add(buddy);
				}
				// 更新自己的信息
				if (xiaomiAccount.equalsIgnoreCase(NameCardActivity.CURRENT_ACCOUNT)) {
					BuddyDetailFetcher.fetchBuddyDetail(buddy, 0, true);
				}

			} else {
				// Delete-type codes remove the buddy row at once. A code matched by none of these
				// branches changes nothing.
				if (type.equalsIgnoreCase("del")
						|| type.equalsIgnoreCase("del2")
						|| type.equalsIgnoreCase("rej") // 拒绝交友
						|| type.equalsIgnoreCase("rej2")) {
					WifiMessage$Buddy.deleteBuddy(xiaomiAccount, context);
				} else if (type.equalsIgnoreCase("blo")) {
					// Block codes rebuild the entry with type 14 or 15 and pass it to
					// updateTypeAndClean, with true for blo and false for blo2.
					BuddyEntry buddyEntry = parseBuddyEntry(relation,
							14, context);
					BuddyEntryDetail buddyDetail = new BuddyEntryDetail(
							buddyEntry);
					WifiMessage$Buddy.updateTypeAndClean(buddyDetail, true,
							context);
				} else if (type.equalsIgnoreCase("blo2")) {
					BuddyEntry buddyEntry = parseBuddyEntry(relation,
							15, context);
					BuddyEntryDetail buddyDetail = new BuddyEntryDetail(
							buddyEntry);
					WifiMessage$Buddy.updateTypeAndClean(buddyDetail, false,
							context);
				}
			}
		}

		long useMemoryTime = System.currentTimeMillis();
		MyLog.v("processFriends in memory costs......"
				+ (useMemoryTime - beginTime));

		// forcesync is passed straight through to the bulk insert.
		WifiMessage$Buddy.bulkInsertEntries(context, buddyList,
				forcesync);

		long endTime = System.currentTimeMillis();
		MyLog.v("processFriends costs......" + (endTime - beginTime));

		return resultCount;
	}

	/**
	 * Writes contact MD5 values from bind update records onto existing rows by account. An MD5
	 * that comes back empty is not written, and a record yielding neither leaves the row
	 * untouched. Returns the array length, or 0 for null.
	 */
	protected static int processBindUpdates(JSONArray bindUpdates,
			Context context) throws JSONException {
		int count = bindUpdates == null ? 0 : bindUpdates.length();
		MyLog.v(String.format("SyncContacts bindupdates count %d", count));
		if (bindUpdates != null) {
			for (int i = 0; i < bindUpdates.length(); i++) {
				JSONObject bindUpdate = bindUpdates.getJSONObject(i);
				String username = bindUpdate.getString("username");
				String account = JIDUtils.toXiaomiJid(username);
				String idFromServer = bindUpdate.optString("contact_value", "");

				String phoneMd5 = CommonUtils.getContactMd5(idFromServer, "PH");
				String emailMd5 = CommonUtils.getContactMd5(idFromServer, "EM");

				ContentValues values = new ContentValues();
				if (!TextUtils.isEmpty(phoneMd5)) {
					values.put("phone_num_md5", phoneMd5);
				}

				if (!TextUtils.isEmpty(emailMd5)) {
					values.put("Email_md5", emailMd5);
				}

				if (values.size() > 0) {
					WifiMessage$Buddy.updateByAccountName(context, values,
							account);
				}

			}
		}
		return count;
	}

	/**
	 * Same as fetchBuddyDetail, using the application object from AppGlobals as the context, for
	 * callers that have none.
	 */
	public static BuddyEntryDetail fetchBuddyDetailDefault(BuddyEntry buddy,
			long timeStamp, boolean saveToDatabase) {
		return fetchBuddyDetail(AppGlobals.getApplication(), buddy,
				timeStamp, saveToDatabase);
	}
}
