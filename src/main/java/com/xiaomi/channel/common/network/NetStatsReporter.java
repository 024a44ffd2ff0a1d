/*
 * Collects per-host transfer statistics in memory and turns them into a JSON report. recordStat
 * folds each upload or download result into a bucket keyed by host, network kind and the stored
 * ISP string, and opens a new bucket after ten minutes. buildStatsJson emits and removes buckets
 * that are at least ten minutes old. Each list is guarded by synchronizing on the list itself.
 */
package com.xiaomi.channel.common.network;

import android.text.TextUtils;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PreferenceUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于统计各个域名的上传和下载速度，并生成统计结果的 JSON
 */
public class NetStatsReporter {
	public static final int TYPE_DOWNLOAD = 0;
	public static final int TYPE_UPLOAD = 1;
	/**
	 * Indices into IspStat.errorCounts; other error types count as failures but get no per-cause
	 * tally.
	 */
	public static final int ERROR_RESET = 0;
	public static final int ERROR_TIMEOUT = 1;
	public static final int ERROR_REFUSED = 2;
	
	private static DecimalFormat SPEED_FORMAT = new DecimalFormat("##0.00");
	private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");

	private static ArrayList<IspStat> downloadStats = new ArrayList<IspStat>();
	private static ArrayList<IspStat> uploadStats = new ArrayList<IspStat>();

	
	public static String buildStatsJson() {
		
		JSONArray array = new JSONArray();
		
		String app;
		String pkgName = AppGlobals.getApplication().getPackageName();
		// Only two package names produce a report; any other returns null before touching the
		// lists.
		if (pkgName.equals("com.xiaomi.channel_mface")) {
			app = "ml";
		} else if (pkgName.equals("com.xiaomi.topic")) {
			app = "mb";
		} else {
			MyLog.d("unsupport application, return");
			return null;
		}
		
		try {
			long currentTimeMillis = System.currentTimeMillis();
			
			synchronized (downloadStats) {
				// Iterates a copy while removing from the real list. indexOfStat counts only kept
				// entries, so after each removal it already points at the next original element.
				// Example: [young, old, young] removes index 1 and leaves two entries.
				List<IspStat> stats = new ArrayList<IspStat>(NetStatsReporter.downloadStats);
				int indexOfStat = 0;
				for (IspStat stat : stats) {
					// 600000 ms is ten minutes; younger buckets may still receive data, so they
					// stay in the list.
					if (currentTimeMillis - stat.startTime < 600000L) {
						indexOfStat++;
						continue;
					}
					JSONObject json = new JSONObject();
					json.put("app", app);
					json.put("os", "a");
					json.put("t", "download");
					json.put("v", CommonUtils.getVersionName(AppGlobals.getApplication()));
					try {
						fillStatJson(stat, json);
						array.put(json);
					} catch (JSONException e) {
						MyLog.logException(e);
					}
					
					// The entry is removed even when fillStatJson threw, so an entry with a
					// malformed key is dropped without being reported.
					NetStatsReporter.downloadStats.remove(indexOfStat);
				}
			}
			synchronized (uploadStats) {
				List<IspStat> stats = new ArrayList<IspStat>(NetStatsReporter.uploadStats);
				int indexOfStat = 0;
				for (IspStat stat : stats) {
					if (currentTimeMillis - stat.startTime < 600000L) {
						indexOfStat++;
						continue;
					}
					JSONObject json = new JSONObject();
					json.put("app", app);
					json.put("os", "a");
					json.put("t", "upload");
					json.put("v", CommonUtils.getVersionName(AppGlobals.getApplication()));
					try {
						fillStatJson(stat, json);
						array.put(json);
					} catch (JSONException e) {
						MyLog.logException(e);
					}
					
					NetStatsReporter.uploadStats.remove(indexOfStat);
				}
			}
			// Returns null rather than an empty array when no bucket is old enough.
			if (array.length() <= 0) {
			    return null;
			}
			return array.toString();
		} catch (JSONException e) {
			MyLog.logException(e);
		}
		return null;
	}

