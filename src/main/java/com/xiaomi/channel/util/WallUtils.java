/*
 * Talks to the wall web endpoints to sync, post, forward, reply, like and delete, and binds wall
 * items into list and detail views. Each network method builds name-value parameters that include
 * the current user's id and formats the endpoint with it. It parses a JSON reply whose status sits
 * under "S", or under "result" for the like calls, catches IO and JSON exceptions, and reports
 * failure as a code, null, an empty list or false. Server items reach the local WallProvider table
 * through WifiMessage$Wall.bulkInsertFromJson and come back as WallItemData through
 * readItemFromCursor or parseItems. bindItemView then draws them, first calling resetViewHolder so
 * that only the regions it turns on show. The static isSyncing flag is the only shared state; it
 * keeps syncLatestWall from starting a second sync while one runs.
 */
package com.xiaomi.channel.util;

import com.xiaomi.channel.providers.WifiMessage$Wall;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.providers.WifiMessage;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.base.ResourceIdUtils;
import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.audio.HandlerObserver;
import com.xiaomi.channel.common.controls.WallDeferredBinder;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.MediaTypeChecker;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.MediaTypes;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.network.NetworkTaskInfo;
import com.xiaomi.channel.common.network.TransferListener;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MiliaoCustomerService;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.common.utils.XMDateUtils;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.providers.WallProvider;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.sync.SyncManager;
import com.xiaomi.channel.sync.Topic;
import com.xiaomi.channel.ui.WallAudioPlayLayout;
import com.xiaomi.channel.ui.WallListActivity;
import com.xiaomi.channel.ui.XMTabActivity;
import com.xiaomi.channel_mface.R;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallUtils {

	/**
	 * Item status values seen here: STATUS_NORMAL and 2 after a successful post or forward,
	 * STATUS_SENDING drawn as sending, 3 drawn as send failed, and 4 when the original of a
	 * forward is gone. bindItemView draws the like and comment footer only for 0, 2 and 4.
	 */
	public static final int				STATUS_NORMAL = 0;
	public static final int				STATUS_SENDING = 1; // 正在发送
	/**
	 * Page size that syncLatestWall passes as count; syncWall reports a full page only when
	 * exactly count items come back.
	 */
	public static final int				PAGE_SIZE = 20;
	/**
	 * Upper bound on the like avatars drawn by bindItemView and bindLikeAvatars; any further pairs
	 * in likeAvatarUrls are ignored.
	 */
	public static final int				MAX_LIKE_AVATARS = 7;
	/**
	 * Thumbnail size handed to AttachmentUtils.downloadThumbnail when a wall image has no local
	 * file.
	 */
	public static final int				THUMB_SIZE = 320;
	public static final int				IMAGE_SIZE = 320;
	/**
	 * Results of doLike and doLikeByAccount. syncLatestWall also returns RESULT_FAILED when a sync
	 * is already running, and that is the same value 1 that syncWall uses for a short page.
	 */
	public static final int				RESULT_OK = 0;
	public static final int				RESULT_FAILED = 1;
	public static final int				RESULT_PARTIAL = 2;
	public static final int FILTER_ALL = 0;
	public static final int FILTER_FRIENDS = 1;
	public static final int FILTER_GROUPS = 2;
	public static final int FILTER_OTHERS = 3;
	/**
	 * Raised by syncLatestWall for the duration of its syncWall call; no other method reads or
	 * writes it.
	 */
	private static boolean isSyncing = false;

	 /** 
	  * 取得指定时间段内的朋友墙消息   
	  * @param startTimestamp 起始时间
	  * @param endTimestamp 结束时间
	  * @param count 数量
	  * @param context application context
	  * @param containsMsg 为true时先清理本地旧数据
	  * @return 0 取满一页，1 不足一页，2 没有数据，3 失败
	  */
	public static int syncWall(long startTimestamp, long endTimestamp, int count, Context context, boolean containsMsg) {

		// The query carries the window from startTimestamp to endTimestamp, m_timestamp fixed at
		// 0, the page size as cnt, and the user id.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		String uuid = XiaoMiAccount.getInstance(context).getUserId();

		params.add(new BasicNameValuePair("s_timestamp", String.valueOf(startTimestamp)));
		params.add(new BasicNameValuePair("m_timestamp", String.valueOf(0)));
		params.add(new BasicNameValuePair("e_timestamp", String.valueOf(endTimestamp)));
		params.add(new BasicNameValuePair("cnt", String.valueOf(count)));
		params.add(new BasicNameValuePair("uuid", uuid));

        // The same user id fills the URL format and the uuid parameter.
        String urlStr = String.format(NetworkEndpoints.WALL_SYNC_URL, uuid);
        try {
			String responseStr = HttpRequestHelper.getWithParamsAndContext(Uri.parse(urlStr), params, context);
			// An empty or null body counts as failure (3), the same as a non-ok status or any
			// caught exception.
			if (TextUtils.isEmpty(responseStr)) {
				return 3;
			}
			JSONObject o = new JSONObject(responseStr);
            if (o.has("S") && o.getString("S").equalsIgnoreCase("ok")) {
                JSONObject result = o.getJSONObject("R");
                if (endTimestamp == Long.MAX_VALUE) {
                    // optLong yields 0 when Ts is missing, so a missing or non-positive Ts leaves
                    // the stored latest time as it was.
                    long latestTimestamp = result.optLong("Ts");
                    if (latestTimestamp > 0) {
                    	// 最新的消息用 Long.MAX_VALUE 作为结束时间，此时记下服务器返回的时间
                            SyncManager.setWallLatestTime(context, latestTimestamp);
                    }
                }

                // getJSONArray throws when Rs is absent, and the JSONException catch turns that
                // into 3.
                JSONArray jsonArray = result.getJSONArray("Rs");
                // The local cache is cleared only when the page has items, so an empty newest page
                // keeps what is already stored and returns 2.
                if (jsonArray != null && jsonArray.length() > 0) {
                    // With containsMsg the cached wall is dropped before the insert (see
                    // clearWallCache), so the table then holds only this page; without it the new
                    // rows are added to the existing ones.
                    if(containsMsg){
                        clearWallCache(context); // 先清掉前面的缓存，如果有剩余的
                        WifiMessage$Wall.bulkInsertFromJson(jsonArray, context);
                    }else{
                        WifiMessage$Wall.bulkInsertFromJson(jsonArray, context);
                    }

                    // Example with count 20: 20 items give 0, meaning a full page, and 13 items
                    // give 1; more than 20 also gives 1, because only an exact match counts as
                    // full.
                    return (jsonArray.length() == count) ? 0 : 1;
                } else {
                    return 2;
                }
            }
            return 3;
		} catch (MalformedURLException e) {
			MyLog.logException(e);
		} catch (IOException e) {
			MyLog.logException(e);
		} catch (JSONException e) {
			MyLog.logException(e);
		}
        return 3;
	}

	/**
	 * Sends a like for a wall item whose owner is given as a buddy row id. The owner's account is
	 * looked up in the buddy table, reduced to its node by JIDUtils.getNode, and sent as both
	 * ownerId and sourceA, with the item id as sourceB. Returns RESULT_OK only for result ok with
	 * code 0, and RESULT_FAILED only for a non-ok result with code 60002. Everything else returns
	 * RESULT_PARTIAL, including an empty body, any other code, and a caught IO or JSON error.
	 */
	public static int doLike(long ownerId, long sourceLikeId, Context context) {
		String uuid = XiaoMiAccount.getInstance(context).getUserId();
		String ownerAccount = JIDUtils.getNode(WifiMessage$Buddy.getAccountNameById(ownerId, context));
		String sourceA = ownerAccount;
		String sourceB = String.valueOf(sourceLikeId);
		
		String url = String.format(NetworkEndpoints.LIKE_URL, uuid);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("uuid", uuid));
		params.add(new BasicNameValuePair("ownerId", ownerAccount));
		params.add(new BasicNameValuePair("appType", "wall"));
		params.add(new BasicNameValuePair("sourceType", "wall"));
		params.add(new BasicNameValuePair("sourceA", sourceA));
		params.add(new BasicNameValuePair("sourceB", sourceB));

		try {
			String responseStr = HttpRequestHelper.postWithApiHosts(context, url, params);
			MyLog.info("WallUtils doLike() result = " + responseStr);
			if (!TextUtils.isEmpty(responseStr)){
				JSONObject o = new JSONObject(responseStr);
				// A missing result or code key throws JSONException, which ends in RESULT_PARTIAL.
				if ("ok".equalsIgnoreCase(o.getString("result"))) {
					int code = o.getInt("code");
					if (0 == code) {
						return RESULT_OK;
					}
				}else{
					int code = o.getInt("code");
					if (60002 == code) {
						return RESULT_FAILED;
					}
				}
			}
		} catch (IOException e) {
			MyLog.logException(e);
		}  catch (JSONException e) {
			MyLog.logException(e);
		}

		return RESULT_PARTIAL;
	}
	
	/**
	 * Fetches the newest page (start 0, end Long.MAX_VALUE, PAGE_SIZE items) and replaces the
	 * cache when that page has items. While another call is inside syncWall, it returns
	 * RESULT_FAILED at once without making a request.
	 */
	public static int syncLatestWall(Context context){
		if(!isSyncing){
			isSyncing = true;
			//第一页, 如果有消息，直接清除
			int rtv = syncWall(0, Long.MAX_VALUE, PAGE_SIZE, context, true);
			isSyncing = false;
			return rtv;
		}
		return RESULT_FAILED;
	}

	/**
	 * Same request and result mapping as doLike, but the owner account is used as given. It is
	 * neither looked up from a buddy id nor passed through JIDUtils.getNode, so the caller must
	 * supply the form the server expects in ownerId and sourceA.
	 */
	public static int doLikeByAccount(String ownerAccount ,long sourceLikeId, Context context) {
		String uuid = XiaoMiAccount.getInstance(context).getUserId();
		String sourceA = ownerAccount;
		String sourceB = String.valueOf(sourceLikeId);
		
		String url = String.format(NetworkEndpoints.LIKE_URL, uuid);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("uuid", uuid));
		params.add(new BasicNameValuePair("ownerId", ownerAccount));
		params.add(new BasicNameValuePair("appType", "wall"));
		params.add(new BasicNameValuePair("sourceType", "wall"));
		params.add(new BasicNameValuePair("sourceA", sourceA));
		params.add(new BasicNameValuePair("sourceB", sourceB));

		try {
			String responseStr = HttpRequestHelper.postWithApiHosts(context, url, params);
			MyLog.info("WallUtils doLike() result = " + responseStr);
			if (!TextUtils.isEmpty(responseStr)){
				JSONObject o = new JSONObject(responseStr);
				if ("ok".equalsIgnoreCase(o.getString("result"))) {
					int code = o.getInt("code");
					if (0 == code) {
						return RESULT_OK;
					}
				}else{
					int code = o.getInt("code");
					if (60002 == code) {
						return RESULT_FAILED;
					}
				}
			}
		} catch (IOException e) {
			MyLog.logException(e);
		}  catch (JSONException e) {
			MyLog.logException(e);
		}

		return RESULT_PARTIAL;
	}
	
	/**
	 * Reads the first local row whose act_id matches and converts it with readItemFromCursor.
	 * Returns null for a null actId, a null cursor or no match. The finally block closes the
	 * cursor, including on the early return inside the try.
	 */
	public static WallUtils$WallItemData loadItemByActId(Context context, String actId) {
		WallUtils$WallItemData item = null;

		if (actId == null) {
			return item;
		}

		Cursor cursor = null;

		try {
			cursor = context.getContentResolver().query(WallProvider.CONTENT_URI, null, "act_id = ?",
					new String[] { actId }, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					item = WallUtils.readItemFromCursor(cursor, context);
					return item;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return item;
	}

	/**
	 * Maps the row the cursor is already positioned on into a new WallItemData and leaves the
	 * cursor's position unchanged. Every column is read with getColumnIndexOrThrow, so a
	 * projection missing any listed column throws IllegalArgumentException.
	 */
	public static WallUtils$WallItemData readItemFromCursor(final Cursor cursor, Context context) {
		WallUtils$WallItemData item = new WallUtils$WallItemData();

		item.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		item.actId = cursor.getString(cursor.getColumnIndexOrThrow("act_id"));
		
		item.content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
		item.posterId = cursor.getLong(cursor.getColumnIndexOrThrow("poster_id"));
		item.postTime = cursor.getLong(cursor.getColumnIndexOrThrow("post_time"));

		item.attachmentId = cursor.getLong(cursor.getColumnIndexOrThrow("att_id"));
		// The Attachment object is loaded only for a positive att_id; otherwise attachment stays
		// null and bindItemView draws no media.
		if (item.attachmentId > 0) {
			item.attachment = AttachmentUtils.getAttachment(item.attachmentId, context);
		}
		// loc is stored as "latitude,longitude": for example, "39.9,116.4" gives latitude 39.9 and
		// longitude 116.4. An empty value leaves both at 0.
		String loc = cursor.getString(cursor.getColumnIndexOrThrow("loc"));
		if (!TextUtils.isEmpty(loc)) {
			String[] locs = loc.split(",");
			item.latitude = Double.parseDouble(locs[0]);
			item.longitude = Double.parseDouble(locs[1]);
		}

		// Quote fields are read only when ori_act_id is set, so a plain post keeps origContent,
		// origNick, origAccount and origMetadata null.
		String repliedActId = cursor.getString(cursor.getColumnIndexOrThrow("ori_act_id"));
		if (!TextUtils.isEmpty(repliedActId)) {
			item.origActId = repliedActId;
			item.origContent = cursor.getString(cursor.getColumnIndexOrThrow("ori_content"));
			item.origNick = cursor.getString(cursor.getColumnIndexOrThrow("ori_nick"));
			item.origAccount = cursor.getString(cursor.getColumnIndexOrThrow("ori_account"));
			item.origMetadata = cursor.getString(cursor.getColumnIndexOrThrow("r_metadata"));
		}
		item.forwardCount = cursor.getInt(cursor.getColumnIndexOrThrow("fwd_count"));
		item.replyCount = cursor.getInt(cursor.getColumnIndexOrThrow("rpl_count"));
		item.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
		item.likeCount = cursor.getInt(cursor.getColumnIndexOrThrow("like_count"));
		item.whereFrom = cursor.getString(cursor.getColumnIndexOrThrow("where_from"));
		int liked = cursor.getInt(cursor.getColumnIndexOrThrow("like_status"));
		// like_status 1 means the viewer already liked the item; any other value reads as not
		// liked.
		item.liked = liked == 1 ? true : false;
		item.likeAvatarUrls = cursor.getString(cursor.getColumnIndexOrThrow("like_avatar_url"));
		item.newerReply = cursor.getString(cursor.getColumnIndexOrThrow("newer_reply"));
		item.latestReply = cursor.getString(cursor.getColumnIndexOrThrow("latest_reply"));
		item.metadata = cursor.getString(cursor.getColumnIndexOrThrow("metadata"));
		item.appMetadata = cursor.getString(cursor.getColumnIndexOrThrow("appmetadata"));
		// appmetadata is parsed into metaData again on each read; an empty value leaves metaData
		// null, and bindItemView then draws no app link.
		if (!TextUtils.isEmpty(item.appMetadata)) {
			item.metaData = new WallUtils$WallMetaData(item.appMetadata);
		}

		return item;
	}

    /**
     * Smiley codes are turned into image spans first, and the linker's addLinks then runs over
     * that spannable, with mask 63 when isFormat is set and 1 otherwise.
     */
    public static CharSequence toSmileyText(String content, boolean isFormat, float fontSize, Context context) {

        CharSequence smileyText = SmileyParser.getInstance().toSmileySpannable(context, content, fontSize, true, false, true);
        return MiLiaoPatterns.addLinks( context, smileyText, isFormat ? 63 : 1, isFormat);
    }

	/**
	 * Same as toSmileyText, except that the linker also receives fontColor, a color resource id
	 * such as R.color.class_B in bindItemView.
	 */
	public static CharSequence toSmileyTextWithColor(String content, boolean isFormat, float fontSize, Context context, int fontColor){
        CharSequence smileyText = SmileyParser.getInstance().toSmileySpannable(context, content, fontSize, true, false, true);
        return MiLiaoPatterns.addLinksWithColor( context, smileyText, isFormat ? 63 : 1, isFormat, fontColor);
	}

	/**
	 * Fetches the likers of one wall item up to endTime, at most limit entries, with startTime
	 * fixed at 0. Returns null for an empty body, a non-ok result or any IO or JSON error; a list,
	 * possibly empty, comes back only when result is ok.
	 */
	public static ArrayList<WallUtils$LikeData> fetchLikes(long endTime, long limit, long ownerId, long sourceLikeId, Context context) {
		String uuid = XiaoMiAccount.getInstance(context).getUserId();
		// The owner is resolved from the buddy table the same way as in doLike.
		String ownerAccount = JIDUtils.getNode(WifiMessage$Buddy.getAccountNameById(ownerId, context));
		String sourceA = ownerAccount;
		String sourceB = String.valueOf(sourceLikeId);
		String urlStr = String.format(NetworkEndpoints.LIKE_LIST_URL, uuid);

		ArrayList<WallUtils$LikeData> likes = null;

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("uuid", uuid));
		params.add(new BasicNameValuePair("ownerId", ownerAccount));
		params.add(new BasicNameValuePair("appType", "wall"));
		params.add(new BasicNameValuePair("sourceType", "wall"));
		params.add(new BasicNameValuePair("sourceA", sourceA));
		params.add(new BasicNameValuePair("sourceB", sourceB));
		params.add(new BasicNameValuePair("startTime", String.valueOf(0)));
		params.add(new BasicNameValuePair("endTime", String.valueOf(endTime)));
		params.add(new BasicNameValuePair("limit", String.valueOf(limit)));

		try {
			// This call goes through getWithHostFallback, while the sync and reply reads use
			// getWithParamsAndContext.
			String responseStr = HttpRequestHelper.getWithHostFallback(Uri.parse(urlStr), params, context);
			if (TextUtils.isEmpty(responseStr)) {
				return likes;
			}

			JSONObject o = new JSONObject(responseStr);
			if ("ok".equalsIgnoreCase(o.getString("result"))) {
				JSONObject data = o.getJSONObject("data");
				JSONArray jsonArray = data.getJSONArray("list");

				likes = new ArrayList<WallUtils$LikeData>();

				for (int index = 0; index < jsonArray.length(); index++) {
					JSONObject like = jsonArray.getJSONObject(index);
					WallUtils$LikeData likeData = new WallUtils$LikeData();
					// likerId and createdTime are required: an entry missing either one throws,
					// and the whole call then returns null, discarding the entries already parsed.
					likeData.likerId = like.getString("likerId");
					likeData.createdTime = like.getLong("createdTime");
					likeData.likerNickname = like.optString("likerNickname");
					// A missing or empty likerIcon becomes an empty string rather than null; extra
					// is left unset.
					likeData.likerIcon = TextUtils.isEmpty(like.optString("likerIcon")) ? ""
							: like.optString("likerIcon");
					likes.add(likeData);
				}
				return likes;
			}
		} catch (IOException e) {
			MyLog.logException(e);
		} catch (JSONException e) {
			MyLog.logException(e);
		}

		return null;
	}

	/**
	 * 获取回复列表，返回null表示失败
	 */
	public static ArrayList<WallUtils$WallReplyData> fetchReplies(String activityId, int offset, int limit, boolean withRoot, Context context) {
		ArrayList<WallUtils$WallReplyData> data = null;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		String uuid = XiaoMiAccount.getInstance(context).getUserId();

		params.add(new BasicNameValuePair("activity_id", activityId));
		params.add(new BasicNameValuePair("count", String.valueOf(limit)));
		params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
		params.add(new BasicNameValuePair("uuid", uuid));
		// withroot is sent only when requested; otherwise the parameter is absent rather than 0.
		if(withRoot)
			params.add(new BasicNameValuePair("withroot", "1"));

        String urlStr = String.format(NetworkEndpoints.REPLY_LIST_URL, uuid);
        try {
			String responseStr = HttpRequestHelper.getWithParamsAndContext(Uri.parse(urlStr), params, context);

			if (TextUtils.isEmpty(responseStr)) {
				return data;
			}
			JSONObject o = new JSONObject(responseStr);

            if (o.has("S") && o.getString("S").equalsIgnoreCase("ok")) {
                // Here R is the reply array itself, whereas in the sync calls R is an object that
                // holds Rs.
                JSONArray jsonArray = o.getJSONArray("R");
                ArrayList<WallUtils$WallReplyData> replies = new ArrayList<WallUtils$WallReplyData>();
                for (int index = 0; index < jsonArray.length(); index++) {
                    JSONObject jo = jsonArray.getJSONObject(index);

                    //带根消息时，含a_id的一项是原消息，存入数据库
                    if(withRoot && jo.has("a_id")){
                        // The root object is wrapped in a one-element array because
                        // bulkInsertFromJson takes a JSONArray.
                        JSONArray s_array = new JSONArray();
                        s_array.put(jo);
                        WifiMessage$Wall.bulkInsertFromJson(s_array, context);
                    }else{
                        WallUtils$WallReplyData reply = new WallUtils$WallReplyData();
                        reply.content = jo.getString("m");
                        reply.replyId = jo.getString("r_id");
                        reply.account = jo.getString("u_id");
                        reply.nickname = jo.getString("n");
                        reply.timestamp = jo.getLong("c_d");
                        reply.avatar = TextUtils.isEmpty(jo.optString("i")) ? "" : jo.optString("i");
                        replies.add(reply);
                    }
                }
                // data is set only on an ok status, so a non-ok reply also yields null; an ok
                // reply with no entries yields an empty list.
                data = replies;
            }
		} catch (MalformedURLException e) {
			MyLog.logException(e);
		} catch (IOException e) {
			MyLog.logException(e);
		} catch (JSONException e) {
			MyLog.logException(e);
		}
		return data;
	}

	/**
	 * 按id从服务器获取墙消息，不写入数据库
	 */
	public static List<WallUtils$WallItemData> fetchItemsByIds(ArrayList<String> activityIds, long endTime, int pageSize, Context context, ArrayList<Integer> totals) {
		List<WallUtils$WallItemData> data = new ArrayList<WallUtils$WallItemData>();
		StringBuilder builder = new StringBuilder();
		int size = activityIds.size();
		for (int i = 0; i < size; i++) {
			String id = activityIds.get(i);
			if (builder.length() > 0) {
				builder.append(",");
			}
			builder.append(id);
		}
		// An empty joined string means no request is made and the empty list is returned.
		if (TextUtils.isEmpty(builder.toString())) {
			return data;
		}
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ids", builder.toString()));
		String uuid = XiaoMiAccount.getInstance(context).getUserId();
		params.add(new BasicNameValuePair("s_timestamp", String.valueOf(0)));
		params.add(new BasicNameValuePair("e_timestamp", String.valueOf(endTime)));
		params.add(new BasicNameValuePair("cnt", String.valueOf(pageSize)));
		params.add(new BasicNameValuePair("uuid", uuid));

        String urlStr = String.format(NetworkEndpoints.WALL_BY_IDS_URL, uuid);

        try {
			String responseStr = HttpRequestHelper.getWithParamsAndContext(Uri.parse(urlStr), params, context);
			JSONObject o = new JSONObject(responseStr);
            if (o.has("S") && o.getString("S").equalsIgnoreCase("ok")) {
                JSONObject result = o.getJSONObject("R");
                // totals gets one entry per successful call and none on failure.
                totals.add(result.optInt("cnt"));
                return parseItems(result.getJSONArray("Rs"), context, true);
            }
		} catch (MalformedURLException e) {
			MyLog.logException(e);
		} catch (IOException e) {
			MyLog.logException(e);
		} catch (JSONException e) {
			MyLog.logException(e);
		}
        return data;
	}

	/**
	 * Turns a server item array into WallItemData in array order. The required keys a_id, type,
	 * c_d, m, u_id and lkSt, and several nested keys, are read with get*, so one malformed item
	 * throws JSONException out of the whole call and no partial list is returned. When
	 * isNeedAdd2DB is true, items whose poster is not in the buddy table are skipped; when it is
	 * false, they are kept with posterId -1. Each attachment found on an item is looked up or
	 * inserted in the attachment table, so the item carries a local attachmentId.
	 */
	public static List<WallUtils$WallItemData> parseItems(JSONArray jsonArray, Context context, boolean isNeedAdd2DB) 
			throws JSONException {
		List<WallUtils$WallItemData> data = new ArrayList<WallUtils$WallItemData>();
		for (int index = 0; index < jsonArray.length(); index++) {
			JSONObject jsonObject = jsonArray.getJSONObject(index);
			WallUtils$WallItemData item = new WallUtils$WallItemData();
			String actId = jsonObject.getString("a_id");
			// d_t is kept as whereFrom, the source label that bindItemView shows through
			// R.string.resource_from.
			String w_f = jsonObject.optString("d_t");
			boolean hasAppMetaData = false;
			// Either key switches both type branches to the app-metadata path, and each branch
			// then reads only its own key: appmetadata for type 1, r_appmetadata for type 2.
			if (jsonObject.has("appmetadata")
					|| jsonObject.has("r_appmetadata")) {
				hasAppMetaData = true;
			}
			int contentType = jsonObject.getInt("type");
			long postTime = jsonObject.getLong("c_d");
			String content = jsonObject.getString("m");
			String poster = jsonObject.getString("u_id");
			// The poster id comes from the local buddy table, looked up by the account's full jid;
			// a result below 1 means the poster is not a stored buddy.
			int posterId = WifiMessage$Buddy.getIdByAccountName(JIDUtils.toXiaomiJid(poster), context);
			int likeStatus = jsonObject.getInt("lkSt");

			if (posterId < 1) {
				posterId = -1;
				if (isNeedAdd2DB) {
					MyLog.debug("get a wall message not posted by my friend");
					continue;
				}
			}
			item.posterUuid = poster;
			item.actId = actId;
			item.whereFrom = w_f;
			item.postTime = postTime;
			if (TextUtils.isEmpty(content)) {
				content = "";
			}
			item.content = content;
			item.posterId = posterId;
			// An lkSt of 1 sets liked; any other value clears it.
			item.liked = likeStatus == 1 ? true : false;

			int forwardCount = jsonObject.optInt("f_c");
			int replyCount = jsonObject.optInt("r_c");
			int likeCount = jsonObject.optInt("lkCnt");

			item.forwardCount = forwardCount;
			item.replyCount = replyCount;
			item.likeCount = likeCount;

			// reInfo supplies preview replies as "nick：msg" strings separated by a full-width
			// colon. Index 0 goes to newerReply and each later index overwrites latestReply, so
			// with three entries latestReply ends up holding the third.
			JSONArray subjoArray = jsonObject.optJSONArray("reInfo");
			if (subjoArray != null) {
				for (int i = 0; i < subjoArray.length(); i++) {
					JSONObject subjo = subjoArray.getJSONObject(i);
					// uuid and msg are required. nick may be absent, which leaves it empty before
					// the colon, except that the signed-in user's nick is replaced by the
					// R.string.wall_first_person text.
					String replyUuid = subjo.getString("uuid");
					String nick = subjo.optString("nick");
					String msg = subjo.getString("msg");
					if (i == 0) {
						// 最新回复
						if (replyUuid.equals(XiaoMiAccount.getInstance(context).getUserId())) {
							nick = context.getString(R.string.wall_first_person);
						}
						item.newerReply = new StringBuilder().append(nick).append("\uff1a").append(msg).toString();
					} else {
						// 上一条回复
						if (replyUuid.equals(XiaoMiAccount.getInstance(context).getUserId())) {
							nick = context.getString(R.string.wall_first_person);
						}
						item.latestReply = new StringBuilder().append(nick).append("\uff1a").append(msg).toString();
					}
				}
			}
			JSONArray subLjoArray = jsonObject.optJSONArray("lkInfo");

			// 点赞头像倒序拼接为 "头像;uuid;头像;uuid..."
			if (subLjoArray != null) {
				// Example: lkInfo [A, B] gives "iconB;uidB;iconA;uidA", and an empty icon is
				// written as "none". The bind methods walk the pairs from the end, so they draw A
				// and then B, which restores server order.
				StringBuilder likeAvatarUrls = new StringBuilder();
				for (int i = subLjoArray.length() - 1; i >= 0; i--) {
					if (likeAvatarUrls.length() > 0) {
						likeAvatarUrls.append(";");
					}
					JSONObject subljo = subLjoArray.getJSONObject(i);
					likeAvatarUrls.append(!TextUtils.isEmpty(subljo.optString("icon")) ? subljo
							.optString("icon") : "none");
					likeAvatarUrls.append(";");
					// uuid is read as an int, so a non-numeric uuid throws and aborts the parse.
					likeAvatarUrls.append(subljo.getInt("uuid"));
				}
				item.likeAvatarUrls = likeAvatarUrls.toString();
			}

			String origMessage = null;
			String origActid = null;
			String replyModifyer = null;

			JSONObject appMetaData = null;
			JSONObject resourceObject = null;
			String r_metadata = null;

			String _resource_id = null;
			long _resource_size = 0;
			int _resource_len = 0;
			String mime_type = null;
			String t2h = null;

			// Only type 1 (the item's own attachment, from the a_* keys or appmetadata) and type 2
			// (the forwarded item's attachment, from the r_a_* keys or r_appmetadata) produce
			// media fields. Other types leave mime_type null, so no attachment is attached.
			switch (contentType) {
			case 1:
				if (!hasAppMetaData) {
					mime_type = jsonObject.optString("a_mm");
					// Without a mime type the a_* resource keys are ignored, and the item is
					// treated as having no attachment.
					if (!TextUtils.isEmpty(mime_type)) {
						_resource_id = jsonObject.optString("a_rs");
						_resource_size = jsonObject.optLong("a_sz");
						_resource_len = jsonObject.optInt("a_ln");
						t2h = jsonObject.optString("a_info");
					}
					// metadata is taken on this path only, so app-metadata items keep
					// item.metadata null, and bindItemView falls through to metaData for them.
					r_metadata = jsonObject.optString("metadata");
				} else {
					appMetaData = jsonObject.optJSONObject("appmetadata");
					if (appMetaData != null) {
						resourceObject = appMetaData.optJSONObject("attachment");
						if (resourceObject != null) {
							mime_type = resourceObject.optString("mime_type");
							_resource_size = resourceObject.optLong("file_size");
							_resource_len = resourceObject.optInt("file_length");
							// url is required here, so an attachment object without it throws and
							// aborts the whole parse. The same url serves as both the first and
							// second parts of t2h, with thumb_url as the third, all packed by
							// Attachment.buildExtensionString.
							String thumbUrl = resourceObject.getString("url");
							String bigUrl = thumbUrl;
							String optimizeUrl = resourceObject.optString("thumb_url");
							t2h = Attachment.buildExtensionString(thumbUrl, bigUrl, optimizeUrl);
							if (!TextUtils.isEmpty(thumbUrl)) {
								thumbUrl = thumbUrl.trim();
								// The resource id is derived from the trimmed url, so the same url
								// maps to the same attachment row in the lookup below.
								_resource_id = ResourceIdUtils.fromUrl(thumbUrl);
							}
						}
					}
				}
				break;
			case 2:
				if (!hasAppMetaData) {
					mime_type = jsonObject.optString("r_a_mm");
					if (!TextUtils.isEmpty(mime_type)) {
						_resource_id = jsonObject.optString("r_a_rs");
						_resource_size = jsonObject.optLong("r_a_sz");
						_resource_len = jsonObject.optInt("r_a_ln");
						t2h = jsonObject.optString("r_a_info");
					}
					// For forwards the r_metadata string ends up both in metadata here and in
					// origMetadata further down.
					r_metadata = jsonObject.optString("r_metadata");
				} else {
					appMetaData = jsonObject.optJSONObject("r_appmetadata");
					if (appMetaData != null) {
						resourceObject = appMetaData.optJSONObject("attachment");
						if (resourceObject != null) {
							mime_type = resourceObject.optString("mime_type");
							_resource_size = resourceObject.optLong("file_size");
							_resource_len = resourceObject.optInt("file_length");
							String thumbUrl = resourceObject.getString("url");
							String bigUrl = thumbUrl;
							String optimizeUrl = resourceObject.optString("thumb_url");
							t2h = Attachment.buildExtensionString(thumbUrl, bigUrl, optimizeUrl);
							if (!TextUtils.isEmpty(thumbUrl)) {
								thumbUrl = thumbUrl.trim();
								_resource_id = ResourceIdUtils.fromUrl(thumbUrl);
							}
						}
					}
				}
				break;
			default:
				break;
			}

			if (!TextUtils.isEmpty(r_metadata)) {
				item.metadata = r_metadata;
			}

			// If hasAppMetaData was set but contentType was not 1 or 2, or the key held no object,
			// appMetaData is null and appMetadata is left unset.
			if (hasAppMetaData && appMetaData != null) {
				item.appMetadata = appMetaData.toString();
			}

			if (!TextUtils.isEmpty(item.appMetadata)) {
				item.metaData = new WallUtils$WallMetaData(item.appMetadata);
			}

			// Attachments are deduplicated by resource id: an existing row is reused, and
			// otherwise a new one is inserted with the mime type, resource id, size, length and
			// t2h. A null resource id skips the lookup and always leads to an insert.
			if (!TextUtils.isEmpty(mime_type)) {
				// insert into database
				long previewAttId = (_resource_id == null ? 0 : WifiMessage.Att.queryIdByResourceId(_resource_id, context));
				if (previewAttId <= 0) {
					Attachment preview = new Attachment(0L, mime_type, _resource_id, _resource_id, null, _resource_size, 2, _resource_len,
							t2h);

					previewAttId = WifiMessage.Att.insertAttachment(preview, context);
				}
				item.attachmentId = previewAttId;
				item.attachment = AttachmentUtils.getAttachment(item.attachmentId, context);
				item.status = STATUS_NORMAL;
			}

			// type 2 为转发，type 3 为原消息已被删除
			if (contentType == 2) {
				// 转发消息
				origMessage = jsonObject.getString("r_m");
				// r_m, r_u_id, r_a_id and r_n are all required for a forward; if any is missing,
				// the parse aborts.
				replyModifyer = jsonObject.getString("r_u_id");
				origActid = jsonObject.getString("r_a_id");
				String origNick = jsonObject.getString("r_n");
				item.origActId = origActid;
				item.origContent = origMessage;
				item.origAccount = replyModifyer;
				item.origNick = origNick;
				String sub_r_metadata = jsonObject.optString("r_metadata");
				if (!TextUtils.isEmpty(sub_r_metadata)) {
					item.origMetadata = sub_r_metadata;
				}
				item.status = STATUS_NORMAL;
			} else if (contentType == 3) {
				// 原消息已经被删除了
				String origModify = jsonObject.getString("r_u_id");
				String origmessageId = jsonObject.getString("r_a_id");
				String origNick = jsonObject.getString("r_n");

				item.origActId = origmessageId;
				item.origAccount = origModify;
				item.origNick = origNick;

				item.status = 4;
			}

			data.add(item);
		}
		return data;
	}

	/**
	 * 从网络获取actId对应的消息，并存入数据库
	 * 
	 * @param activityId
	 * @param context
	 * @return
	 */
	public static List<WallUtils$WallItemData> fetchItemsByActivityIds(String[] activityId, Context context) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < activityId.length; i++) {
			if (builder.length() > 0) {
				builder.append(",");
			}
			builder.append(activityId[i]);
		}

		String urlstr = String.format(NetworkEndpoints.WALL_BY_ACTIVITY_IDS_URL, XiaoMiAccount.getInstance(context).getUserId());

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uuid", XiaoMiAccount.getInstance(context).getUserId()));
		params.add(new BasicNameValuePair("activity_ids", builder.toString()));

        try {
			String responseStr = HttpRequestHelper.getWithParamsAndContext(Uri.parse(urlstr), params, context);
			if (TextUtils.isEmpty(responseStr)) {
				return null;
			}
			JSONObject o = new JSONObject(responseStr);
			if ("ok".equalsIgnoreCase(o.getString("S"))) {
				// The items sit under R.Rs, and the same array goes both to the table insert and
				// to parseItems.
				JSONArray array = o.getJSONObject("R").getJSONArray("Rs");
				// If parseItems fails after this insert, the call returns null while the inserted
				// rows stay in the table.
				WifiMessage$Wall.bulkInsertFromJson(array, context);
				return parseItems(array, context, false);
			}
		} catch (MalformedURLException e) {
			MyLog.logException(e);
		} catch (IOException e) {
			MyLog.logException(e);
		} catch (JSONException e) {
			MyLog.logException(e);
		}

		return null;
	}

	/**
	 * Fills one recycled wall row from the WallItemData stored as the view's plain tag, using the
	 * ViewHolder stored under the R.layout.wall_list_item key. Holder fields are used under their
	 * existing names: replyCountText carries the item's own text, quoteText the forwarded text,
	 * contentText the time or send state, and commentCountText and likeCountText the reply
	 * previews. lastRefreshTimestamp picks the colour of the time line, po is passed on to
	 * AudioPlayCallback, and isCan decides whether each image request receives the image loader.
	 */
	public static void bindItemView(View view, Context context, boolean showComments,
			View.OnClickListener contentClickedListener, View.OnClickListener originalContentClickedListener,
			View.OnClickListener forwardClickedListener, View.OnClickListener typeIconClickedListener,
			View.OnClickListener commentClickedListener, TransferListener listener, boolean isFormat, HandlerObserver observer,
			com.loopj.android.image.PendingImageLoader imageLoader, boolean isCan, long lastRefreshTimestamp, WallDeferredBinder binder, int po) {

        WallListActivity.ViewHolder holder = (WallListActivity.ViewHolder)view.getTag(R.layout.wall_list_item);

		// Every optional region is hidden first, because the code below only makes regions
		// visible; without this, a recycled row would keep the previous item's media, quote and
		// like avatars.
		resetViewHolder(holder);
		
		WallUtils$WallItemData item = (WallUtils$WallItemData) view.getTag();

		holder.nameText.setText(!TextUtils.isEmpty(item.whereFrom)
				? context.getString(R.string.resource_from, item.whereFrom) : "");

		final long posterId = item.posterId;
		final String posterAccount = WifiMessage$Buddy.getAccountNameById((int) posterId, context);
		BuddyEntry posterInfoEntry = BuddyCache.getById(posterId, context);
		// The signed-in user's own buddy row gives myId, which separates the user's own rows from
		// those of other posters.
		BuddyEntry myInfoEntry = BuddyCache.getByAccount(XiaoMiAccount.getInstance(context).getBareJid(), context);
		long myId = myInfoEntry.rowId;

		holder.avatar.setImageLoader(imageLoader);

		// Placeholder avatar: the girl picture when the poster's gender is known and female,
		// otherwise the boy picture. The same id is reused as the loading image for like avatars.
		int drawable = R.drawable.ic_contact_list_picture_boy;
        if(posterInfoEntry != null && !TextUtils.isEmpty(posterInfoEntry.gender) && posterInfoEntry.isFemale())
            drawable = R.drawable.ic_contact_list_picture_girl; 
        // For another buddy's post, their thumbnail is loaded when a photo url exists and image
        // loading is on. Otherwise a customer-service account gets its own avatar by node, and
        // anyone else gets the placeholder. A posterId of 0 or one equal to myId takes the
        // own-post branch instead.
        if (posterId != 0 && posterId != myId) {

            String wallUrl = PhotoNameUtil.getThumbnailUrl(WifiMessage$Buddy.getPhotoUrlById(posterId, context));
            if (!TextUtils.isEmpty(wallUrl) && !CommonUtils.isImageLoadingDisabled()) {
                holder.avatar.setImageUrl(wallUrl,
                        new com.loopj.android.image.BitmapImage(((BitmapDrawable) context.getResources().getDrawable(drawable)).getBitmap()),
                        (isCan ? imageLoader : null), new com.loopj.android.image.RoundedCornerProcessor());
            } else if(MiliaoCustomerService.isCustomerService(posterAccount)){ //米聊官方账号检查
                String localJid = JIDUtils.getNode(posterAccount);
                MiliaoCustomerService.setAvatar(holder.avatar, localJid);
            }
            else {
                holder.avatar.setImageDrawable(context.getResources().getDrawable(drawable));
            }
            holder.nameCard.setName(WifiMessage$Buddy.getDisplayNameById(posterId, context));
            holder.nameCard.setNameTextColor(context.getResources().getColor(R.color.black));
            holder.nameCard.setNameTextSize(1, 15.0F);
            if(posterInfoEntry != null)
                holder.nameCard.setVerified(posterInfoEntry.verifiedType , false);
        } else {

			// Own posts show the user's own photo and the R.string.me label; this branch makes no
			// customer-service check.
			String avatar = PhotoNameUtil.getThumbnailUrl(WifiMessage$Buddy.getPhotoUrlById(myId, context));
			if (!TextUtils.isEmpty(avatar) && !CommonUtils.isImageLoadingDisabled()) {
                holder.avatar.setImageUrl(avatar,
                        new com.loopj.android.image.BitmapImage(((BitmapDrawable) context.getResources().getDrawable(drawable)).getBitmap()),
                        (isCan ? imageLoader : null), new com.loopj.android.image.RoundedCornerProcessor());
			} else {
				holder.avatar.setImageDrawable(context.getResources().getDrawable(drawable));
			}

            holder.nameCard.setName(context.getResources().getString(R.string.me));
            holder.nameCard.setNameTextColor(context.getResources().getColor(R.color.black));
            holder.nameCard.setNameTextSize(1, 15.0F);
            if(posterInfoEntry != null)
                holder.nameCard.setVerified(posterInfoEntry.verifiedType , false);
		}
		holder.avatar.setOnClickListener(new NameCardClickListener(context, posterAccount));

		String timeStr = XMDateUtils.getRelativeTime(context, item.postTime + ChannelApplication.serverOffset);
		// Status decides the state line: 3 shows the failed text and STATUS_SENDING the sending
		// text. Anything else shows the relative time, in class_F when postTime is newer than
		// lastRefreshTimestamp and in class_E otherwise.
		if (item.status == 3) {
            holder.contentText.setTextColor(context.getResources().getColor(R.color.fail_color));
            holder.contentText.setText(R.string.wall_send_failed);
        } else if (item.status == STATUS_SENDING) {
            holder.contentText.setTextColor(context.getResources().getColor(R.color.unsent_color));
            holder.contentText.setText(R.string.wall_sending);
		}  else {
			if (item.postTime > lastRefreshTimestamp) {
                holder.contentText.setTextColor(context.getResources().getColor(R.color.class_F));
			} else {
                holder.contentText.setTextColor(context.getResources().getColor(R.color.class_E));
			}
            holder.contentText.setText(timeStr);
		}
		// reply_cs stays "" when content is empty, and replyCountText then stays hidden from the
		// reset.
		CharSequence reply_cs = "";
		if (!TextUtils.isEmpty(item.content)) {
            holder.replyCountText.setVisibility(View.VISIBLE);
			reply_cs = toSmileyTextWithColor(item.content, isFormat, holder.replyCountText.getTextSize(), context, R.color.class_B);
            holder.replyCountText.setMovementMethod(LinkMovementMethod.getInstance());
            // setMovementMethod makes the TextView focusable, so focus is turned back off
            // afterwards.
            holder.replyCountText.setFocusable(false);
            if (contentClickedListener != null) {
                holder.replyCountText.setOnClickListener(contentClickedListener);
			}
		}

		String original;
		CharSequence cq = "";
		// A non-empty origActId marks a forward. The quote area is shown, and later the quote
		// text, rather than the item's own text, receives the topic link and app link.
		if (!TextUtils.isEmpty(item.origActId)) {

            holder.footerArea.setVisibility(View.VISIBLE);

			if (item.status == 4) {
                holder.quoteText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_warning, 0, 0, 0);
                holder.quoteText.setText(R.string.wall_ori_deleted);
				original = "";
			} else {
				// Quote header in the form " @nick<account>：": origNick n1 with origAccount 42
				// gives " @n1<42>：". The third argument is always empty, and the original content
				// is appended as its own smiley span.
				original = String.format(" @%1$s<%2$s>\uff1a%3$s", item.origNick, item.origAccount, "");
				SpannableStringBuilder originalMessageSpan = new SpannableStringBuilder();
				originalMessageSpan.append(SmileyParser.getInstance().toSmileySpannable(context, original, holder.quoteText.getTextSize(), true, false, true));
                holder.quoteText.setCompoundDrawables(null, null, null, null);
				if (!TextUtils.isEmpty(item.origContent)) {
					originalMessageSpan.append(SmileyParser.getInstance().toSmileySpannable(context, item.origContent, holder.quoteText.getTextSize(), true,
							false, true));
				}
				cq = MiLiaoPatterns.addLinksWithColor(context, originalMessageSpan, isFormat ? 63 : 1, isFormat , R.color.class_B);
			}
            holder.quoteText.setMovementMethod(LinkMovementMethod.getInstance());
            holder.quoteText.setFocusable(false);
            // The quote uses the same contentClickedListener as the item's own text.
            holder.quoteText.setOnClickListener(contentClickedListener);
		}

		// For status 4 only the item's own text is set: the quote keeps the deleted notice, and no
		// attachment, topic link or app link is drawn.
		if (item.status == 4) {
            holder.replyCountText.setText(reply_cs);
		} else {
			// attachmentContent starts with the quote text for forwards and with the item's own
			// text otherwise. At most one link is then appended: a topic link from metadata, or
			// else an app link from metaData.
			SpannableStringBuilder attachmentContent = new SpannableStringBuilder();

			if (!TextUtils.isEmpty(item.origActId)) {
				attachmentContent.append(cq);
			} else {
				attachmentContent.append(reply_cs);
			}

			if (!TextUtils.isEmpty(item.metadata)) {
				try {
					JSONObject jo = new JSONObject(item.metadata);
					// Only a create_topic object with both topic_id and poi adds the link. Missing
					// keys throw and are logged, and attachmentContent is left without the link.
					// The poi itself is shown in quoteTimeText.
					if (jo.has("create_topic")) {
						Topic tpoic = new Topic();
						JSONObject subjo = jo.getJSONObject("create_topic");
						tpoic.topicId = subjo.getString("topic_id");
						tpoic.poi = subjo.getString("poi");
						// The link label is the R.string.go_and_take_a_look text in square
						// brackets, appended after the content.
						SpannableString spannableString = new SpannableString("[" + context.getString(R.string.go_and_take_a_look) + "]");
                        holder.quoteTimeText.setText(tpoic.poi);
                        holder.quoteTimeText.setVisibility(View.VISIBLE);
						attachmentContent.append(spannableString);
					}
				} catch (JSONException e) {
					MyLog.logException(e);
				}
			} else if (item.metaData != null) {
                // An own post with an app resource relabels nameText with that resource, replacing
                // the where-from label set at the top.
                if(TextUtils.isEmpty(item.origActId) && !TextUtils.isEmpty(item.metaData.resource)){
                    holder.nameText.setText(context.getString(R.string.resource_from, item.metaData.resource));
                }

                // A target hint takes precedence over the verb button. Spans are attached only
                // when isFormat is set, so unformatted rows show the label as plain text. A verb
                // of "none", in any letter case and with any surrounding spaces, adds no button.
                if(item.metaData.target != null && !TextUtils.isEmpty(item.metaData.target.hint)){
                    SpannableString spannableString = new SpannableString(item.metaData.target.hint);
                    if(isFormat){
                        spannableString.setSpan(new WallIntentSpan(context, item), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    attachmentContent.append(spannableString);
                }else if (!TextUtils.isEmpty(item.metaData.verb)
                        && !"none".equalsIgnoreCase(item.metaData.verb.trim())) {
                    SpannableString spannableString = new SpannableString(item.metaData.button.text);
                    if(isFormat){
                        spannableString.setSpan(new WallOpenAppSpan(item, context),
                                0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    attachmentContent.append(spannableString);
                }
			}
            // setTextSafely is used because the mixed spans can make setText throw index errors;
            // it then retries with plain text.
            if(!TextUtils.isEmpty(item.origActId)){
                setTextSafely(holder.quoteText, attachmentContent);
                setTextSafely(holder.replyCountText, reply_cs);
            }else{
                setTextSafely(holder.replyCountText, attachmentContent);
            }

			if (item.attachment != null) {
				int content_type = MediaTypes.getMediaType(item.attachment.url);
				// redirect is -1 when the metadata had no attachment object, and 0 when the object
				// lacked redir (the optInt default). So both an explicit redir 0 and a missing
				// redir turn needRedirect off.
				if (item.metaData != null && item.metaData.attachment.redirect == 0) {
					item.attachment.needRedirect = false;
				}
				// Media placement depends on whether the item is a forward. An own post uses
				// bottomSpace for images and divider for audio, while a forward uses selectionArea
				// and topSpace. The audio views must be WallAudioPlayLayout instances because
				// bindAudioAttachment casts them, and other media types draw nothing.
				if (TextUtils.isEmpty(item.origActId)) {
					if (MediaTypeChecker.isImage(content_type)) {
                        holder.bottomSpace.setVisibility(View.VISIBLE);

						bindImageAttachment(item.attachment, holder.bottomSpace, listener, context, isCan, false, binder, item.actId);
					} else if (MediaTypeChecker.isAudio(content_type)) {
                        holder.divider.setVisibility(View.VISIBLE);

                        bindAudioAttachment(item.attachment, holder.divider, context, observer, po);
					}
				} else {
					if (MediaTypeChecker.isImage(content_type)) {
                        holder.selectionArea.setVisibility(View.VISIBLE);

						bindImageAttachment(item.attachment, holder.selectionArea, listener, context, isCan, false, binder, item.actId);
					} else if (MediaTypeChecker.isAudio(content_type)) {
                        holder.topSpace.setVisibility(View.VISIBLE);

                        bindAudioAttachment(item.attachment, holder.topSpace, context, observer, po);
					}
				}
			}
		}

		// The footer with like and reply data is drawn only for statuses 0, 2 and 4; sending and
		// failed rows get no footer.
		if ((item.status == WallUtils.STATUS_NORMAL || item.status == 2 || item.status == 4)) {
			if (item.likeCount > 0 || item.replyCount > 0) {
                holder.timeText.setVisibility(View.VISIBLE);
			}

			// 点赞头像
			if (item.likeCount > 0 && !TextUtils.isEmpty(item.likeAvatarUrls)) {
				// Pairs are read from the end of the "icon;uuid" list: with six parts, i visits 4,
				// 2 and 0, while j counts drawn avatars so that at most MAX_LIKE_AVATARS appear.
				// An odd part count draws no avatars.
				String[] splits = item.likeAvatarUrls.split(";");
				int avatarWidth = context.getResources().getDimensionPixelSize(R.dimen.wall_like_avatar_width);
				if (splits.length % 2 == 0) {
                    holder.imageRow.setVisibility(View.VISIBLE);
					for (int i = splits.length - 2, j = 1; i >= 0; i -= 2, j++) {
						if (j <= MAX_LIKE_AVATARS) { // 最多显示7个
							SmartImageView splitContent = new SmartImageView(context);
							splitContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(avatarWidth, avatarWidth);
							params.setMargins(10, 0, 0, 0);
							splitContent.setLayoutParams(params);
                            holder.actionRow.addView(splitContent);
							splitContent.setImageLoader(imageLoader);
							// An empty icon, or image loading turned off, shows the boy picture
							// rather than the gender placeholder.
							if (!TextUtils.isEmpty(splits[i]) && !CommonUtils.isImageLoadingDisabled()) {
								splitContent.setImageUrl(
										PhotoNameUtil.getThumbnailUrl(splits[i]),
										new com.loopj.android.image.BitmapImage(((BitmapDrawable) context.getResources().getDrawable(drawable))
												.getBitmap()), (isCan ? imageLoader : null),
										new com.loopj.android.image.RoundedCornerProcessor());
							} else {
								splitContent.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_contact_list_picture_boy));
							}
							if (!splits[i + 1].contains("h")) {
								String xiaomiJid = JIDUtils.toXiaomiJid(splits[i + 1]);
								splitContent.setOnClickListener(new WallLikerNameCardClickListener(context, xiaomiJid));
							}
						} else {
							break;
						}
					}
				}
			}

			// With both previews, commentCountText shows latestReply and likeCountText shows
			// newerReply; with only newerReply, that preview goes to commentCountText alone.
			if (item.replyCount > 0) {
                holder.attachmentArea.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(item.newerReply) && !TextUtils.isEmpty(item.latestReply)){
                    holder.commentCountText.setVisibility(View.VISIBLE);
                    holder.likeCountText.setVisibility(View.VISIBLE);
                    holder.commentCountText.setText(toSmileyTextWithColor(item.latestReply, isFormat,
                            holder.commentCountText.getTextSize(), context, R.color.class_C));
                    holder.likeCountText.setText(toSmileyTextWithColor(item.newerReply, isFormat,
                            holder.likeCountText.getTextSize(), context, R.color.class_C));
                } else if(!TextUtils.isEmpty(item.newerReply)) {
                    holder.commentCountText.setVisibility(View.VISIBLE);
                    holder.commentCountText.setText(toSmileyTextWithColor(item.newerReply, isFormat,
                            holder.commentCountText.getTextSize(), context, R.color.class_C));
                }
			}
            holder.likeButton.setVisibility(View.VISIBLE);
            // The like and comment counts show as text only when positive; a zero leaves the
            // button label blank.
            holder.likeButton.setText(item.likeCount > 0 ? String.valueOf(item.likeCount) : "");
            holder.likeButton.setOnClickListener(new WallLikeClickListener(context, item, myId, commentClickedListener));
			// Enabled is set on both paths so that a recycled button does not keep the previous
			// item's state.
			if (item.liked) {
                holder.likeButton.setEnabled(false);
			} else {
                holder.likeButton.setEnabled(true);
			}
            holder.commentButton.setVisibility(View.VISIBLE);
            holder.commentButton.setText(item.replyCount > 0 ? String.valueOf(item.replyCount) : "");
            holder.commentButton.setOnClickListener(forwardClickedListener);
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setOnClickListener(typeIconClickedListener);
		}
	}

    /**
     * Sets spanned text. If laying out the spans throws an index exception, it retries with the
     * plain string, which loses links and smileys but keeps the words.
     */
    private static void setTextSafely(TextView textView, CharSequence content){
        try{
            textView.setText(content);
        }catch(ArrayIndexOutOfBoundsException e){
            textView.setText(content.toString());
        }catch(IndexOutOfBoundsException e){
            textView.setText(content.toString());
        }
    }
	
	/**
	 * attView must be a WallAudioPlayLayout. The attachment is bound with an AudioPlayCallback
	 * holding the view, the attachment, the list position po and the observer, and is then shown.
	 */
	private static void bindAudioAttachment(final Attachment attachment, View attView, Context context,
			HandlerObserver observer, int po) {

        WallAudioPlayLayout view = (WallAudioPlayLayout)attView;
		view.bindAttachment(attachment, observer, new AudioPlayCallback(context, view, attachment, po , observer));
		view.showAttachment(attachment);
	}

	/**
	 * Sizes and fills the thumbnail inside attView, for list rows or, with isDetail, for the
	 * detail screen. It first tries the shared XMTabActivity.imageCache, then starts an async
	 * load, or downloads the thumbnail when no local file exists. The frame is set long for
	 * portrait still images and short otherwise, and actId is stored on the ImageView and passed
	 * to the load tasks.
	 */
	public static void bindImageAttachment(final Attachment attachment, View attView, TransferListener listener,
			Context context, boolean isCan, boolean isDetail, WallDeferredBinder binder, String actId) {
		// The listener and background are cleared because attView may be a recycled view still
		// wired to another attachment.
		attView.setOnClickListener(null);
		attView.setBackgroundDrawable(null);

		int heightShort;
		if (isDetail) {
			heightShort = context.getResources().getDimensionPixelSize(R.dimen.wall_detail_thumbnail_display_height_short);
		} else {
			heightShort = context.getResources().getDimensionPixelSize(R.dimen.wall_thumbnail_display_height_short);
		}
		int heightLong;
		if (isDetail) {
			heightLong = context.getResources().getDimensionPixelSize(R.dimen.wall_detail_thumbnail_display_height_long);
		} else {
			heightLong = context.getResources().getDimensionPixelSize(R.dimen.wall_thumbnail_display_height_long);
		}

		View thumbnailBg = attView.findViewById(R.id.wall_image_thumbnail_bg);
		ImageView thumbnailImage = (ImageView) attView.findViewById(R.id.wall_image_thumbnail);
		thumbnailImage.setTag(actId);
        ImageView gifView = (ImageView) attView.findViewById(R.id.gif_play_btn);
        TextView gifSize = (TextView) attView.findViewById(R.id.wall_gif_size);
        gifSize.setVisibility(View.GONE);
        gifView.setVisibility(View.GONE);
		// The frame starts at the short height, and detail mode also fixes its width. The final
		// height is applied again at the end, once the cached image is known.
		ViewGroup.LayoutParams params = thumbnailBg.getLayoutParams();
		params.height = heightShort;
		if (isDetail) {
			params.width = context.getResources().getDimensionPixelSize(R.dimen.wall_detail_thumbnail_display_width);
		}
		thumbnailBg.setLayoutParams(params);

		// With image loading disabled the method stops after sizing, leaving attView without a
		// click listener or a path tag.
		if (CommonUtils.isImageLoadingDisabled()) {
			return;
		}

        try {
			/** 
			 * 取小图路径
			 */
			String path = AttachmentUtils.getThumbnailPath(attachment.thumbnail);
			if (!TextUtils.isEmpty(path)){
				path = AttachmentUtils.getThumbnailPath(CommonUtils.convertResourceId(attachment.thumbnail));
			}
			boolean isGif = false;
			// A media type of 17 sets isGif, which keeps the short frame, uses the GIF placeholder
			// and shows the play badge.
			if (MediaTypes.getMediaType(attachment.url) == 17){
				isGif = true;
			}
			thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			if (isGif) {
				thumbnailImage.setImageDrawable(context.getResources().getDrawable(R.drawable.dialogue_richmedia_icon_gif));
			}else{
				thumbnailImage.setImageDrawable(context.getResources().getDrawable(R.drawable.default_bg_icon_150));
			}

			// Any work the binder still has queued for this ImageView is dropped before a new load
			// is chosen.
			if (binder != null) {
				/** 延迟绑定图片 */
				binder.removePending(thumbnailImage);
			}

			// A zero width takes the cache-or-load path, keyed by title or by path when title is
			// null, without checking for a local file; any other width first requires the local
			// thumbnail file.
			if (attachment.width == 0) {

				Bitmap image = null;
				if (XMTabActivity.imageCache != null) {
					// The memory cache is optional: when XMTabActivity.imageCache is null, every
					// image goes to a load task.
					image = XMTabActivity.imageCache.getBitmap(attachment.title != null ? attachment.title : path);
				}

				if (image != null) {
					// Portrait still images (width below height) get heightLong; landscape, square
					// and GIF images get heightShort.
					if ((!isGif) && image.getWidth() < image.getHeight()) {
						params.height = heightLong;
					} else {
						params.height = heightShort;
					}
					thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					thumbnailImage.setImageBitmap(image);
					if (isGif) {
						gifView.setVisibility(View.VISIBLE);
					}
				} else {
					// On a cache miss, WallImageLoadTask receives the key, "false" and actId, plus
					// params and both heights.
					AsyncTaskUtils.executeTask(new WallImageLoadTask(isGif, params, heightShort, heightLong, thumbnailImage, isCan, gifView, binder),
							new String[] { (attachment.title != null ? attachment.title : path), String.valueOf(false), actId });
				}
			} else {
				if (!TextUtils.isEmpty(path) && new File(path).isFile()) {

					// isMemony is true for a GIF that has a title; such an image is then loaded by
					// title instead of by file path and shows no size label.
					boolean isMemony = isGif && !TextUtils.isEmpty(attachment.title);
					Bitmap image = null;
					if(XMTabActivity.imageCache != null){
						image = XMTabActivity.imageCache.getBitmap(isMemony ? attachment.title : path);
					}
					
					if (image != null) {
						if ((!isGif) && image.getWidth() < image.getHeight()) {
							params.height = heightLong;
						} else {
							params.height = heightShort;
						}

						thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
						thumbnailImage.setImageBitmap(image);
						if (isGif) {
							gifView.setVisibility(View.VISIBLE);
							if (!isMemony) {
								// Size label in thousands of bytes by integer division: a size of
								// 153600 shows "153K".
								long total = attachment.size / 1000;
								gifSize.setText(Math.round(total) + "K");
								gifSize.setVisibility(View.VISIBLE);
							}
						}
					} else {

						// The second task argument is "true" when loading from the file path and
						// "false" when loading by the title key.
						AsyncTaskUtils.executeTask(new ImageLoadTask(isGif , params ,  heightShort , heightLong , thumbnailImage , isCan , gifView ,
								isMemony, gifSize, attachment, binder), new String[]{(isMemony ? attachment.title : path) , String.valueOf(!isMemony) , actId});
					}
				} else if (CommonUtils.isNetworkAvailable(context) && attachment.width != 3 && attachment.width != 0) {
					AttachmentUtils.downloadThumbnail(context, THUMB_SIZE, attachment, path,
							listener);

				}
			}
            // The path tag and click listener are set on every branch past the disabled check. The
            // params are applied again because the cached-image branches may have changed the
            // height.
            attView.setTag(path);
            attView.setOnClickListener(new AttachmentClickListener(attachment, context));
            thumbnailBg.setLayoutParams(params);
		} catch (OutOfMemoryError e) {
			MyLog.logException(e);
		}
	}

	/**
	 * Hides every region that bindItemView can turn on and removes the like avatar views from
	 * actionRow. bindItemView calls this first, so any new optional region added there needs a
	 * matching line here.
	 */
	public static void resetViewHolder(WallListActivity.ViewHolder holder) {
        holder.replyCountText.setVisibility(View.GONE);
        holder.footerArea.setVisibility(View.GONE);
        holder.quoteTimeText.setVisibility(View.GONE);
        holder.quoteSourceText.setVisibility(View.GONE);
        holder.bottomSpace.setVisibility(View.GONE);
        holder.divider.setVisibility(View.GONE);
        holder.selectionArea.setVisibility(View.GONE);
        holder.topSpace.setVisibility(View.GONE);
        holder.imageRow.setVisibility(View.GONE);
        holder.actionRow.removeAllViews();

        holder.timeText.setVisibility(View.GONE);
        holder.attachmentArea.setVisibility(View.GONE);
        holder.commentCountText.setVisibility(View.GONE);
        holder.likeCountText.setVisibility(View.GONE);
        holder.likeButton.setVisibility(View.GONE);
        holder.commentButton.setVisibility(View.GONE);
        holder.typeIcon.setVisibility(View.GONE);
	}
	
	/**
	 * Detail-screen version of the like avatar strip. It clears like_avatars and hides
	 * like_avatar_area_ll. Then, for statuses 0, 2 and 4 with likes, it draws up to
	 * MAX_LIKE_AVATARS avatars from likeAvatarUrls in the same pair order as bindItemView.
	 * drawable is a resource id used both as the loading image and as the fallback.
	 */
	public static void bindLikeAvatars(WallUtils$WallItemData item, View rootView, int drawable, com.loopj.android.image.PendingImageLoader imageLoader, boolean isCan, Context context) {
		// 点赞头像
		LinearLayout likeAreaLayout = (LinearLayout) rootView.findViewById(R.id.like_avatar_area_ll);
		LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.like_avatars);
		layout.removeAllViews();
		likeAreaLayout.setVisibility(View.GONE);

		if ((item.status == WallUtils.STATUS_NORMAL || item.status == 2 || item.status == 4)) {
			if (item.likeCount > 0 && !TextUtils.isEmpty(item.likeAvatarUrls)) {
				String[] splits = item.likeAvatarUrls.split(";");
				int avatarWidth = context.getResources().getDimensionPixelSize(R.dimen.wall_like_avatar_width);
				// An odd number of parts leaves the area hidden.
				if (splits.length % 2 == 0) {
					likeAreaLayout.setVisibility(View.VISIBLE);
					for (int i = splits.length - 2, j = 1; i >= 0; i -= 2, j++) {
						if (j <= MAX_LIKE_AVATARS) { // 最多显示7个
							SmartImageView splitContent = new SmartImageView(context);
							splitContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(avatarWidth, avatarWidth);
							params.setMargins(10, 0, 0, 0);
							splitContent.setLayoutParams(params);
							layout.addView(splitContent);

							splitContent.setImageLoader(imageLoader);
							if (!TextUtils.isEmpty(splits[i]) && !CommonUtils.isImageLoadingDisabled()) {
								splitContent.setImageUrl(
										PhotoNameUtil.getThumbnailUrl(splits[i]),
										Integer.valueOf(drawable), (isCan ? imageLoader : null),
										new com.loopj.android.image.RoundedCornerProcessor());
							} else {
								splitContent.setImageResource(drawable);
							}
							if (!splits[i + 1].contains("h")) {
								String xiaomiJid = JIDUtils.toXiaomiJid(splits[i + 1]);
								splitContent.setOnClickListener(new LikeAvatarsNameCardClickListener(context, xiaomiJid));
							}
						} else {
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Appends the topic link or app link to the text already shown in quotePlaceTV (forwards) or
	 * contentPlaceTV (own posts) and writes the result back, so those views must hold their final
	 * text before this call. The topic's poi goes to ori_topic_address or topic_address, and app
	 * metadata may also relabel placeTV with its resource.
	 */
	public static void bindTopicAddress(WallUtils$WallItemData item, View rootView, TextView placeTV, TextView quotePlaceTV, TextView contentPlaceTV,
			Context context, boolean isFormat) {
		rootView.findViewById(R.id.topic_address).setVisibility(View.GONE);
		// ori_topic_address may be absent from the layout and is hidden only when present.
		if (rootView.findViewById(R.id.ori_topic_address) != null) {
			rootView.findViewById(R.id.ori_topic_address).setVisibility(View.GONE);
		}

		SpannableStringBuilder attachmentContent = new SpannableStringBuilder();
		TextView tv = null;
		if (!TextUtils.isEmpty(item.origActId)) {
			tv = (TextView) rootView.findViewById(R.id.ori_topic_address);
			attachmentContent.append(quotePlaceTV.getText());
		} else {
			tv = (TextView) rootView.findViewById(R.id.topic_address);
			attachmentContent.append(contentPlaceTV.getText());
		}

		if (!TextUtils.isEmpty(item.metadata)) {
			try {
				JSONObject jo = new JSONObject(item.metadata);
				if (jo.has("create_topic")) {
					Topic tpoic = new Topic();
					JSONObject subjo = jo.getJSONObject("create_topic");
					tpoic.topicId = subjo.getString("topic_id");
					tpoic.poi = subjo.getString("poi");

					SpannableString spannableString = new SpannableString("[" + context.getString(R.string.go_and_take_a_look) + "]");
					tv.setText(tpoic.poi);
						
					tv.setVisibility(View.VISIBLE);
					attachmentContent.append(spannableString);
				}
			} catch (JSONException e) {
				MyLog.logException(e);
			}
		} else if (item.metaData != null) {

            if(TextUtils.isEmpty(item.origActId) && !TextUtils.isEmpty(item.metaData.resource)){
                placeTV.setText(context.getString(R.string.resource_from, item.metaData.resource));
            }

            // Unlike the topic branch, this branch skips app links for status 4 items.
            if(item.status != 4){
                if(item.metaData.target != null && !TextUtils.isEmpty(item.metaData.target.hint)){
                    SpannableString spannableString = new SpannableString(item.metaData.target.hint);
                    if(isFormat){
                        spannableString.setSpan(new TopicAddressWallIntentSpan(context, item), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    attachmentContent.append(spannableString);
                }else if (!TextUtils.isEmpty(item.metaData.verb)
                        && !"none".equalsIgnoreCase(item.metaData.verb.trim())) {
                    SpannableString spannableString = new SpannableString(item.metaData.button.text);
                    if(isFormat){
                        spannableString.setSpan(new TopicAddressWallOpenAppSpan(item, context),
                                0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    attachmentContent.append(spannableString);
                }
            }

		}
				
		if (!TextUtils.isEmpty(item.origActId)) {
			setTextSafely(quotePlaceTV, attachmentContent);
		} else {
			setTextSafely(contentPlaceTV, attachmentContent);
		}
	}

	/**
	 * Posts a new wall message and then updates the pending local row rowId. On success the row
	 * gets post_time, act_id, where_from and status 2; otherwise it gets only status 3. Returns
	 * whether the server accepted the post, which requires an ok S and a non-empty Id.
	 */
	public static boolean postWall(Context context, String message, long rowId, NetworkTaskInfo taskInfo, double latitude,
			double longtiude, long clientKey, String toUuid) {

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		String uuid = XiaoMiAccount.getInstance(context).getUserId();
		params.add(new BasicNameValuePair("message", message));
		// Attachment details come from taskInfo fields as named here: protocol as the mime, host
		// as the resource, timeoutMillis as the size, retryCount as the length when positive, and
		// extra as the info when non-empty.
		if (taskInfo != null) {
			params.add(new BasicNameValuePair("attachment_mime", taskInfo.protocol));
			params.add(new BasicNameValuePair("attachment_resource", taskInfo.host));

			params.add(new BasicNameValuePair("attachment_size", String.valueOf(taskInfo.timeoutMillis)));
			if (taskInfo.retryCount > 0) {
				params.add(new BasicNameValuePair("attachment_len", String.valueOf(taskInfo.retryCount)));
			}
			if (!TextUtils.isEmpty(taskInfo.extra)) {
				params.add(new BasicNameValuePair("attachment_info", taskInfo.extra));
			}
		}
		// Location is sent only when both values are above 0; a zero or negative latitude or
		// longitude omits both.
		if (latitude > 0 && longtiude > 0) {
			params.add(new BasicNameValuePair("lat", String.valueOf(latitude)));
			params.add(new BasicNameValuePair("lon", String.valueOf(longtiude)));
		}

		params.add(new BasicNameValuePair("client_key", String.valueOf(clientKey)));
		params.add(new BasicNameValuePair("uuid", uuid));
		params.add(new BasicNameValuePair("resource", TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL));
		params.add(new BasicNameValuePair("odd_res", XiaoMiAccount.getInstance(context).getDeviceId()));
		params.add(new BasicNameValuePair("toUuid", toUuid));

		String urlStr = String.format(NetworkEndpoints.WALL_POST_URL, uuid);
		ContentValues values = new ContentValues();
		boolean isPost = false;
        try {
			String reponseStr = HttpRequestHelper.postWithApiHosts(context, urlStr, params);
			if (!TextUtils.isEmpty(reponseStr)) {
				JSONObject o = new JSONObject(reponseStr);
				if (o.getString("S").equalsIgnoreCase("ok")) {
					JSONObject result = o.getJSONObject("R");
					// A missing Ts or Id throws JSONException, which leaves isPost false and marks
					// the row failed.
					long createTime = result.getLong("Ts");
					String activityId = result.getString("Id");
					if (!TextUtils.isEmpty(activityId)){
						values.put("post_time", createTime);
						values.put("act_id", activityId);
						isPost = true;
						//发表成功后, 取服务返回的来源
                        values.put("where_from", result.optString("res"));
					}
				}
			}
		} catch (IOException e) {
			MyLog.error("error while posting wall", e);
		} catch (JSONException e) {
			MyLog.error("error to parse the JSON string", e);
		}
		
		// The row is updated on both outcomes, so a failed post is left with status 3 rather than
		// the sending state.
		if(isPost){
			values.put("status", 2);
		}else{
			values.put("status", 3);
		}

        context.getContentResolver().update(WallProvider.CONTENT_URI, values, "_id=?", new String[] { String.valueOf(rowId) });
		
		return isPost;
	}

	/**
	 * Deletes on the server first and removes the local rows with that act_id only after an ok
	 * status; on any failure the local copy stays and false is returned.
	 */
	public static boolean deleteWall(String activityId, Context context) {
		boolean deleted = false;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		String uuid = XiaoMiAccount.getInstance(context).getUserId();
		params.add(new BasicNameValuePair("activity_id", activityId));
		params.add(new BasicNameValuePair("uuid", uuid));

        String urlStr = String.format(NetworkEndpoints.WALL_DELETE_URL, uuid);
        try {
			String reponseStr = HttpRequestHelper.postWithApiHosts(context, urlStr, params);
			if (!TextUtils.isEmpty(reponseStr)) {
				JSONObject o = new JSONObject(reponseStr);
				if ("ok".equalsIgnoreCase(o.getString("S"))) {
					deleted = true;
					context.getContentResolver().delete(WallProvider.CONTENT_URI, "act_id= ?", new String[] { activityId });
				}
			}
		} catch (IOException e) {
			MyLog.logException(e);
		} catch (JSONException e) {
			MyLog.logException(e);
		}
		return deleted;
	}
	
	/**
	 * Deletes one reply under its root item on the server only; no local table is changed, and
	 * true means an ok S.
	 */
	public static boolean deleteReply(String rootActicityId, String replyId, Context context) {
		boolean deleted = false;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		String uuid = XiaoMiAccount.getInstance(context).getUserId();
		params.add(new BasicNameValuePair("root_activity_id", rootActicityId));
		params.add(new BasicNameValuePair("reply_id", replyId));
		params.add(new BasicNameValuePair("uuid", uuid));

        String urlStr = String.format(NetworkEndpoints.REPLY_DELETE_URL, uuid);
        try {
			String reponseStr = HttpRequestHelper.postWithApiHosts(context, urlStr, params);
			if (!TextUtils.isEmpty(reponseStr)) {
				JSONObject o = new JSONObject(reponseStr);
				if ("ok".equalsIgnoreCase(o.getString("S"))) {
					deleted = true;
				}
			}
		} catch (IOException e) {
			MyLog.logException(e);
		} catch (JSONException e) {
			MyLog.logException(e);
		}
		return deleted;
	}
	
	/**
	 * Forwards actId with a comment, sending with_reply 0 when isReplyOnly is set and 1 otherwise.
	 * It then updates the local row rowId and, when given, the in-memory item, so both hold the
	 * same status.
	 */
	public static boolean forwardWall(String actId, String message, boolean isReplyOnly, long rowId, long clientKey, String toUuid, 
			Context context, WallUtils$WallItemData item) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		String uuid = XiaoMiAccount.getInstance(context).getUserId();
		params.add(new BasicNameValuePair("uuid", uuid));
		params.add(new BasicNameValuePair("forward_activity_id", actId));
		params.add(new BasicNameValuePair("message", message));
		params.add(new BasicNameValuePair("resource", TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL));
		params.add(new BasicNameValuePair("odd_res", XiaoMiAccount.getInstance(context).getDeviceId()));

		params.add(new BasicNameValuePair("with_reply", isReplyOnly ? "0" : "1"));
		params.add(new BasicNameValuePair("client_key", String.valueOf(clientKey)));
		params.add(new BasicNameValuePair("toUuid", toUuid));

		String urlStr = String.format(NetworkEndpoints.WALL_FORWARD_URL, uuid);
		ContentValues values = new ContentValues();
		boolean isPost = false;
        try {
			String reponseStr = HttpRequestHelper.postWithApiHosts(context, urlStr, params);
			if (!TextUtils.isEmpty(reponseStr)) {
				JSONObject o = new JSONObject(reponseStr);
				if ("ok".equalsIgnoreCase(o.getString("S"))) {
					JSONObject result = o.getJSONObject("R");
					long createTime = result.getLong("Ts");
					String activityId = result.getString("Id");
					if (!TextUtils.isEmpty(activityId)){
						values.put("post_time", createTime);
						if(!TextUtils.isEmpty(activityId))
						values.put("act_id", activityId);
						isPost = true;
						//发表成功后, 取服务返回的来源
                        values.put("where_from", result.optString("res"));
                        // item gets the same server id and time that are written to the row.
                        if(item != null){
                            item.actId = activityId;
                            item.postTime = createTime;
                        }
					}
				}
			}
		} catch (IOException e) {
			MyLog.logException(e);
		} catch (JSONException e) {
			MyLog.logException(e);
		}

		// Status precedence: if the local table shows the forwarded original as revoked, status 4
		// is set whatever the server answered; otherwise the status is 2 on success and 3 on
		// failure. On failure only the status is written.
		if(WifiMessage$Wall.hasRevokedOriginal(context, actId)){
			if(item != null) 
				item.status = 4;
			values.put("status", 4);
		}else if (isPost) {
			if(item != null)
				item.status = 2;
			values.put("status", 2);
		} else {
			if(item != null)
				item.status = 3;
			values.put("status", 3);
		}

        context.getContentResolver().update(WallProvider.CONTENT_URI, values, "_id=?", new String[] { String.valueOf(rowId) });
		return isPost;
	}

	/**
	 * Posts a reply under activityId. Returns {replyId, timestamp string} from R.Id and R.Ts on an
	 * ok S, or null on an empty body, a non-ok status, a missing key or an IO error.
	 */
	public static String[] postReply(String activityId, String reply, String toUuid, Context context) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		String uuid = XiaoMiAccount.getInstance(context).getUserId();
		params.add(new BasicNameValuePair("uuid", uuid));
		params.add(new BasicNameValuePair("reply_activity_id", activityId));
		params.add(new BasicNameValuePair("message", reply));
		params.add(new BasicNameValuePair("resource", TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL));
		params.add(new BasicNameValuePair("toUuid", toUuid));
		long current = System.currentTimeMillis();
		// client_key is the send time in milliseconds, whereas postWall and forwardWall take it
		// from the caller.
		params.add(new BasicNameValuePair("client_key", String.valueOf(current)));

		String urlStr = String.format(NetworkEndpoints.REPLY_POST_URL, uuid);
		try {
			String reponseStr = HttpRequestHelper.postWithApiHosts(context, urlStr, params);
			if (!TextUtils.isEmpty(reponseStr)) {
				JSONObject o = new JSONObject(reponseStr);
				if ("ok".equalsIgnoreCase(o.getString("S"))) {
					String replyActId = o.getJSONObject("R").getString("Id");
					long replyTs = o.getJSONObject("R").getLong("Ts");
					return new String[] {replyActId, String.valueOf(replyTs)};
				}
			}
		} catch (IOException e) {
			MyLog.logException(e);
		} catch (JSONException e) {
			MyLog.logException(e);
		}

		return null;
	}

	/**
	 * 清理本地缓存的墙消息
	 */
	private static void clearWallCache(Context context) {
		// The condition matches every row with a post_time below Long.MAX_VALUE, and the count of
		// deleted rows is logged.
		MyLog.info("\u6e05\u7406\u4e86" + context.getContentResolver()
				.delete(WallProvider.CONTENT_URI, "post_time< ?", new String[] { String.valueOf(Long.MAX_VALUE) })
				+ "\u6761\u65e7\u6570\u636e");
	}
}
