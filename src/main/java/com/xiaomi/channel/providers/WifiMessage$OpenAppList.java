package com.xiaomi.channel.providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.channel.openApp.OpenAppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of open applications (openAppList), one row an app_id. app_version holds
 * "new_old" while an upgrade is pending (see OpenAppInfo.isUpgraded).
 */
public final class WifiMessage$OpenAppList {
    public static final Uri CONTENT_URI = SmsContentProvider.OPEN_APP_LIST_URI;

    public static final String[] COLUMNS = new String[] { "_id", "app_id", "appName", "appDesc", "webAppUrl", "icon",
            "requireInput", "platform", "status", "version", "creatorID", "size", "developerUrl", "catID", "price",
            "developer", "company", "createTime", "context", "locale", "sort_order", "app_version", "download_url",
            "package_type" };

    private static final String SELECTION_APP_ID = "app_id=?";

    private static ContentValues toValues(OpenAppInfo info) {
        ContentValues values = new ContentValues();
        values.put("app_id", info.appId);
        values.put("appName", info.appName);
        values.put("appDesc", info.appDesc);
        values.put("webAppUrl", info.webAppUrl);
        values.put("icon", info.icon);
        values.put("requireInput", info.requireInput);
        values.put("platform", info.platform);
        values.put("status", info.status);
        values.put("version", info.version);
        values.put("creatorID", info.creatorId);
        values.put("size", info.size);
        values.put("developerUrl", info.developerUrl);
        values.put("catID", info.catId);
        values.put("price", info.price);
        values.put("developer", info.developer);
        values.put("company", info.company);
        values.put("createTime", info.createTime);
        values.put("context", info.context);
        values.put("locale", info.locale);
        values.put("sort_order", info.sortOrder);
        values.put("app_version", info.appVersion);
        values.put("download_url", info.downloadUrl);
        values.put("package_type", info.packageType);
        return values;
    }

    public static OpenAppInfo getOpenAppInfo(Context context, String appId) {
        Cursor c = context.getContentResolver().query(CONTENT_URI, COLUMNS, SELECTION_APP_ID, new String[] { appId }, null);
        try {
            if (c == null || !c.moveToFirst()) {
                return null;
            }
            return OpenAppInfo.fromCursor(c);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public static List<OpenAppInfo> queryAll(Context context) {
        List<OpenAppInfo> result = new ArrayList<OpenAppInfo>();
        Cursor c = context.getContentResolver().query(CONTENT_URI, COLUMNS, null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    result.add(OpenAppInfo.fromCursor(c));
                }
            } finally {
                c.close();
            }
        }
        return result;
    }

    /**
     * Inserts each app, or overwrites the row of an app_id that is already listed (the provider
     * does the upsert).
     */
    public static void updateApps(List<OpenAppInfo> infos, Context context) {
        ContentValues[] values = new ContentValues[infos.size()];
        for (int i = 0; i < infos.size(); i++) {
            values[i] = toValues(infos.get(i));
        }
        context.getContentResolver().bulkInsert(CONTENT_URI, values);
    }

    public static int delete(Context context, String appId) {
        return context.getContentResolver().delete(CONTENT_URI, SELECTION_APP_ID, new String[] { appId });
    }

    public static void deleteApps(String[] appIds, Context context) {
        for (String appId : appIds) {
            delete(context, appId);
        }
    }

    /**
     * The new package of the app is in place: a pending "new_old" version becomes "new".
     */
    public static void updateApp(Context context, String appId) {
        OpenAppInfo info = getOpenAppInfo(context, appId);
        if (info == null || TextUtils.isEmpty(info.appVersion)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("app_version", info.appVersion.split("_")[0]);
        context.getContentResolver().update(CONTENT_URI, values, SELECTION_APP_ID, new String[] { appId });
    }

    /** An app was installed: its row takes the version that was installed, as after an upgrade. */
    public static void addInstalledApp(Context context, String appId) {
        updateApp(context, appId);
    }
}
