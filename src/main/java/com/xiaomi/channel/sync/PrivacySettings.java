/*
 * Fetches, posts and locally applies the account's privacy settings through the settings endpoint.
 * fetchSettings GETs the values and builds an instance, and applySettings copies a fetched
 * instance into app preferences. postSetting POSTs form pairs and reports the server status. The
 * update methods wrap a SettingUpdateTask, which posts in the background, reapplies the fetched
 * settings and reports the post result through a SettingCallback.
 */
package com.xiaomi.channel.sync;

import com.xiaomi.channel.account.XiaoMiAccount;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.channel.account.AccountInfo;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.util.MLPreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacySettings {
    // default
    public static final int VERIFY_DEFAULT = 1;
    // verify mode
    public static final int FRIEND_VERIFY_ALLOW = 1;
    public static final int FRIEND_VERIFY_ASK = 2;
    public static final int FRIEND_VERIFY_ANSWER = 3;
    public static final int FRIEND_VERIFY_DENY = 4;
    // searchable mode
    public static final int SEARCH_ALLOWED = 0;
    // suggestable mode
    public static final int SUGGEST_ALLOWED = 1;
    // LBS accessibility
    public static final int VERIFY_OPEN = 0;
    public static final int LBS_LEVEL_FULL = 2;
    // Hide birthday year
    public static final int HIDE_YEAR_OFF = 0;
    public static final int HIDE_YEAR_ON = 1;
    // MIUI rom enabled
    public static final int ROM_OFF = 0;
    public static final int ROM_ON = 1;
    // Locale
    public static final int LOCALE_DEFAULT = 1;
    public static final int LOCALE_ALT = 1;
    public static final int NOTIFY_OFF = 0;
    public static final int NOTIFY_ON = NOTIFY_OFF;

    public int hideBirthdayYear = HIDE_YEAR_OFF;
    public int localeMode = 0;
    public int miuiRomEnabled = ROM_OFF;
    
    @Deprecated
    public int activityType;
    public int friendVerify;
    public int mayKnow;
    public int searchable;

    /**
     * Stores the arguments as given, without checking them against the constants above;
     * fetchSettings passes the lbsaccessibility value as locale, so localeMode holds that server
     * value.
     */
    public PrivacySettings(int activity, int confirmfriend, int searchable,
            int mayknow, int hideyear, int locale, int romEnabled) {
        this.friendVerify = confirmfriend;
        this.activityType = activity;
        this.searchable = searchable;
        this.mayKnow = mayknow;
        this.hideBirthdayYear = hideyear;
        this.localeMode = locale;
        this.miuiRomEnabled = romEnabled;
    }

    public static final String KEY_CONFIRM_FRIEND = "confirmfriend";
    public static final String KEY_ACTIVITY = "activity";
    public static final String KEY_SEARCHABLE = "searchable";
    public static final String KEY_MAY_KNOW = "mayknow";
    public static final String KEY_LOCALE = "locale";
    public static final String LOCALE_ZH = "zh";
    public static final String LOCALE_EN = "en";
    public static final String KEY_HIDE_YEAR = "hideyear";
    public static final String KEY_PUSH_WEIBO = "pushweiborel";
    public static final String KEY_LBS_ACCESSIBILITY = "lbsaccessibility";
    public static final String KEY_MIUI_ROM_ENABLED = "miuiromenabled";

    /**
     * Form parameter names that SettingUpdateTask uses to name the setting and its new value in
     * the request built for postSetting.
     */
    public static final String SET_KEY_PARAM = "set_key";
    public static final String SET_VALUE_PARAM = "set_value";
    
    /**
     * Fetches the user privacy settings from server
     * 
     * @param context Context to be passed
     * @return The fetched settings, or null on failure
     */
    public static PrivacySettings fetchSettings(Context context, String bindId) {
        String url = NetworkEndpoints.settingUrl.toString();
        PrivacySettings settings = null;
        try {
            // The endpoint is a format string whose placeholder is filled with bindId; the same id
            // is also sent as the uuid query parameter.
            url = String.format(url, bindId);
            Uri contentUrl = Uri.parse(url);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("uuid", bindId));
            String response = HttpRequestHelper.getWithParamsAndContext(contentUrl, params, context);
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObj = new JSONObject(response);
                if (jsonObj.getString("S").equalsIgnoreCase("OK")) {
                    JSONObject data = jsonObj.getJSONObject("R");
                    // The timestamp is stored before the fields are read, so it is saved even if a
                    // later getInt throws because a key is missing or not an integer.
                    if (data != null && data.has("ts"))
                        SyncManager.setSettingTime(context,data.getLong("ts"));
                    // If any of the seven keys is missing, getInt throws a JSONException, which is
                    // logged and makes the method return null rather than a partly filled object.
                    settings = new PrivacySettings(data.getInt(KEY_ACTIVITY),
                            data.getInt(KEY_CONFIRM_FRIEND),
                            data.getInt(KEY_SEARCHABLE), data.getInt(KEY_MAY_KNOW),
                            data.getInt(KEY_HIDE_YEAR),
                            data.getInt(KEY_LBS_ACCESSIBILITY),
                            data.getInt(KEY_MIUI_ROM_ENABLED));
                }
            }
        } catch (IOException e) {
            settings = null;
            MyLog.logThrowable(e);
        } catch (JSONException e) {
            MyLog.logThrowable(e);
            settings = null;
        }
        return settings;
    }
    
    /**
     * Updates a privacy setting of the current account with an integer value
     * 
     * @param key The identifier of the setting item to set
     * @param value Integer - typed privacy setting value
     * @param callback The callback to trigger on complete
     */
    public static void updateSettingInt(String key, int value, SettingCallback callback) {
        // Targets the account that is currently signed in; updateSettingIntForKey takes any other
        // uuid.
        updateSettingAsync(XiaoMiAccount.getInstance(AppGlobals.getApplication()).getUuid(), key,
                String.valueOf(value), callback);
    }
    
    /**
     * Updates a privacy setting of the given account with an integer value
     */
    public static void updateSettingIntForKey(String uuid, String key, int value,
            SettingCallback callback) {
        updateSettingAsync(uuid, key, String.valueOf(value), callback);
    }

    /**
     * Updates privacy settings via a string pair argument
     */
    public static void updateSettingAsync(String uuid, String key, String value,
            SettingCallback callback) {
        // Runs in the background; the callback receives the post result on the main thread after
        // postSetting and applySettings have both run.
        SettingUpdateTask settingUpdateTask = new SettingUpdateTask(key, value, uuid,callback);
        AsyncTaskUtils.executeTask(settingUpdateTask, new Void[0]);
    }

    /**
     * Post a setting via generic params-list interface
     */
    public static boolean postSetting(Context context, String bindId, List<NameValuePair> params) {
        // Returns true only when the response parses and its S field equals OK, ignoring case; an
        // empty response, a network error or malformed JSON all give false.
        boolean succ = false;
        String url = NetworkEndpoints.settingUrl.toString();
        try {
            // bindId is used only to fill the URL, and the raw URL string is sent through
            // postWithApiHosts.
            url = String.format(url, bindId);
            
            String response = HttpRequestHelper.postWithApiHosts(context, url, params);
            if (!TextUtils.isEmpty(response)) {
                JSONObject jsonObj = new JSONObject(response);
                if (jsonObj.getString("S").equalsIgnoreCase("OK")) {
                    succ = true;
                }
            }
        } catch (IOException e) {
            succ = false;
            MyLog.logThrowable(e);
        } catch (JSONException e) {
            succ = false;
            MyLog.logThrowable(e);
        }
        
        return succ;
    }
    
    public static void applySettings(Context context, String bindId) {
        // Fetches for the signed-in account's uuid; if the fetch fails nothing is written, so the
        // existing preferences stay as they were.
        PrivacySettings settings = PrivacySettings.fetchSettings(context, XiaoMiAccount.getInstance(context).getUuid());
        if (settings != null) {
            // MLPreferenceUtils converts friendVerify to its preference string form before it is
            // stored.
            MLPreferenceUtils.putString2(context, "pref_fri_varify", MLPreferenceUtils
                    .toVerifyPreference(settings.friendVerify));
            // A server value of 0 is stored as true for both searchable and suggestable; any other
            // value stores false.
            MLPreferenceUtils.putBoolean2(context, "pref_searchable", settings.searchable == 0);
            MLPreferenceUtils.putBoolean2(context, "pref_suggestable", settings.mayKnow == 0);
            // True only when hideyear equals HIDE_YEAR_ON (1).
            PreferenceUtils.putBoolean2(context, "is_hide_birthday_year", settings.hideBirthdayYear == HIDE_YEAR_ON);
            // The LBS level is overwritten only while the local level is below 3; for example, a
            // local level of 3 stays 3, while a local level of 1 becomes the fetched localeMode.
            if (MLPreferenceUtils.getLbsLevel() < 3) {
                MLPreferenceUtils.setLbsLevel(settings.localeMode);
            }
            // Stores the raw integer under is_miui_user, not a boolean.
            MLPreferenceUtils.putInt2(context, "is_miui_user", settings.miuiRomEnabled);
        }
    }
}
