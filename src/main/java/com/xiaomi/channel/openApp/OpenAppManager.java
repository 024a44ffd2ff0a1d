/*
 * Keeps the open apps in static lists split by the kind letters in each app's context string, and
 * starts list fetches from the server. FetchOpenAppListTask calls requestOpenAppJson in the
 * background, writes the changes to the database and then calls refresh. refresh rebuilds all nine
 * lists from the database, queues downloads for missing icons and finally notifies registered
 * listeners outside the lock. It clears and refills the lists in place while holding lock.
 */
package com.xiaomi.channel.openApp;

import com.xiaomi.channel.providers.WifiMessage;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.sync.SyncManager;
import com.xiaomi.channel.util.Constants;
import com.xiaomi.channel_mface.R;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OpenAppManager {
    //t = 工具应用  w = web页面应用 g = 群聊消息应用 m = 单个消息应用
    public static final String KIND_T = "t";// 代表工具类应用
    public static final String KIND_W = "w";// 代表网页的应用
    public static final String KIND_G = "g";// 代表群消息的应用
    public static final String KIND_M = "m";// 代表单个消息的应用
    
    /**
     * Apps of each kind that are downloaded or have a pending network task, whatever their
     * packageType.
     */
    public static List<OpenAppInfo> installedToolApps = new ArrayList<OpenAppInfo>();
    public static List<OpenAppInfo> installedGroupApps = new ArrayList<OpenAppInfo>();
    public static List<OpenAppInfo> installedWebApps = new ArrayList<OpenAppInfo>();
    public static List<OpenAppInfo> installedMessageApps = new ArrayList<OpenAppInfo>();

    /**
     * Apps of each kind whose packageType is non-empty, downloaded or not.
     */
    public static List<OpenAppInfo> toolApps = new ArrayList<OpenAppInfo>();
    public static List<OpenAppInfo> groupApps = new ArrayList<OpenAppInfo>();
    public static List<OpenAppInfo> webApps = new ArrayList<OpenAppInfo>();
    public static List<OpenAppInfo> messageApps = new ArrayList<OpenAppInfo>();

    /**
     * Message apps with a packageType that are neither downloaded nor being downloaded.
     */
    public static List<OpenAppInfo> uninstalledMessageApps = new ArrayList<OpenAppInfo>();

    public static HashMap<String, OpenAppState> downloadStates = new HashMap<String, OpenAppState>();

    public static HashMap<String, OpenAppState> updateStates = new HashMap<String, OpenAppState>();

    public static HashMap<String, OpenAppState> pendingStates = new HashMap<String, OpenAppState>();
    public static HashMap<String, OpenAppState> cachedStates = new HashMap<String, OpenAppState>();

    /**
     * Set true by FetchOpenAppListTask when the server returns nothing, and removed after a
     * successful apply.
     */
    public static String failedPrefKey = "pref_app_failed";//上次获取应用失败的标志

    /**
     * Set by refresh once icon downloads are queued and by IconDownloadTask after each successful
     * icon download, so true does not mean every icon is on disk.
     */
    public static boolean iconsDownloaded = false;

    /**
     * Held by refresh while it clears and refills the lists.
     */
    public static Object lock = new Object();

    /**
     * Every list that refresh clears and fills; the icon pass walks them in this order.
     */
    public static List[] allAppLists = { installedToolApps, installedGroupApps, installedWebApps,
            installedMessageApps, toolApps, groupApps, webApps, messageApps, uninstalledMessageApps
    };

    private static List<OpenAppListener> listeners = new ArrayList<OpenAppListener>();

    /**
     * Six entries, the same count as menuTitles.
     */
    public static final int[] menuIcons = { R.drawable.mi_icon_remind, R.drawable.mi_icon_tuya,
            R.drawable.mi_icon_weizhi, R.drawable.mi_icon_voice_input, R.drawable.my_icon_change_bkg,
            R.drawable.my_icon_group_manager
    };

    public static final int[] menuTitles = { R.string.notify, R.string.wall_send_doodle_btn, R.string.location,
            R.string.voice, R.string.compose_message_menu_change_bkg,
            R.string.compose_message_menu_group_conversation
    };

    public static void refresh(Context context) {
        MyLog.info("refresh OpenAppList");
        OpenAppInfo info;

        rebuild:
        synchronized (lock) {
            for (List list : allAppLists)
                list.clear();

            List<OpenAppInfo> infos = WifiMessage.OpenAppList.queryAll(context);
            // Sorting before the split makes every list follow OpenAppInfo's natural order.
            Collections.sort(infos);

            for (OpenAppInfo openAppInfo : infos) {
                info = openAppInfo;
                // Apps with no context letters belong to no list.
                if (info == null || TextUtils.isEmpty(info.context))
                    continue;

                // Letters are tested independently, so one app can land in several lists: context
                // "mg" with a packageType, not downloaded and without a task, goes to groupApps,
                // messageApps and uninstalledMessageApps but to no installed list.
                if (!TextUtils.isEmpty(info.packageType)) {
                    if (info.context.contains("t"))
                        toolApps.add(info);
                    if (info.context.contains("w"))
                        webApps.add(info);
                    if (info.context.contains("g"))
                        groupApps.add(info);
                    if (info.context.contains("m")) {
                        messageApps.add(info);
                        if (!OpenAppUtils.isAppDownloaded(context, info)
                                && !AppGlobals.networkManager.hasTask(info.appId))
                            uninstalledMessageApps.add(info);
                    }
                }
                if (OpenAppUtils.isAppDownloaded(context, info)
                        || AppGlobals.networkManager.hasTask(info.appId)) {
                    if (info.context.contains("t"))
                        installedToolApps.add(info);
                    if (info.context.contains("w"))
                        installedWebApps.add(info);
                    if (info.context.contains("g"))
                        installedGroupApps.add(info);
                    if (info.context.contains("m"))
                        installedMessageApps.add(info);
                }
            }

            // When the SD card is unmounted or busy, icon downloads are skipped and
            // iconsDownloaded is not set, but listeners are still notified.
            if (CommonUtils.isSdCardUnmounted()
                    || CommonUtils.isSdCardShared()) {
                MyLog.warn("SD card 不存在，无法下载ICON for app");
                break rebuild;
            }

            File iconsDirFile = new File(Constants.iconsDir);
            if (!iconsDirFile.exists() || !iconsDirFile.isDirectory())
                iconsDirFile.mkdirs();

            // Only icons with no file at the final path are queued; each download writes to a temp
            // path first and is handed to ChannelApplication.execute.
            for (List<OpenAppInfo> list : allAppLists) {
                for (OpenAppInfo openAppInfo : list) {
                    info = openAppInfo;
                    if (!TextUtils.isEmpty(info.icon)) {
                        File iconFile = new File(
                                OpenAppUtils.getIconPath(info.icon));
                        if (!iconFile.exists()) {
                            File tmp = new File(
                                    OpenAppUtils.getTempIconPath(
                                            info.icon));
                            ChannelApplication.execute(new IconDownloadTask(context, info, tmp, iconFile));
                        }
                    }
                }
            }

            iconsDownloaded = true;
        } // END synchronized

        // Listeners run after the lock is released, on the caller's thread, including when icon
        // downloads were skipped.
        for (OpenAppListener listener : OpenAppManager.listeners)
            listener.onListUpdated();
    }

    /**
     * Null and already registered listeners are ignored, so each is notified once per refresh.
     */
    public static void addListener(OpenAppListener l) {
        if (l != null && !listeners.contains(l))
            listeners.add(l);
    }

    public static void removeListener(OpenAppListener l) {
        listeners.remove(l);
    }

    /**
     * 拉取开放应用
     */
    public static void updateOpenAppList(Context context) {
        // The default task resends any version code saved under "key_old_version_code".
        new FetchOpenAppListTask(context).execute();
    }

    /**
     * Same fetch, but reports the given version code as the previous one instead of the saved one.
     */
    public static void fetchOpenAppList(Context context, int versionCode) {
        new FetchOpenAppListTask(context, versionCode).execute();
    }

    /**
     * 从服务器获取open app的内容
     *
     * @param context
     * @param oldVerCode 大于0时作为pver参数发送
     * @return 从服务器返回的原始JSON字符串
     */
    public static String requestOpenAppJson(Context context, int oldVerCode) {
        try {
            // 获取包信息
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            
            String url = NetworkEndpoints.appIncSearchUrl;

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("scope", "all"));
            params.add(new BasicNameValuePair("locale", Locale.getDefault().toString()));
            params.add(new BasicNameValuePair("uid", XiaoMiAccount.getInstance(context).getUuid()));
            // ctx asks for all four kinds, sent as "t,g,w,m"; _t is the last sync time stored from
            // a previous response's ts.
            params.add(new BasicNameValuePair("ctx", OpenAppManager.KIND_T + ',' + OpenAppManager.KIND_G + "," + OpenAppManager.KIND_W + ',' + OpenAppManager.KIND_M));
            params.add(new BasicNameValuePair("_t", String.valueOf(SyncManager.getOpenTime(context))));
            // Version codes are prefixed with "an", e.g. versionCode 120 gives "an120".
            params.add(new BasicNameValuePair("ver", "an" + String.valueOf(pkgInfo.versionCode)));
            if (oldVerCode > 0) {
                params.add(new BasicNameValuePair("pver", "an" + String.valueOf(oldVerCode)));
            }

            try {
                HashMap<String, String> addHeaders = new HashMap<String, String>();
                Uri uri = Uri.parse(url);
                // The endpoint's host name is also sent in a mi-app-host header.
                addHeaders.put("mi-app-host", uri.getHost());
                return HttpRequestHelper.getWithParamsAndHosts(uri, params, context, addHeaders);
            } catch (MalformedURLException e) {
                MyLog.error("URL 转换失败, url = " + url, e);
            } catch (IOException e) {
                MyLog.error("网络错误 url = " + url, e);
            }


        } catch (PackageManager.NameNotFoundException e) {
            MyLog.error("获取PACKAGE INFO 失败!!! ", e);
        }

        // Reached after a URL, network or package lookup error, each logged; callers treat null as
        // a failed fetch.
        return null;
    }

}
