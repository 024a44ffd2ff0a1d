/*
 * Holds one open app's metadata as public string fields, built either from the current row of a
 * database cursor or from a server JSON object. fromJson merges the incoming version with the
 * stored entry for the same app id, encoding an available upgrade as "new_old", which isUpgraded
 * later decodes. Instances order by numeric sort order, then by creation time, with empty values
 * counting as -1.
 */
package com.xiaomi.channel.openApp;

import android.database.Cursor;
import android.text.TextUtils;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.providers.WifiMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app model
 */
@SuppressWarnings("serial")
public class OpenAppInfo implements Comparable {

	public static final String TYPE_FULL = "full";
	public static final String TYPE_INCR = "incr";

	public String appId;
	public String appName;
	public String appDesc;

	@Deprecated
	public String webAppUrl;
	public String icon;
	public String requireInput;
	public String platform;
	public String status;
	@Deprecated
	public String version;
	public String creatorId;
	public String size;
	public String developerUrl;
	public String catId;
	public String price;
	public String developer;
	public String company;
	public String createTime;
	public String context;
	public String locale;
	public String sortOrder;
	public String extraInfo;

	public String appVersion;
	public String downloadUrl;
	public String packageType;
	
	/**
	 * The no-argument constructor is reachable only from the factories, so every outside instance
	 * starts from an app id.
	 */
	private OpenAppInfo() {

	}

	public OpenAppInfo(String appId) {
		this.appId = appId;
	}

	/**
	 * Reads the cursor's current row, so the caller must position it first; column names differ
	 * from the JSON keys, for example creatorID and sort_order instead of creator_id and order. A
	 * null cursor yields null.
	 */
	public static OpenAppInfo fromCursor(Cursor cursor) {
		OpenAppInfo info = null;
		if (cursor == null) {
			return info;
		} else {
			info = new OpenAppInfo();
			info.appId = cursor.getString(cursor
					.getColumnIndex("app_id"));
			info.appName = cursor.getString(cursor
					.getColumnIndex("appName"));
			info.appDesc = cursor.getString(cursor
					.getColumnIndex("appDesc"));
			info.webAppUrl = cursor.getString(cursor
					.getColumnIndex("webAppUrl"));

			info.icon = cursor
					.getString(cursor.getColumnIndex("icon"));
			info.requireInput = cursor.getString(cursor
					.getColumnIndex("requireInput"));

			info.platform = cursor.getString(cursor
					.getColumnIndex("platform"));
			info.status = cursor.getString(cursor
					.getColumnIndex("status"));
			info.version = cursor.getString(cursor
					.getColumnIndex("version"));
			info.creatorId = cursor.getString(cursor
					.getColumnIndex("creatorID"));
			info.size = cursor.getString(cursor
					.getColumnIndex("size"));

			info.developerUrl = cursor.getString(cursor
					.getColumnIndex("developerUrl"));
			info.catId = cursor
					.getString(cursor.getColumnIndex("catID"));
			info.price = cursor
					.getString(cursor.getColumnIndex("price"));
			info.developer = cursor.getString(cursor
					.getColumnIndex("developer"));

			info.company = cursor
					.getString(cursor.getColumnIndex("company"));
			info.createTime = cursor.getString(cursor
					.getColumnIndex("createTime"));

			info.context = cursor
					.getString(cursor.getColumnIndex("context"));
			info.locale = cursor
					.getString(cursor.getColumnIndex("locale"));

			info.sortOrder = cursor.getString(cursor
					.getColumnIndex("sort_order")); 
			
			// 版本， 下载地址和包含类型
			info.appVersion = cursor.getString(cursor
					.getColumnIndex("app_version"));

			info.downloadUrl = cursor.getString(cursor
					.getColumnIndex("download_url"));

			info.packageType = cursor.getString(cursor
					.getColumnIndex("package_type"));

		}

		return info;
	}