	public static void recordStat(int transType, String host, long requestCount, long totalDuration, boolean success, int errorType) {
		// Nothing is recorded when no network is available, the host is empty or totalDuration is
		// not positive, so every success adds a positive duration.
		if (!CommonUtils.isNetworkAvailable(AppGlobals.getApplication())) {
			return;
		}
		if (TextUtils.isEmpty(host) || totalDuration <= 0) {
			return;
		}
		ArrayList<IspStat> array;
		switch (transType) {
		case TYPE_DOWNLOAD:
			array = NetStatsReporter.downloadStats;
			break;
		case TYPE_UPLOAD:
			array = NetStatsReporter.uploadStats;
			break;
		default:
			return;
		}
		// the stats key uses 1 for wifi and 2 for mobile networks
		int networkType;
		if (CommonUtils.isWifiConnected(AppGlobals.getApplication())) {
			networkType = 1;
		} else {
			networkType = 2;
		}

		// This is empty when saveIspInfo has not run for this network kind. The key then splits
		// into fewer than 8 parts and fillStatJson rejects it.
		String ispInfo = PreferenceUtils.getString3(AppGlobals.getApplication(),
		        networkType == 1 ? HostManager.PREF_ISP_WIFI : HostManager.PREF_ISP_GPRS,
		                "");
		// Example: host h on Wi-Fi with ISP string a_b_c_d_e_7 gives h_1_a_b_c_d_e_7, the 8 parts
		// fillStatJson expects. A host containing an underscore yields more parts.
		String statsKey = host + "_" + networkType + "_" + ispInfo;
		
		IspStat stat = null;
		synchronized (array) {
			for (IspStat ispStat : array) {
				if (ispStat.ispKey.equals(statsKey)) {
					// A matching bucket older than ten minutes is passed over, so a fresh bucket
					// with the same key is added below and both stay in the list.
					if (System.currentTimeMillis() - ispStat.startTime < 600000L) {
						if (success) {
							ispStat.totalDurationMs += totalDuration;
							ispStat.totalBytes += requestCount;
						} else {
							ispStat.failCount++;
							if (errorType >= ERROR_RESET && errorType <= ERROR_REFUSED) {
								ispStat.errorCounts[errorType] += 1;
							}
						}
						ispStat.count++;
						stat = ispStat;
						break;
					}
				}
			}
			if (stat == null) {
				IspStat newStats = new IspStat();
				newStats.ispKey = statsKey;
				newStats.startTime = System.currentTimeMillis();
				if (success) {
					newStats.totalDurationMs = totalDuration;
					newStats.totalBytes = requestCount;
				} else {
					newStats.failCount = 1;
					if (errorType >= ERROR_RESET && errorType <= ERROR_REFUSED) {
						newStats.errorCounts[errorType] = 1;
					}
				}
				newStats.count = 1;
				array.add(newStats);
			}
		}
	}

	/**
	 * Splits the key back into server, network, ISP fields and client, then copies the counters.
	 * Each error key is written only when its count is nonzero.
	 */
	private static void fillStatJson(IspStat stat, JSONObject json) throws JSONException {
		
		// Anything other than 8 parts throws; buildStatsJson then drops that entry.
		String[] array = stat.ispKey.split("_");
		if (array.length != 8) {
			throw new JSONException("the isp data is invalid");
		}
		// Part 1 is recordStat's network kind: 1 becomes wifi and anything else GPRS.
		int networkType = Integer.valueOf(array[1]).intValue();
		if (networkType == 1) {
			json.put("net", "wifi");
		} else {
			json.put("net", "GPRS");
		}
		json.put("server", array[0]);
		json.put("isp", array[2]);
		json.put("province", array[3]);
		json.put("city", array[4]);
		json.put("country", array[5]);
		json.put("client", array[6]);
		json.put("count", stat.count);
		json.put("fail_count", stat.failCount);
		if (stat.errorCounts[ERROR_RESET] > 0)
			json.put("reset", stat.errorCounts[ERROR_RESET]);
		if (stat.errorCounts[ERROR_TIMEOUT] > 0)
			json.put("timeout", stat.errorCounts[ERROR_TIMEOUT]);
		if (stat.errorCounts[ERROR_REFUSED] > 0)
			json.put("refused", stat.errorCounts[ERROR_REFUSED]);
		json.put("dt", DATE_FORMAT.format(Long.valueOf(stat.startTime)));
		float speed = 0;
		// Speed is totalBytes per second of totalDurationMs, formatted with two decimals. Example:
		// 5000 over 2000 ms gives 2500.00.
		if (stat.totalBytes > 0) {
			speed = ((float)stat.totalBytes / (float)stat.totalDurationMs * 1000L);
		}
		json.put("speed", SPEED_FORMAT.format(speed));
	}
}
