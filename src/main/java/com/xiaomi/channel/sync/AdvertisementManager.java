/*
 * Holds the process-wide advertisement list and its listeners. loadFromCache rebuilds the list
 * from the JSON saved in preferences and notifies with fresh false. refreshAdvertisements starts a
 * background fetch whose result replaces the list and notifies with fresh true.
 * AdvertisementFetchTask writes the public array directly.
 */
package com.xiaomi.channel.sync;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.MLPreferenceUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertisementManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static AdvertisementManager instance = new AdvertisementManager();

    public Advertisement[] advertisements;
    public static final String ICON_FILE_FORMAT = "adverIcon%s.png";
    /**
     * Computed once, when the class loads, from the external storage directory.
     */
    public static final String ADVER_DIR = Environment.getExternalStorageDirectory() + "/miliao/adver";

    private final ArrayList<AdvertisementListener> listeners = new ArrayList<AdvertisementListener>();

    public static AdvertisementManager getInstance() {
        return instance;
    }

    public void refreshAdvertisements(Context context) {
        if (CommonUtils.isNetworkAvailable(context)) {
            // Nothing happens when no network is available, and no listener is notified in that
            // case.
            new AdvertisementFetchTask(this, context).execute();
        }
    }

    public void addListener(AdvertisementListener listnere) {
        // Duplicates are allowed, so a listener added twice is notified twice.
        listeners.add(listnere);
    }

    public void notifyListeners(boolean fresh) {
        // Listeners are called in the order they were added, on the caller's thread.
        for (AdvertisementListener listener : listeners) {
            listener.onAdvertisementsUpdated(fresh);
        }
    }

    public void loadFromCache(Context context){
        String str = MLPreferenceUtils.getSettingString(context, "advertisement", null);
        // A missing or empty cached string leaves advertisements unchanged and notifies no one.
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONArray jsonArray = new JSONArray(str);
                advertisements = new Advertisement[jsonArray.length()];
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject toolsJson = jsonArray.getJSONObject(j);
                    Advertisement advertisement = new Advertisement(this,
                            toolsJson.getString("content"),
                            toolsJson.getString("url"),
                            toolsJson.getString("icon"));
                    advertisements[j] = advertisement;
                }
                notifyListeners(false);
            } catch (JSONException e) {
                MyLog.info("Json解析失败，str = "  + str);
            }
        }
    }

    public void removeListener(AdvertisementListener listener) {
        // remove drops only the first occurrence of a listener that was added more than once.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }
}