	/**
	 * Optional keys that are missing become empty strings through optString.
	 */
	public static OpenAppInfo fromJson(JSONObject json) {
		
		OpenAppInfo info = null;
		if (json == null) {
			return info;
		}
		info = new OpenAppInfo();

		try {
			// The stored entry is looked up before any field is set; a missing app_id throws here,
			// which is caught below and makes the method return null.
			OpenAppInfo oldOpenAppInfo = WifiMessage.OpenAppList.getOpenAppInfo(
					AppGlobals.getApplication(), json.getString("app_id"));
			
			info.appId = json.getString("app_id");
			info.appName = json.optString("app_name");
			info.appDesc = json.optString("app_desc");
			info.webAppUrl = json.optString("web_app_url");
			info.icon = json.optString("icon");
			info.requireInput = json.optString("require_input");
			info.platform = json.optString("platform");
			info.status = json.optString("status");
			info.version = json.optString("version");
			info.creatorId = json.optString("creator_id");

			info.size = json.optString("size");
			info.developerUrl = json.optString("developer_url");
			info.catId = json.optString("cat_id");
			info.price = json.optString("price");

			info.developer = json.optString("developer");
			info.company = json.optString("company");
			info.createTime = json.optString("create_time");

			info.context = json.optString("context");
			info.locale = json.optString("locale");

			// The server's order key feeds sortOrder, which compareOrder parses as a long.
			info.sortOrder = json.optString("order");
			
			// 下载地址和包含类型
			info.downloadUrl = json.optString("download_url");
			info.packageType = json.optString("package_type");
			
			// 如果在支持列表中有对应的自己，就需要补充一下
			if (oldOpenAppInfo != null
					&& !TextUtils.isEmpty(json.optString("app_version"))) {
				// appVersion is set only when a stored entry exists and the JSON carries
				// app_version, otherwise it stays null. The plain new version is kept when there
				// is nothing numeric to compare or the stored version is not older; only the
				// stored part before "_" counts: stored "3", new "5" gives "5_3", while stored
				// "5_3", new "5" gives "5".
				if (TextUtils.isEmpty(oldOpenAppInfo.appVersion)
						|| !TextUtils.isDigitsOnly(json.optString("app_version"))
						|| !TextUtils.isDigitsOnly(oldOpenAppInfo.appVersion.split("_")[0])
						|| Integer.valueOf(oldOpenAppInfo.appVersion.split("_")[0]).intValue()
						>= Integer.valueOf(json.optString("app_version")).intValue()) {
					info.appVersion = json.optString("app_version");
				} else {
					info.appVersion = json.optString("app_version") + "_"
							+ oldOpenAppInfo.appVersion.split("_")[0];
				}
				
			}

			
		} catch (JSONException e) {
			MyLog.error("json error json = " + json, e);
			info = null;
		}
		return info;
	}

	/**
	 * Empty sort orders count as -1 and so come before any non-negative order; for example "2"
	 * against "" gives 1. Equal orders fall back to createTime compared the same way.
	 */
	public int compareOrder(OpenAppInfo another) {
		long thisSortOrder = -1;
		if (!TextUtils.isEmpty(this.sortOrder)) {
			thisSortOrder = Long.parseLong(this.sortOrder);
		}

		long anotherSortOrder = -1;
		if (!TextUtils.isEmpty(another.sortOrder)) {
			anotherSortOrder = Long.parseLong(another.sortOrder);
		}

		int result = thisSortOrder < anotherSortOrder ? -1 : (thisSortOrder == anotherSortOrder ? 0 : 1);
		if (result == 0) {
			long thisCreateTime = -1;
			if (!TextUtils.isEmpty(this.createTime)) {
				thisCreateTime = Long.parseLong(this.createTime);
			}

			long anotherCreateTime = -1;
			if (!TextUtils.isEmpty(another.createTime)) {
				anotherCreateTime = Long.parseLong(another.createTime);
			}

			result = thisCreateTime < anotherCreateTime ? -1 : (thisCreateTime == anotherCreateTime ? 0 : 1);
		}
		
		return result;

	}
	
	// appVersion为"新版本_旧版本"且新版本较大时返回true
	public boolean isUpgraded() {
		// For example "5_3" returns true, while "3_3" or a value without "_" returns false; parts
		// past the second are ignored after logging.
		if (!TextUtils.isEmpty(appVersion) && appVersion.contains("_")) {
			String [] subStrings = appVersion.split("_");
			if ((subStrings.length) > 2) {
				MyLog.info("there must be error!!!");
			}
			
			if (Integer.valueOf(subStrings[0]).intValue()
					> Integer.valueOf(subStrings[1]).intValue()) {
				return true;
			}
			
			return false;
		}
		
		return false;
	}

	/**
	 * Raw Comparable, so passing anything but an OpenAppInfo fails the cast.
	 */
	@Override
	public int compareTo(Object another) {
		return compareOrder((OpenAppInfo) another);
	}

}
