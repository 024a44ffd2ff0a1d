/*
 * Shared constants and helpers for social-network bindings: type codes and tables that map a type
 * to its icon, small icon, title string, enabled state and error code, all filled once in the
 * static initializer, plus a singleton that is passed to the bind and flag tasks. fetchSnsContacts
 * requests a user's contacts on one network and parses the JSON reply; isSnsBound checks whether
 * an entry has any external-id setting for a type.
 */
package com.xiaomi.channel.common.sns;

import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.data.ExternalIdMap;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SnsUtils {
	public static final String TYPE_SINA_WEIBO = "SINA_WEIBO";
	public static final String TYPE_SINA_WEIBO_MIBA = "SINA_WEIBO_MIBA";
	public static final String TYPE_QQ = "OPEN_QQ";
	public static final String TYPE_RENREN = "RE";
	public static final String TYPE_KAIXIN = "K0";
	public static final String TYPE_FACEBOOK = "FB";
	public static final String TYPE_TWITTER = "TW";

	public static final String SNS_TYPE = "SNS_TYPE";

	public static final HashMap<String, Integer> iconIds = new HashMap<String, Integer>();
	public static final HashMap<String, Integer> smallIconIds;
	public static final HashMap<String, Integer> titleIds;
	/**
	 * TYPE_TWITTER and TYPE_KAIXIN have no entry here, so lookups for them return null.
	 */
	public static final HashMap<String, Boolean> enabledMap;
	protected final static Map<String, Integer> errorCodes;

	/**
	 * Declared before the static block, so it is created before the tables are filled; the
	 * constructor touches none of them.
	 */
	protected final static SnsUtils INSTANCE = new SnsUtils();

	static {
		iconIds.put(TYPE_SINA_WEIBO, DrawableResources.ic_sns_weibo);
		iconIds.put(TYPE_SINA_WEIBO_MIBA, DrawableResources.ic_sns_weibo);
		iconIds.put(TYPE_RENREN, DrawableResources.ic_sns_renren);
		iconIds.put(TYPE_FACEBOOK, DrawableResources.ic_sns_facebook);
		iconIds.put(TYPE_TWITTER, DrawableResources.ic_sns_twitter);
		iconIds.put(TYPE_KAIXIN, DrawableResources.ic_sns_kaixin);
		iconIds.put(TYPE_QQ, DrawableResources.ic_sns_qq);

		smallIconIds = new HashMap<String, Integer>();
		smallIconIds.put(TYPE_SINA_WEIBO, DrawableResources.ic_sns_weibo_small);
		smallIconIds.put(TYPE_SINA_WEIBO_MIBA, DrawableResources.ic_sns_weibo_small);
		smallIconIds.put(TYPE_RENREN, DrawableResources.ic_sns_renren_small);
		smallIconIds.put(TYPE_FACEBOOK, DrawableResources.ic_sns_facebook_small);
		smallIconIds.put(TYPE_TWITTER, DrawableResources.ic_sns_twitter_small);
		smallIconIds.put(TYPE_KAIXIN, DrawableResources.ic_sns_kaixin_small);
		smallIconIds.put(TYPE_QQ, DrawableResources.ic_sns_qq_small);

		titleIds = new HashMap<String, Integer>();
		titleIds.put(TYPE_SINA_WEIBO, ResourceIds.sns_name_weibo);
		titleIds.put(TYPE_SINA_WEIBO_MIBA, ResourceIds.sns_name_weibo);
		titleIds.put(TYPE_RENREN, ResourceIds.sns_name_renren);
		titleIds.put(TYPE_FACEBOOK, ResourceIds.sns_name_facebook);
		titleIds.put(TYPE_TWITTER, ResourceIds.sns_name_twitter);
		titleIds.put(TYPE_KAIXIN, ResourceIds.sns_name_kaixin);
		titleIds.put(TYPE_QQ, ResourceIds.sns_name_qq);

		enabledMap = new HashMap<String, Boolean>();
		enabledMap.put(TYPE_SINA_WEIBO, true);
		enabledMap.put(TYPE_SINA_WEIBO_MIBA, true);
		enabledMap.put(TYPE_RENREN, true);
		enabledMap.put(TYPE_FACEBOOK, true);
		enabledMap.put(TYPE_QQ, true);

		// TYPE_QQ, TYPE_KAIXIN and TYPE_SINA_WEIBO_MIBA have no error code entry.
		errorCodes = new HashMap<String, Integer>();
		errorCodes.put(TYPE_RENREN, 13);
		errorCodes.put(TYPE_FACEBOOK, 14);
		errorCodes.put(TYPE_FACEBOOK, 15);
		errorCodes.put(TYPE_TWITTER, 16);
		errorCodes.put(TYPE_SINA_WEIBO, 17);
	}

	private SnsUtils() {
	}

	public static SnsUtils getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns null for an empty body, an IO error or JSON that can't be parsed; a reply whose
	 * "result" isn't "ok" gives a response with null contacts plus the server's code and
	 * description; otherwise contacts holds one SnsBinding per list item.
	 */
	public static SnsContactsResponse fetchSnsContacts(String uuid, String snsType) {
		SnsContactsResponse result = new SnsContactsResponse();
		// Both names point to one object; only response is set to null on failure, and result is
		// never read again.
		SnsContactsResponse response = result;
		String responseBody = "";

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uuid", String.valueOf(uuid)));
		params.add(new BasicNameValuePair("sns_type", snsType));

		// The uuid fills the URL placeholder and is also sent as a parameter.
		String url = String.format(NetworkEndpoints.socialContactsUrl, uuid);

		try {
			responseBody = HttpRequestHelper.getWithParams(Uri.parse(url), params);

			if (!TextUtils.isEmpty(responseBody)) {
				JSONObject obj = new JSONObject(responseBody);

				String resultStr = obj.getString("result");
				String reason = obj.optString("description");
				// code defaults to 0 when absent, the same as the response's initial value.
				int code = obj.optInt("code", 0);

				if ("ok".equalsIgnoreCase(resultStr)) {
					JSONObject data = obj.getJSONObject("data");
					JSONArray array = data.getJSONArray("list");

					ArrayList<SnsBinding> contacts = new ArrayList<SnsBinding>();
					int size = array.length();
					for (int i = 0; i < size; i++) {
						JSONObject item = array.getJSONObject(i);
						contacts.add(new SnsBinding(item));
					}

					// Sized to the list length, so toArray fills this exact array, e.g. 3 items
					// give a 3-slot array.
					response.contacts = new SnsBinding[size];
					contacts.toArray(response.contacts);
				} else {
					response.description = reason;
					response.code = code;
					// Null contacts marks a refusal by the server, distinct from the empty array
					// left when the list is empty.
					response.contacts = null;
				}
			} else {
				response = null;
			}
		} catch (IOException e) {
			MyLog.d("RetriveSnsContactsTask");
			MyLog.error(url, e);
			response = null;
		} catch (JSONException e) {
			MyLog.d("RetriveSnsContactsTask HTTP Response: " + responseBody);
			MyLog.error(url, e);
			response = null;
		}

		return response;
	}

	/**
	 * False when the entry has no external-id map or no setting for snsType.
	 */
	public static boolean isSnsBound(BuddyEntry entry, String snsType) {
		boolean result = false;

		ExternalIdMap externalIds = entry.getExternalIdSettings();
		if (externalIds != null) {
			result = externalIds.hasSettings(snsType);
		}

		return result;
	}

	/**
	 * Delegates to the other overload with the detail's wrapped entry.
	 */
	public static boolean isSnsBound(BuddyEntryDetail entryDetail, String snsType) {
		return isSnsBound(entryDetail.entry, snsType);
	}
}
