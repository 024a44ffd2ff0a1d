/*
 * Runs the location-service HTTP calls for the signed-in account and turns their JSON replies into
 * result objects: users near a point, users in a district, the account's visibility flag, the city
 * and district lists, and profile details for a batch of users. Each call builds name-value pairs
 * headed by the account id and sends them through HttpRequestHelper. Most calls accept a reply
 * only when its "result" field equals "ok", ignoring case. Caught failures are logged and reported
 * through a null or false value paired with a message. loadPeopleDetails fills
 * NearbyListActivity.Data in batches under a lock on that object, and moves its offset forward
 * only after a reply has been read.
 */
package com.xiaomi.channel.lbs;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.c.LocationCallback;
import com.xiaomi.channel.common.c.LocationFinder;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.AstrologyUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.sync.WallManager;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel_mface.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.google.gson.Gson;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class LbsUtils {
	
	public static NearbyGeoPoint lastLocation = null;
	

	public static final int HOURS_PER_DAY = 24;
	
	
	/**
	 * Uses the timespan saved in preferences. The three-argument overload does the work.
	 */
	public static Pair<ArrayList<NearbyUserInfo>, String> getNearbyPeople(NearbyGeoPoint location, int mSex){
		return getNearbyPeople(location, mSex, MLPreferenceUtils.getTimespan());
	}
	
	/**
	 * The first value of the pair is a list of users that carry only jid and distance. It is null
	 * unless the reply's result is ok, and an ok reply with an empty list gives an empty, non-null
	 * list. The second value is the reply's "description", or "" if there was no reply or parsing
	 * failed before that field was read. For example, mSex 0 sends no sex filter and mTimespan 0
	 * sends no timespan.
	 */
	public static Pair<ArrayList<NearbyUserInfo>, String> getNearbyPeople(NearbyGeoPoint location, int mSex, long mTimespan){
		ArrayList<NearbyUserInfo> results = new ArrayList<NearbyUserInfo>();
		ArrayList<NearbyUserInfo> ret = null;
		String msg = "";
		
		final CommonApplication context = AppGlobals.getApplication();
		String uuid = XiaoMiAccount.getInstance(context).getUuid();
		String url = String.format(NetworkEndpoints.lbsUsersUrlV32, uuid);
		
		List<NameValuePair> kvs = new ArrayList<NameValuePair>();
		kvs.add(new BasicNameValuePair("uuid", uuid));
		kvs.add(new BasicNameValuePair("latitude", String.valueOf(location.latitude)));
		kvs.add(new BasicNameValuePair("longitude", String.valueOf(location.longitude)));
		// Sends tower information from WallManager along with the coordinates.
		kvs.add(new BasicNameValuePair("towers", WallManager.getInstance().buildLocationInfo()));
		if (mTimespan > 0) kvs.add(new BasicNameValuePair("timespan", String.valueOf(mTimespan)));
		if (mSex == 3 || mSex == 4) kvs.add(new BasicNameValuePair("sex", sexCode(mSex)));
		
		try {
			String resp = HttpRequestHelper.getWithParamsAndContext(Uri.parse(url), kvs, AppGlobals.getApplication());
			
			if (TextUtils.isEmpty(resp)) {
				MyLog.d("load nearby people returns null!");
			} else {
				JSONObject jObject = new JSONObject(resp);
				// The description is read before the result check, so a reply that is not ok still
				// returns its message. A JSONException thrown later keeps this message too.
				msg = jObject.optString("description", "");
				if (jObject.getString("result").equalsIgnoreCase("ok")) {
					final JSONObject data = jObject.getJSONObject("data");
					final JSONArray jUsers = data.getJSONArray("list");
					for (int i = 0; i < jUsers.length(); i++) {
						final JSONObject jUser = jUsers.getJSONObject(i);
						NearbyUserInfo ui = new NearbyUserInfo();
						ui.jid = jUser.getString("id");
						ui.distance = jUser.getInt("distance");
						results.add(ui);
					}
					// The list is published only after every entry has parsed, so one malformed
					// entry leaves ret null and the parsed entries are dropped.
					ret = results;
				}
			}
		} catch (MalformedURLException e) {
			MyLog.e(e);
		} catch (IOException e) {
			MyLog.e(e);
		} catch (JSONException e) {
			MyLog.e(e);
		}
		
		return new Pair<ArrayList<NearbyUserInfo>, String>(ret, msg);
	}

	// 4 is female, 3 is male, anything else is unspecified
	private static String sexCode(int sex) {
		// Both shown callers pass only 3 or 4 here, so they never reach the "U" branch.
		return sex == 4 ? "F" : sex == 3 ? "M" : "U";
	}
	
	public static Pair<NearbyPoiResult, String> getWander(long districtId, int mSex){
		return getWander(districtId, mSex, MLPreferenceUtils.getTimespan());
	}
	
	/**
	 * Lists the users in a district. It follows the same rules as getNearbyPeople for the
	 * timespan, the sex filter, the message and a null result. Each user id is added to data.keys
	 * and mapped in data.userMap, with only jid filled in.
	 */
	public static Pair<NearbyPoiResult, String> getWander(long districtId, int mSex, long mTimespan){
		NearbyPoiResult results = new NearbyPoiResult();
		// The district id is stored in the radius field of the result.
		results.radius = districtId;
		NearbyPoiResult ret = null;
		String msg = "";
		
		final CommonApplication context = AppGlobals.getApplication();
		String uuid = XiaoMiAccount.getInstance(context).getUuid();
		String url = String.format(NetworkEndpoints.lbsWanderUrl, uuid);
		
		List<NameValuePair> kvs = new ArrayList<NameValuePair>();
		kvs.add(new BasicNameValuePair("uuid", uuid));
		kvs.add(new BasicNameValuePair("districtId", String.valueOf(districtId)));
		if (mTimespan > 0) kvs.add(new BasicNameValuePair("timespan", String.valueOf(mTimespan)));
		if (mSex == 3 || mSex == 4) kvs.add(new BasicNameValuePair("sex", sexCode(mSex)));
		
		try {
			String resp = HttpRequestHelper.getWithParamsAndContext(Uri.parse(url), kvs, context);
			
			if (TextUtils.isEmpty(resp)) {
				MyLog.d("load nearby people returns null!");
			} else {
				JSONObject jObject = new JSONObject(resp);
				msg = jObject.optString("description", "");
				if (jObject.getString("result").equalsIgnoreCase("ok")) {
					JSONObject data = jObject.getJSONObject("data");
					// The district field receives the reply's "icon" string, or "" if the reply
					// has none.
					results.district = data.optString("icon", "");
					final JSONArray jUsers = data.getJSONArray("users");
					for (int i = 0; i < jUsers.length(); i++) {
						final JSONObject jUser = jUsers.getJSONObject(i);
						NearbyUserInfo ui = new NearbyUserInfo();
						ui.jid = jUser.getString("id");
						results.data.keys.add(ui.jid);
						results.data.userMap.put(ui.jid, ui);
					}
					ret = results;
				}
			}
		} catch (MalformedURLException e) {
			MyLog.e("LbsUtils.getWander ", e);
		} catch (IOException e) {
			MyLog.e("LbsUtils.getWander ", e);
		} catch (JSONException e) {
			MyLog.e("LbsUtils.getWander ", e);
		}
		
		return new Pair<NearbyPoiResult, String>(ret, msg);
	}
	
	/**
	 * Shows nothing itself. It makes a new LocationFinder on each call, clears its responded flag,
	 * sets a timeout of 5 * 1000 and asks it to deliver a location to callback.
	 */
	public static void showDialog(Activity context,LocationCallback callback){
		LocationFinder finder = new LocationFinder(context);
		finder.setResponded(false);
		finder.setTimeout(5 * 1000);
		finder.requestLocation(callback);
	}
			
	/**
	 * The first value is null whenever the flag could not be read, so callers must tell null apart
	 * from false. The second value is "", the server's description, or a localized network or
	 * unknown-error message. For example, {"result":"ok","data":{"v":0}} gives (false, "").
	 */
	public static Pair<Boolean, String> getVisibility() {
		Boolean ret = null;
		String msg = "";
		
		final CommonApplication context = AppGlobals.getApplication();
		String uuid = XiaoMiAccount.getInstance(context).getUuid();
		String url = String.format(NetworkEndpoints.lbsVisibilityUrl, uuid);
		
		List<NameValuePair> kvs = new ArrayList<NameValuePair>();
		kvs.add(new BasicNameValuePair("uuid", uuid));
		
		try {
			String resp = HttpRequestHelper.getWithParamsAndContext(Uri.parse(url), kvs, context);
			
			if (TextUtils.isEmpty(resp)) {
				msg = context.getString(R.string.err_code_network_msg);
			} else {
				JSONObject jObject = new JSONObject(resp);
				if (jObject.getString("result").equalsIgnoreCase("ok")) {
					final JSONObject data = jObject.getJSONObject("data");
					// Because the default is 1, an ok reply without "v" counts as visible.
					ret = data.optInt("v", 1) != 0;
				} else {
					msg = jObject.getString("description");
				}
			}
		} catch (MalformedURLException e) {
			MyLog.e("LbsUtils.getVisibility ", e);
			msg = context.getString(R.string.err_code_unknown_msg);
		} catch (IOException e) {
			MyLog.e("LbsUtils.getVisibility ", e);
			msg = context.getString(R.string.err_code_network_msg);
		} catch (JSONException e) {
			MyLog.e("LbsUtils.getVisibility ", e);
			msg = context.getString(R.string.err_code_unknown_msg);
		}
		
		return new Pair<Boolean, String>(ret, msg);
	}

	/**
	 * Unlike getVisibility, the first value is never null. It is true only for an ok reply, and
	 * false comes with the server's description or a localized error message.
	 */
	public static Pair<Boolean, String> setVisibility(boolean visibility) {
		Boolean ret = false;
		String msg = "";
		
		final CommonApplication context = AppGlobals.getApplication();
		String uuid = XiaoMiAccount.getInstance(context).getUuid();
		String url = String.format(NetworkEndpoints.lbsVisibilitySetUrl, uuid);
		
		List<NameValuePair> kvs = new ArrayList<NameValuePair>();
		kvs.add(new BasicNameValuePair("uuid", uuid));
		kvs.add(new BasicNameValuePair("visibility", visibility ? "1" : "0"));
		
		try {
			// Sends a POST through postWithApiHosts, where the other calls in this class send a
			// GET.
			String resp = HttpRequestHelper.postWithApiHosts(context, url, kvs);
			
			if (TextUtils.isEmpty(resp)) {
				msg = context.getString(R.string.err_code_network_msg);
			} else {
				final JSONObject jObject = new JSONObject(resp);
				if (jObject.getString("result").equalsIgnoreCase("ok")) {
					ret = true;
				} else {
					msg = jObject.getString("description");
				}
			}
		} catch (MalformedURLException e) {
			MyLog.e("LbsUtils.getVisibility ", e);
			msg = context.getString(R.string.err_code_unknown_msg);
		} catch (IOException e) {
			MyLog.e("LbsUtils.getVisibility ", e);
			msg = context.getString(R.string.err_code_network_msg);
		} catch (JSONException e) {
			MyLog.e("LbsUtils.getVisibility ", e);
			msg = context.getString(R.string.err_code_unknown_msg);
		}
		
		return new Pair<Boolean, String>(ret, msg);
	}
	
	/**
	 * errorMessage starts as the unknown-error text and is cleared only on success, so a non-null
	 * pois with an empty errorMessage means success. Catching Throwable turns any failure into a
	 * null list, including the NullPointerException from a null cityId. The id comes from
	 * XiaoMiJID rather than XiaoMiAccount.
	 */
	public static PoiListGotten getPoiList(Context context, Long cityId) {
		final PoiListGotten result = new PoiListGotten();
		result.errorMessage = context.getResources().getString(R.string.err_code_unknown_msg);
		result.pois = null;
		try {
			final String uuid = XiaoMiJID.getInstance(context).getUserId();
			final String url = String.format(NetworkEndpoints.lbsDistrictsUrl, uuid);
			
			final List<NameValuePair> kvs = new ArrayList<NameValuePair>();
			kvs.add(new BasicNameValuePair("uuid", uuid));
			kvs.add(new BasicNameValuePair("cityId", cityId.toString()));

			String resp = HttpRequestHelper.getWithParamsAndContext(Uri.parse(url), kvs, context);
			if (!TextUtils.isEmpty(resp)) {
				final JSONObject jObject = new JSONObject(resp);
				if (jObject.getString("result").equalsIgnoreCase("ok")) {
					final JSONArray jPois =  jObject.getJSONObject("data").getJSONArray("list");
					
					final ArrayList<POI> pois = new ArrayList<POI>();
					for (int i = 0; i < jPois.length(); ++ i) {
						final JSONObject jPoi = jPois.getJSONObject(i);
						final POI poi = new POI();
						poi.id = jPoi.getInt("id");
						poi.name = jPoi.getString("name");
						// A missing "s" gives a score of 0.
						poi.score = jPoi.optInt("s", 0);
						pois.add(poi);
					}
					
					// pois is assigned only after the whole array has parsed, so a bad entry
					// leaves it null.
					result.pois = pois;
					result.errorMessage = "";
				} else {
					result.errorMessage = jObject.getString("description");
				}
			} else {
				result.errorMessage = context.getResources().getString(R.string.err_code_network_msg);
			}
		} catch (IOException e) {
			MyLog.e("LbsUtils.getPoiList ", e);
			result.errorMessage = context.getResources().getString(R.string.err_code_network_msg);
			result.pois = null;
		} catch (JSONException e) {
			MyLog.e("LbsUtils.getPoiList ", e);
			result.errorMessage = context.getResources().getString(R.string.err_code_unknown_msg);
			result.pois = null;
		} catch (Throwable e) {
			MyLog.e("LbsUtils.getPoiList ", e);
			result.errorMessage = context.getResources().getString(R.string.err_code_unknown_msg);
			result.pois = null;
		}
		return result;
	}
	
	/**
	 * Follows the same pattern as getPoiList. On success cities is non-null and errorMessage is
	 * "". Otherwise cities is null and errorMessage holds the server description or a localized
	 * message.
	 */
	public static CitiesGotten getCities(Context context) {
		final CitiesGotten result = new CitiesGotten();
		result.errorMessage = context.getResources().getString(R.string.err_code_unknown_msg);
		result.cities = null;
		try {
			final String uuid = XiaoMiJID.getInstance(context).getUserId();
			final String url = String.format(NetworkEndpoints.lbsCitiesUrl, uuid);
			
			final List<NameValuePair> kvs = new ArrayList<NameValuePair>();
			kvs.add(new BasicNameValuePair("uuid", uuid.toString()));

			String resp = HttpRequestHelper.getWithParamsAndContext(Uri.parse(url), kvs, context);
			if (!TextUtils.isEmpty(resp)) {
				final JSONObject jObject = new JSONObject(resp);
				if (jObject.getString("result").equalsIgnoreCase("ok")) {
					final JSONArray jPois =  jObject.getJSONObject("data").getJSONArray("list");
					
					final ArrayList<City> cities = new ArrayList<City>();
					for (int i = 0; i < jPois.length(); ++ i) {
						final JSONObject jPoi = jPois.getJSONObject(i);
						final City city = new City();
						city.id = jPoi.getInt("id");
						city.name = jPoi.getString("name");
						cities.add(city);
					}
					
					result.cities = cities;
					result.errorMessage = "";
				} else {
					result.errorMessage = jObject.getString("description");
				}
			} else {
				result.errorMessage = context.getResources().getString(R.string.err_code_network_msg);
			}
		} catch (IOException e) {
			MyLog.e("LbsUtils.getCities ", e);
			result.errorMessage = context.getResources().getString(R.string.err_code_network_msg);
			result.cities = null;
		} catch (JSONException e) {
			MyLog.e("LbsUtils.getCities ", e);
			result.errorMessage = context.getResources().getString(R.string.err_code_unknown_msg);
			result.cities = null;
		} catch (Throwable e) {
			MyLog.e("LbsUtils.getCities ", e);
			result.errorMessage = context.getResources().getString(R.string.err_code_unknown_msg);
			result.cities = null;
		}
		return result;
	}

	/**
	 * The lock on data is held across the network request, so concurrent callers run one after
	 * another and cannot fetch the same batch at the same time. Returns (true, "") when there is
	 * nothing to load or the reply was read. Returns (false, "") on an empty reply or a caught
	 * exception, with the offset unchanged so a retry requests the same batch.
	 */
	public static Pair<Boolean, String> loadPeopleDetails(NearbyListActivity.Data data, int count) {
		synchronized (data) {
			final int start = data.offset;
			final int avaliableMaxCount  = data.getCount();
			// Example: with count 10 and data.getCount() returning 4, confirmedCount is 4. With
			// getCount() at 0 the call returns at once and sends no request.
			final int confirmedCount = Math.min(avaliableMaxCount, count);
			if (confirmedCount <= 0) {
				return new Pair<Boolean, String>(true, "");
			}
			
			final StringBuilder sbFriendIds = new StringBuilder();
			// Joins the ids with commas and leaves no trailing comma, so the users a, b and c give
			// "a,b,c".
			for (int i = start; i < start + confirmedCount; ++ i){
				sbFriendIds.append(data.getUser(i).jid);
				if (i != start + confirmedCount - 1) {
					sbFriendIds.append(",");
				}
			}
			
			final CommonApplication context = AppGlobals.getApplication();
			final String uuid = XiaoMiAccount.getInstance(context).getUuid();

			final String url = String.format(NetworkEndpoints.friendsUrl, uuid);
			
			final List<NameValuePair> kvs = new ArrayList<NameValuePair>();
			kvs.add(new BasicNameValuePair("uuid", uuid));
			kvs.add(new BasicNameValuePair("friendIds", sbFriendIds.toString()));
			kvs.add(new BasicNameValuePair("tiemstamp", "0"));
			kvs.add(new BasicNameValuePair("fields", "sex,nickname,signature,icon,birthday"));
			try {
				final String resp = HttpRequestHelper.getWithParamsAndContext(Uri.parse(url), kvs, context);
				
				if (TextUtils.isEmpty(resp)) {
					MyLog.d("load nearby people returns null!");
				} else {
					final JSONObject jObject = new JSONObject(resp);
					// This reply is read from its "R" array, and no "result" field is checked.
					final JSONArray ja = jObject.getJSONArray("R");
					for (int i = 0; i < ja.length(); i++) {
						// each entry maps a single user id to that user's profile JSON
						final JSONObject jo = ja.getJSONObject(i);
						// Only the first key of the entry is used as the user id.
						final String id = String.valueOf(jo.keys().next());
						NearbyUserInfo ui = null;
						// An existing entry is reused, so any fields not overwritten below keep
						// their values.
						if (data.userMap.containsKey(id)) {
							ui = data.userMap.get(id);
						} else {
							ui = new NearbyUserInfo();
						}
						// The value is read as text and parsed into its own object.
						final JSONObject joInfo = new JSONObject(jo.getString(id));
						ui.jid = id;
						ui.nickname = joInfo.optString("nickname");
						ui.gender = BuddyEntry.normalizeGender(joInfo.optString("sex"));
						ui.signature = joInfo.optString("signature");
						ui.photoKey = joInfo.optString("icon");
						ui.age = AstrologyUtils.getAge(joInfo.optString("birthday"));
						data.userMap.put(id, ui);
					}
					// The offset moves by confirmedCount even if "R" held fewer entries. A
					// JSONException partway through keeps the entries already merged but leaves
					// the offset where it was.
					data.offset += confirmedCount;
					return new Pair<Boolean, String>(true, "");
				}
			} catch (MalformedURLException e) {
				MyLog.e(e);
			} catch (IOException e) {
				MyLog.e(e);
			} catch (JSONException e) {
				MyLog.e(e);
			}
			return new Pair<Boolean, String>(false, "");
		}
	}

	/**
	 * getCities fills id from the reply's int "id". The -1 marks a city that has not been filled
	 * in.
	 */
	public static class City {
		public long id = -1;
		public String name = "";
	}

	public static class POI implements Serializable {
		public long id = -1;
		public String name = "";
		public int score = 0;
	}

	/**
	 * Holds the result of getCities. cities is null on failure, and errorMessage is "" only on
	 * success.
	 */
	public static class CitiesGotten {
		public String errorMessage = "";
		public ArrayList<City> cities = null;
	}

	/**
	 * Holds the result of getPoiList. pois is null on failure, and errorMessage is "" only on
	 * success.
	 */
	public static class PoiListGotten implements Serializable {
		public String errorMessage = "";
		public ArrayList<POI> pois = null;

		private void reset() {
			errorMessage = "";
			pois = new ArrayList<POI>();
		}

		private void readFrom(ObjectInputStream in) {
		}

		private void writeTo(ObjectOutputStream out) throws IOException {
		    // Serializes this object with Gson and writes the JSON text with writeChars, which
		    // uses two bytes per character.
		    out.writeChars(new Gson().toJson(this));
		}
	}
}
