/*
 * Keeps one last-seen timestamp per server feature in preferences and polls a notification
 * endpoint with all of them. For each feature whose server timestamp is newer, it starts the
 * matching refresh. startSync runs syncWithServer through SyncTask. The set methods only ever
 * raise a stored value, while the reset methods force it to 0. A missing value reads as -1. Apart
 * from the notification-center, scroll and ppl fields, syncWithServer only triggers refreshes and
 * does not store the new timestamps itself.
 */
package com.xiaomi.channel.sync;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.openApp.OpenAppManager;
import com.xiaomi.channel.ppl.PplManager;
import com.xiaomi.channel.ui.WallListActivity;
import com.xiaomi.channel.util.MLPreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncManager {
    /**
     * These keys name both the request parameters and the objects inside the response "R".
     */
    public static final String ACTIVITY_KEY = "act";
    public static final String RELATION_KEY = "rel";
    public static final String SETTING_KEY = "set";
    public static final String GLOBAL_KEY = "glb";
    public static final String ADS_KEY = "ads";
    @Deprecated
    public static final String RLY_KEY = "rly";
    public static final String OPEN_KEY = "open";
    @Deprecated
    public static final String OPEN_NOTI_KEY = "open_noti";
    public static final String PMSG_KEY = "pmsg";
    public static final String NOTI_KEY = "noti";
    public static final String SUB_KEY = "sub";
    public static final String GLOBAL_USER_KEY = "glbu";
    public static final String SCROLL_KEY = "scrl";
    public static final String SCORE_KEY = "score";
    public static final String PPL_REL_KEY = "pl_rel";
    public static final String MUC_KEY = "muc";

    public static void startSync(Context context) {
        // Each call starts a new task, and syncWithServer serializes the runs.
        new SyncTask(context).execute();
    }

    /**
     * 如果有新的活动, 需要更新到SharedPreferemce中
     */
    public static void setWallLatestTime(Context context, long timestamp) {
        long lastTime = getWallLatestTime(context);
        // Values only move forward. With 1000 stored, 900 is ignored and 1200 is saved. With
        // nothing stored, the -1 default lets any non-negative value through.
        if (timestamp > lastTime) {
            MLPreferenceUtils.setSettingLong(context, "pref_download_wall_latest_time", timestamp);
        }
    }

    /**
     * 返回本地存储的最近的活动的时间戳
     */

    public static long getWallLatestTime(Context context) {
        return MLPreferenceUtils.getLong2(context, "pref_download_wall_latest_time", -1);
    }

    /**
     * 存储本地存储的关系 timestamp
     */
    public static void setRelationTime(Context context, long timestamp) {
        if (timestamp > MLPreferenceUtils.getLong2(context, "last_relation_ts", -1)) {
            MLPreferenceUtils.setSettingLong(context, "last_relation_ts", timestamp);
        }
    }

    public static long getRelationTime(Context context) {
        return MLPreferenceUtils.getLong2(context, "last_relation_ts", -1L);
    }

    /**
     * 设置 global user 的timestamp
     */

    public static void setGlobalUserTime(Context context, long timestamp) {
        if (timestamp > MLPreferenceUtils.getLong2(context, "last_global_user_ts", -1)) {
            MLPreferenceUtils.setSettingLong(context, "last_global_user_ts", timestamp);
        }
    }

    public static void resetRelationTime(Context context) {
        // A reset stores 0 rather than the -1 "never stored" default, so the next poll sends 0 for
        // this field.
        MLPreferenceUtils.setSettingLong(context, "last_relation_ts", 0);
    }

    /**
     * 设置 subscription 的timestamp
     */
    public static void setSubscriptionTime(Context context, long timestamp) {
        if (timestamp > MLPreferenceUtils.getLong2(context, "last_subscription_ts", -1)) {
            MLPreferenceUtils.setSettingLong(context, "last_subscription_ts", timestamp);
        }
    }

    public static long getGlobalUserTime(Context context) {
        return MLPreferenceUtils.getLong2(context, "last_global_user_ts", -1);
    }

    /**
     * 设置 setting 的timestamp
     */
    public static void setSettingTime(Context context, long timestamp) {
        if (timestamp > MLPreferenceUtils.getLong2(context, "last_setting_ts", -1)) {
            MLPreferenceUtils.setSettingLong(context, "last_setting_ts", timestamp);
        }
    }

    public static void resetGlobalUserTime(Context context) {
        MLPreferenceUtils.setSettingLong(context, "last_global_user_ts", 0);
    }

    /**
     * 设置 global 的timestamp
     */
    public static void setGlobalTime(Context context, long timestamp) {
        if (timestamp > MLPreferenceUtils.getLong2(context, "last_global_ts", -1)) {
            MLPreferenceUtils.setSettingLong(context, "last_global_ts", timestamp);
        }
    }

    /**
     * 获取 subscription 的timestamp
     */
    public static long getSubscriptionTime(Context context) {
        return MLPreferenceUtils.getLong2(context, "last_subscription_ts", -1);
    }

    /**
     * 设置 ads 的timestamp
     */
    public static void setAdsTime(Context context, long timestamp) {
        // The key "last ads_ts" is spelled with a space. The setter, getAdsTime and syncWithServer
        // must use the identical string.
        if (timestamp > MLPreferenceUtils.getLong2(context, "last ads_ts", -1)) {
            MLPreferenceUtils.setSettingLong(context, "last ads_ts", timestamp);
        }
    }

    public static void resetSubscriptionTime(Context context) {
        MLPreferenceUtils.setSettingLong(context, "last_subscription_ts", 0);
    }

    /**
     * 设置 open 的timestamp
     */
    public static void setOpenTime(Context context, long timestamp) {
        if (timestamp > MLPreferenceUtils.getLong2(context, "last_open_ts", -1)) {
            MLPreferenceUtils.setSettingLong(context, "last_open_ts", timestamp);
        }
    }

    /**
     * 获取 setting 的timestamp
     */
    public static long getSettingTime(Context context) {
        return MLPreferenceUtils.getLong2(context, "last_setting_ts", -1);
    }

    /**
     * 设置 sixin 的timestamp
     */
    public static void setSixinTime(Context context, long timestamp) {
        if (timestamp > MLPreferenceUtils.getLong2(context, "last_sixin_ts", -1)) {
            MLPreferenceUtils.setSettingLong(context, "last_sixin_ts", timestamp);
        }
    }

    public static long getGlobalTime(Context context) {
        return MLPreferenceUtils.getLong2(context, "last_global_ts", -1);
    }

    public static void setMidianRuleTime(Context context, long timestamp) {
        if (timestamp > MLPreferenceUtils.getLong2(context, "last_midian_rule_ts", -1)) {
            MLPreferenceUtils.setSettingLong(context, "last_midian_rule_ts", timestamp);
        }
    }

    public static long getAdsTime(Context context) {
        return MLPreferenceUtils.getLong2(context, "last ads_ts", -1);
    }

    public static void setNotificationCenterTime(Context context, long timestamp) {
        // Only a strictly newer timestamp is saved, and only then is the unread count reloaded in
        // the background.
        if (timestamp > MLPreferenceUtils.getLong2(context, "last_notification_center", -1)) {
            MLPreferenceUtils.setSettingLong(context, "last_notification_center", timestamp);
            // The (Void[]) null cast passes a null varargs array rather than an array holding one
            // null.
            AsyncTaskUtils.executeTask(new NotificationLoadTask(context), (Void[]) null);
        }
    }

    public static long getOpenTime(Context context) {
        return MLPreferenceUtils.getLong2(context, "last_open_ts", -1);
    }

    public static long getSixinTime(Context context) {
        return MLPreferenceUtils.getLong2(context, "last_sixin_ts", -1);
    }

    public static long getMidianRuleTime(Context context) {
        return MLPreferenceUtils.getLong2(context, "last_midian_rule_ts", -1);
    }

    public static long getNotificationCenterTime(Context context) {
        return MLPreferenceUtils.getLong2(context, "last_notification_center", -1);
    }

    /**
     * 根据 json 里面的timestamp 链接服务器，解析数据.
     */
    static synchronized void syncWithServer(Context context) {
        // 获得当前用户的id
        String myUserId = XiaoMiAccount.getInstance(context).getUserId();

        // syncWithServer is static synchronized, so concurrent polls run one after another on the
        // class lock.
        String url = String.format(NetworkEndpoints.notiUrl, myUserId);

        // Each stored timestamp is read once. All comparisons below use these snapshots, with -1
        // where nothing has been stored.
        long wallTime = MLPreferenceUtils.getLong2(context, "pref_download_wall_latest_time", -1L);
        long relationTime = MLPreferenceUtils.getLong2(context, "last_relation_ts", -1L);
        long settingTime = MLPreferenceUtils.getLong2(context, "last_setting_ts", -1L);
        long globalTime = MLPreferenceUtils.getLong2(context, "last_global_ts", -1L);
        long adsTime = MLPreferenceUtils.getLong2(context, "last ads_ts", -1L);
        long openTime = MLPreferenceUtils.getLong2(context, "last_open_ts", -1L);
        long notiTime = MLPreferenceUtils.getLong2(context, "last_notification_center", -1L);
        long globalUserTime = MLPreferenceUtils.getLong2(context, "last_global_user_ts", -1L);
        long subTime = MLPreferenceUtils.getLong2(context, "last_subscription_ts", -1L);
        long sixinTime = MLPreferenceUtils.getLong2(context, "last_sixin_ts", -1L);
        long midianRuleTime = MLPreferenceUtils.getLong2(context, "last_midian_rule_ts",
                -1L);
        // last_ppl_ts has no accessor in this class and is written only further down in this
        // method.
        long pplTime = MLPreferenceUtils.getLong2(context, "last_ppl_ts", -1L);

        // build request
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", myUserId));

        // add request field to params, put timestamp into then.
        params.add(new BasicNameValuePair(ACTIVITY_KEY, String.valueOf(wallTime)));
        params.add(new BasicNameValuePair(RELATION_KEY, String.valueOf(relationTime)));
        params.add(new BasicNameValuePair(SETTING_KEY, String.valueOf(settingTime)));
        params.add(new BasicNameValuePair(GLOBAL_KEY, String.valueOf(globalTime)));
        params.add(new BasicNameValuePair(ADS_KEY, String.valueOf(adsTime)));
        params.add(new BasicNameValuePair(OPEN_KEY, String.valueOf(openTime)));
        params.add(new BasicNameValuePair(NOTI_KEY, String.valueOf(notiTime)));
        params.add(new BasicNameValuePair(SUB_KEY, String.valueOf(subTime)));
        params.add(new BasicNameValuePair(GLOBAL_USER_KEY, String.valueOf(globalUserTime)));
        params.add(new BasicNameValuePair(PMSG_KEY, String.valueOf(sixinTime)));
        params.add(new BasicNameValuePair(SCROLL_KEY, String.valueOf(midianRuleTime)));
        params.add(new BasicNameValuePair(PPL_REL_KEY, String.valueOf(pplTime)));

		try {
            // An IOException here is logged in the outer catch, and there is no retry.
            String result = HttpRequestHelper.getWithParamsAndContext(Uri.parse(url), params, context);

            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject resultJson = new JSONObject(result);
                    // A missing "S" or "R" throws JSONException, which is logged below. Only an
                    // "S" of "ok", in any case, is processed.
                    if (resultJson.getString("S").equalsIgnoreCase("ok")) {
                        JSONObject json = resultJson.getJSONObject("R");
                        if (json != null) {
                            //如果活动有更新的timestamp
                            if (json.has(ACTIVITY_KEY) && json.getJSONObject(ACTIVITY_KEY).has("w")
                                    && json.getJSONObject(ACTIVITY_KEY).getLong("w") > wallTime) {
                                WallListActivity.alertNewWallMessage(context);
                            }//如果联系人关系有更新的timestamp
                            if (json.has(RELATION_KEY) && json.getJSONObject(RELATION_KEY).has("w")
                                    && json.getJSONObject(RELATION_KEY).getLong("w") > relationTime) {
                                BuddySyncer.syncContacts(context, null, true);
                            }
                            if (json.has(SETTING_KEY) && json.getJSONObject(SETTING_KEY).has("w")
                                    && json.getJSONObject(SETTING_KEY).getLong("w") > settingTime) {
                                PrivacySettings.applySettings(context, XiaoMiAccount.getInstance(context).getUserId());
                            }
                            if (json.has(GLOBAL_KEY) && json.getJSONObject(GLOBAL_KEY).has("w")
                                    && json.getJSONObject(GLOBAL_KEY).getLong("w") > globalTime) {
                                SyncHelper.startSync(context);
                            }

                            if (json.has(ADS_KEY) && json.getJSONObject(ADS_KEY).has("w")
                                    && json.getJSONObject(ADS_KEY).getLong("w") > adsTime) {
                                AdvertisementManager.getInstance().refreshAdvertisements(context);
                            }
                            // Storing is delegated to setNotificationCenterTime, which checks
                            // again against the current stored value before saving and reloading.
                            if (json.has(NOTI_KEY) && json.getJSONObject(NOTI_KEY).has("w")) {
                                long current = json.getJSONObject(NOTI_KEY).getLong("w");
                                if (current > notiTime) {
                                    setNotificationCenterTime(context, current);
                                }
                            }
                            if (json.has(OPEN_KEY) && json.getJSONObject(OPEN_KEY).has("w")
                                    && json.getJSONObject(OPEN_KEY).getLong("w") > openTime) {
                                OpenAppManager.updateOpenAppList(context);
                            }

                            // Both glbu and sub call refreshSubscriptions, so when both are newer
                            // it runs twice.
                            if (json.has(GLOBAL_USER_KEY) && json.getJSONObject(GLOBAL_USER_KEY).has("w")
                                    && json.getJSONObject(GLOBAL_USER_KEY).getLong("w") > globalUserTime) {
                                SubscriptionUtils.refreshSubscriptions(context);
                            }
                            if (json.has(SUB_KEY) && json.getJSONObject(SUB_KEY).has("w")
                                    && json.getJSONObject(SUB_KEY).getLong("w") > subTime) {
                                SubscriptionUtils.refreshSubscriptions(context);
                            }
                            if (json.has(PMSG_KEY) && json.getJSONObject(PMSG_KEY).has("w")
                                    && json.getJSONObject(PMSG_KEY).getLong("w") > sixinTime) {
                                // The refresh is posted to the main handler, so it runs on the
                                // main thread rather than on this sync thread.
                                ChannelApplication.getMainHandler().post(new PmsgRefreshRunnable(context));
                            }
                            if (json.has(SCROLL_KEY) && json.getJSONObject(SCROLL_KEY).has("w")) {
                                long currentTimestamp = json.getJSONObject(SCROLL_KEY).getLong("w");
                                // With -1 stored and w 200, both the rule key and the temporary
                                // key become 200. A later w of 300 updates only the temporary key.
                                if (currentTimestamp > midianRuleTime) {
                                    if (midianRuleTime == -1) {
                                        setMidianRuleTime(context, currentTimestamp);
                                    }
                                    // 仅首次同步时直接记录规则时间戳, 新的时间戳先存入临时项
                                    MLPreferenceUtils.setSettingLong(context, "temp_midian_rule_ts", currentTimestamp);
                                }
                            }
                            if (json.has(PPL_REL_KEY) && json.getJSONObject(PPL_REL_KEY).has("w")) {
                                long currentTimestamp = json.getJSONObject(PPL_REL_KEY).getLong("w");
                                // On the first sync the ppl timestamp is only recorded.
                                // Afterwards, with 100 stored and w 150, relations are processed
                                // from "100" and then 150 is stored.
                                if (currentTimestamp > pplTime) {
                                    if (pplTime != -1) {
                                        PplManager.getInstance().processRelations(context, String.valueOf(pplTime));
                                    }
                                    MLPreferenceUtils.setSettingLong(context, "last_ppl_ts", currentTimestamp);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // The raw result is logged so that unparsable replies can be inspected. No
                    // timestamps change on this path.
                    MyLog.info("Json转换失败，result = " + result);
                }
            } else {
                MyLog.info("请求通知信息失败 result = " + result);
            }
        } catch (IOException e) {
            MyLog.info("请求通知信息失败 with IOException");
        }
    }
}
