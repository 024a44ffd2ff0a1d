/*
 * Static helpers behind the open-app feature. An app opens either as a server-authorized web page,
 * with the authorized URL cached per context, or as its unpacked local index.html; both go through
 * OpenAppWebView. openAppAuthorized opens directly from a fresh cache entry or else starts
 * OpenAppAuthTask, which calls fetchAuthorization off the UI thread and then openWebPage. The
 * class also manages on-disk app folders and icons and builds the action and shortcut dialogs
 * whose listeners live in sibling classes. Several static fields hold process-wide state and stay
 * 0 or null until loadDimensions and loadClientJs run.
 */
package com.xiaomi.channel.openApp;

import com.xiaomi.channel.providers.WifiMessage;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.network.HostGroup;
import com.xiaomi.channel.common.network.HostManager;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.LRUCache;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.Constants;
import com.xiaomi.channel_mface.R;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenAppUtils {
    public static final String                  OPEN_APP_TYPE         = "open_app";
    public static final String                  OPEN_URL_TYPE         = "open_url";
    public static final String                  MIME_HTML             = "text/html";
    public static final String                  MIME_PLAIN            = "text/plain";
    public static final String                  NETWORK_NONE          = "none";

    /**
     * Subtracted from AppGlobals.screenWidth to give the max_width sent in client_info.
     */
    public static final int MAX_WIDTH_MARGIN                          = 100;
    /**
     * Pixel sizes set by loadDimensions; 0 until it runs.
     */
    public static int                           itemWidth;
    public static int                           itemHeight;
    /**
     * Text of the asset at CLIENT_JS_PATH; null until loadClientJs runs.
     */
    public static String                        clientJs;
    public static final String                  CLIENT_JS_PATH        = "ct/client.js";
    public static final String                  ENCODING_UTF8         = "utf-8";
    /**
     * fetchAuthorization returns RESULT_OK, RESULT_ERROR, or a code taken from the server's error
     * response. OpenAppAuthTask answers AUTH_FAILED_CODE with a password prompt.
     */
    public static final int RESULT_OK                                 = 0;
    public static final int RESULT_ERROR                              = -1;
    public static final int                     AUTH_FAILED_CODE      = 21302;

    public static LRUCache<String, View>        viewCache             = new LRUCache<String, View>(5);

    /**
     * Fixed 250 by 200 pixel layout parameters, one instance shared by every caller.
     */
    public static LinearLayout.LayoutParams itemLayoutParams          = new LinearLayout.LayoutParams(250, 200);

    /**
     * recordInstall removes ids from this set; removing an id that is not present does nothing.
     */
    public static Set<String> pendingAppIds                      = new HashSet<String>();
    public static Set<String> shownAppIds                        = new HashSet<String>();

    /**
     * Called when an app's package has finished downloading: the app is no longer pending.
     */
    public static void recordInstall(String appId) {
        pendingAppIds.remove(appId);
    }

    /**
     * 构建GET请求的query string
     */
    public static String buildQueryString(List<NameValuePair> params) {
        // Returns null, not an empty string, for a null or empty list. Each name and value is
        // URL-encoded and the trailing '&' is cut, so [(a,1),(b,"x y")] gives a=1&b=x+y.
        String result = null;

        if (params != null && params.size() != 0) {
            StringBuilder sb = new StringBuilder();

            for (NameValuePair nvp : params) {
                sb.append(URLEncoder.encode(nvp.getName())).append("=")
                        .append(URLEncoder.encode(nvp.getValue())).append("&");
            }

            sb.deleteCharAt(sb.length() - 1);
            result = sb.toString();
        }

        return result;
    }

    public static void openApp(Activity activity, String ids, String gid, String ctx,
            String appId) {
        // Same cache-or-authorize flow, with no extra parameters.
        openAppAuthorized(activity, ids, gid, ctx, appId, null);
    }

    /**
     * 打开网页应用，需要授权
     */
    public static void openAppAuthorized(Activity activity, String ids, String gid, String ctx,
            String appId, String extraParams) {
        // 如果有cache，直接打开
        boolean needAuth = true;
        OpenAppState cache = null;        
        HashMap<String, OpenAppState> cacheMap  = null;
        
        // ctx picks which of the four OpenAppManager maps is searched and later updated. Any value
        // other than t, g or m, including null, uses pendingStates.
        if ( "t".equals(ctx)) {
            cacheMap = OpenAppManager.downloadStates;
        } else if ("g".equals(ctx)) {
            cacheMap = OpenAppManager.updateStates;
        } else if ("m".equals(ctx)) {
            cacheMap = OpenAppManager.cachedStates;
        } else {
            cacheMap = OpenAppManager.pendingStates;
        }
        
        if (cacheMap.containsKey(appId)) {
            long now = System.currentTimeMillis();
            cache = cacheMap.get(appId);
            // duration is in seconds and fetchTime in milliseconds. With duration 600 and an entry
            // fetched 500 s ago, 500000 < 600000, so the page opens without a request.
            if (now - cache.fetchTime < cache.duration * 1000) {
                needAuth = false;
                openWebPage(activity, cache.url, ids, gid, appId, cache.needSign, extraParams);
            }
        }

        // 如果没有授权
        if (needAuth) {
            // An expired entry is reused and overwritten by the task, and a missing one is created
            // here, so the task always receives a non-null entry.
            if (cache == null) {
                cache = new OpenAppState();
            }
            new OpenAppAuthTask(activity, ids, gid, ctx, appId, cache, extraParams, cacheMap).execute();
        }
    }

    /**
     * 打开Http应用
     * 
     * @param needSign
     *            是否需要服务器签名此URL
     */
    public static void openWebPage(Activity activity, String url, String ids, String gid,
            String appId, boolean needSign, String extraParams) {
        // ids goes first. gid follows with '&' when the URL already had a query or ids was added.
        // extraParams is appended last without escaping. For example, url x/app with ids 12, gid
        // 34 and extras a=b gives x/app?ids=12&gid=34&a=b.
        StringBuilder sb = new StringBuilder(url);

        if (!TextUtils.isEmpty(ids)) {
            if (url.contains("?")) {
                sb.append("&ids=").append(ids);
            } else {
                sb.append("?ids=").append(ids);
            }
        }

        if (!TextUtils.isEmpty(gid)) {
            if (url.contains("?")) {
                sb.append("&gid=").append(gid);
            } else if (!TextUtils.isEmpty(ids)) {
                sb.append("&gid=").append(gid);
            } else {
                sb.append("?gid=").append(gid);
            }
        }

        String uri = sb.toString();

        if (!TextUtils.isEmpty(extraParams)) {
            if (uri.contains("?")) {
                uri = uri + "&" + extraParams;
            } else {
                uri = uri + "?" + extraParams;
            }
        }

        if (needSign) {
            // The finished URL, extras included, is passed with the least loaded API host to
            // HttpRequestHelper.requestWithAppHost, and the returned string is opened instead.
            uri = HttpRequestHelper.requestWithAppHost(uri, HostManager.selectLeastLoadedHost(
                    HostManager.getHostMap(activity, HostGroup.API), null));
        }

        // The intent carries the app id, the final URL and key_type 1, the same extras that
        // openLocalApp sends.
        Intent intent = new Intent(activity, OpenAppWebView.class);
        intent.putExtra("ext_appid", appId);
        intent.putExtra("share_url", uri);
        intent.putExtra("key_type", 1);

        activity.startActivity(intent);
    }

    public static void loadClientJs(final Context ctx) {
        // Callers that read clientJs before this runs get null.
        clientJs = CommonUtils.readAssetText(ctx, CLIENT_JS_PATH, ENCODING_UTF8);
    }

    public static void showAddShortcutDialog(final Context context, final int from_shortcut,
            final int title_string_id, final int pref_key_show_shortcut_remind) {
        // The message is the add_shortcut_dialog_msg format filled with the text of
        // title_string_id. The cancel button has no listener and only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.remind_add_shortcut_dialog_title))
                .setMessage(
                        context.getString(R.string.add_shortcut_dialog_msg,
                                context.getString(title_string_id)))
                .setPositiveButton(context.getString(R.string.remind_add_shortcut_dialog_ok),
                        new ShortcutClickListener(context, from_shortcut, title_string_id,
                                pref_key_show_shortcut_remind))
                .setNegativeButton(context.getString(R.string.remind_add_shortcut_dialog_cancel),
                        null).show();
    }

    /**
     * Rows are added only for flags that are true, shortcut first. With both flags false the list
     * is empty.
     */
    public static void showAppActionDialog(final Context context, 
            final OpenAppInfo openAppInfo, boolean shortcut, boolean delete) {
        String shortcutStr = context.getString(R.string.app_add_to_shortcut);
        String deleteStr   = context.getString(R.string.app_delete_app);

        ArrayList<String> items = new ArrayList<String>();

        if (shortcut) {
            items.add(shortcutStr);
        }

        if (delete) {
            items.add(deleteStr);
        }

        new AlertDialog.Builder(context).setItems(items.toArray(new String[items.size()]),
                new AppActionClickListener(items, shortcutStr, context, openAppInfo, deleteStr))
                .create().show();
    }

    public static void addAppShortcut(final Context context, String appId) {
        // Does nothing when the app is unknown, has no icon URL, its icon file is missing or the
        // file cannot be decoded. Only a decoded icon, scaled to 80 by 80, leads to the confirm
        // dialog.
        OpenAppInfo openAppInfo = WifiMessage.OpenAppList.getOpenAppInfo(context, appId);
        
        if (openAppInfo != null) {
            String iconPath = OpenAppUtils.getIconPath(openAppInfo.icon);
            
            if (!TextUtils.isEmpty(iconPath)) {
                File iconFile = new File(iconPath);
                if (iconFile.exists() && !iconFile.isDirectory()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
                    if ( bitmap!= null) {
                        Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, 80, 80, false);
                        
                        showAddShortcutConfirm(context, appId, openAppInfo.appName, scaleBitmap);
                    }
                }
            }
        }
    }

    public static void showAddShortcutConfirm(final Context context, 
            String appId, String shortName, final Bitmap icon) {
        // The name and icon are captured in ShortcutCreateClickListener, so the broadcast sends
        // exactly what the dialog described.
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.remind_add_shortcut_dialog_title))
                .setMessage(context.getString(R.string.add_shortcut_dialog_msg,
                                shortName))
                .setPositiveButton(context.getString(R.string.remind_add_shortcut_dialog_ok),
                        new ShortcutCreateClickListener(context, appId, shortName, icon))
                .setNegativeButton(context.getString(R.string.remind_add_shortcut_dialog_cancel),
                        null).show();
    }

    public static void deleteAppDir(String appId) {
        // 把目录删除
        File appDir = new File(Constants.htmlDir + "/" + appId);
        if (appDir.exists() && appDir.isDirectory()) {
            CommonUtils.deleteDirectory(appDir);
        }
    }

    /**
     * 解压应用包
     * 
     * @param zipPath 要解压的文件zip路径
     * @param openAppInfo 应用信息
     */
    public static void unpackApp(final String zipPath, OpenAppInfo openAppInfo) {
        // 清空再解压
        File unzipPath = new File(Constants.htmlDir + "/" + openAppInfo.appId);

        // Clearing the folder first keeps files from an earlier package out of the new one.
        if (unzipPath.exists()) {
            CommonUtils.deleteDirectory(unzipPath);
        }

        unzipPath.mkdirs();

        CommonUtils.unzip(zipPath, unzipPath.getAbsolutePath());

        // The downloaded archive is deleted once unzip returns.
        new File(zipPath).delete();
    }

    /**
     * 是否下载了app
     */
    public static boolean isAppDownloaded(Context context, OpenAppInfo openAppInfo) {

        // 默认本地已经下载
        boolean existed = true;

        // An empty packageType counts as downloaded. "full" defers to CommonUtils.isPackageReady,
        // "incr" needs a non-empty unpacked folder, and any other type is logged and counted as
        // missing.
        if (!TextUtils.isEmpty(openAppInfo.packageType)) {
            if ("full".equals(openAppInfo.packageType)) {
                if (!CommonUtils.isPackageReady(context, openAppInfo.appId)) {
                    existed = false;
                }
            } else if ("incr".equals(openAppInfo.packageType)) {
                // 解压之后的文件夹是否存在
                File appDir = new File(Constants.htmlDir + "/" + openAppInfo.appId);
                if (!appDir.exists() || !appDir.isDirectory() || appDir.listFiles().length <= 0) {
                    existed = false;
                }
            } else {
                MyLog.warn("erro to call isAppDownloaded appInfo.pack_type = "
                        + openAppInfo.packageType);
                existed = false;
            }
        }

        return existed;
    }

    static int fetchAuthorization(Activity activity, String ids, String gid, String ctx,
            String appId, OpenAppState cache) {
        int result = RESULT_ERROR;

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // 请求签名用的uid和psw
        params.add(new BasicNameValuePair("uid", XiaoMiAccount.getInstance(activity).getUserId()));
        params.add(new BasicNameValuePair("psw", XiaoMiAccount.getInstance(activity).getPassword()));
        params.add(new BasicNameValuePair("md5psw", "1"));

        // 应用网页用的ids或者gid
        params.add(new BasicNameValuePair("ctx", ctx));
        if (!TextUtils.isEmpty(ids)) {
            params.add(new BasicNameValuePair("ids", ids));
        }
        if (!TextUtils.isEmpty(gid)) {
            params.add(new BasicNameValuePair("gid", gid));
        }

        // 其他参数
        params.add(new BasicNameValuePair("app_id", appId));

        // 平台设备信息
        params.add(new BasicNameValuePair("pf", "an"));
        params.add(new BasicNameValuePair("fmt", "json"));

        // 国际化
        params.add(new BasicNameValuePair("locale", Locale.getDefault().toString()));

        // app版本 an{versionCode}
        try {
            PackageInfo appPackageInfo = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), PackageManager.GET_CONFIGURATIONS);

            // For versionCode 123 this sends ver=an123. If the package lookup fails, ver is left
            // out and the request still goes ahead.
            params.add(new BasicNameValuePair("ver", "an"
                    + String.valueOf(appPackageInfo.versionCode)));

        } catch (PackageManager.NameNotFoundException e) {
            MyLog.error("获取PACKAGE INFO 失败!!! ", e);
        }

        JSONObject clientInfo = new JSONObject();
        try {
            // 客户端的信息
            clientInfo.put("max_width", AppGlobals.screenWidth - MAX_WIDTH_MARGIN);
            clientInfo.put("locale", Locale.getDefault().toString());
            clientInfo.put("network", getNetworkType(activity));
        } catch (JSONException e) {
            MyLog.error("clientInfo 失败", e);
        }

        params.add(new BasicNameValuePair("client_info", clientInfo.toString()));

        try {
            
            HashMap<String, String> hostMap = new HashMap<String, String>();
            // The request goes to NetworkEndpoints.appInstantUrl, and the host map carries that
            // URL's host under mi-app-host.
            Uri uri = Uri.parse(NetworkEndpoints.appInstantUrl);
            hostMap.put("mi-app-host", uri.getHost());
            String jsonString = HttpRequestHelper.getWithParamsAndHosts(
                    uri, params,
                    activity, hostMap);
            // An empty response keeps the initial RESULT_ERROR.
            if (!TextUtils.isEmpty(jsonString)) {
                JSONObject json = new JSONObject(jsonString);

                if ("ok".equalsIgnoreCase(json.getString("result"))) {
                    JSONObject jsonData = json.getJSONObject("data");
                    // needSign is true only for redir 1; any other value opens the URL as is.
                    boolean needSign = jsonData.getInt("redir") == 1;
                    String urlWithIdsOrGid = jsonData.getString("url");
                    // Kept in seconds; openAppAuthorized multiplies it by 1000 when checking
                    // freshness.
                    long duration = jsonData.getLong("duration");

                    // Strips every &ids=digits and &gid=digits pair so openWebPage can append the
                    // current values: p?a=1&ids=12&gid=34 becomes p?a=1. A pair that follows '?'
                    // instead of '&' is kept.
                    cache.url = urlWithIdsOrGid.replaceAll("&(ids|gid)=[0-9]+", "");
                    cache.needSign = needSign;
                    cache.duration = duration;
                    cache.fetchTime = System.currentTimeMillis();

                    result = RESULT_OK;
                } else if ("error".equalsIgnoreCase(json.getString("result"))) {
                    // The server's code is returned unchanged, which is how AUTH_FAILED_CODE
                    // reaches OpenAppAuthTask. A missing field throws JSONException, which yields
                    // RESULT_ERROR.
                    result = json.getInt("code");
                } else {
                    result = RESULT_ERROR;
                }
            }
        } catch (MalformedURLException e) {
            MyLog.logException(e);
            result = RESULT_ERROR;
        } catch (IOException e) {
            MyLog.logException(e);
            result = RESULT_ERROR;
        } catch (JSONException e) {
            MyLog.logException(e);
            result = RESULT_ERROR;
        }

        return result;
    }
    
    /**
     * Loads the app's icon from its hashed file and falls back to the mi_icon_default drawable
     * when there is no icon URL, no file, or a file that cannot be decoded.
     */
    public static Drawable loadAppIcon(Context context, OpenAppInfo openAppInfo){
        Drawable bigIcon = null;
        
        String path = getIconPath(openAppInfo.icon);
        if ( path != null ) {
            File iconFile = new File(path);
            if (iconFile.exists() && !iconFile.isDirectory()) {
                Bitmap bitmap = BitmapFactory.decodeFile(iconFile.getAbsolutePath());
                if ( bitmap!= null) {
                    // Copies the whole bitmap through AppGlobals.screenMatrix, so the drawable's
                    // size follows that matrix.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), 
                            AppGlobals.screenMatrix,
                            false);
                    bigIcon = new BitmapDrawable(bitmap);
                }
            }
        }
        
        if ( bigIcon == null) {
            // set default icon
            bigIcon = context.getResources().getDrawable(R.drawable.mi_icon_default);
        }
        
        return bigIcon;
    }
    
    /**
     * An icon is stored as the hash of its URL plus .png in Constants.iconsDir; null when the URL
     * is empty.
     */
    public static String getIconPath(String iconUrl) {
        if (!TextUtils.isEmpty(iconUrl)) {
            return Constants.iconsDir + "/" + CommonUtils.hash(iconUrl) + ".png";
        } else {
            return null;
        }
    }
    
    public static String getTempIconPath(String iconUrl) {
        if (!TextUtils.isEmpty(iconUrl)) {
            // Same hashed name with a _temp suffix, so the temporary file sits beside the final
            // one.
            return Constants.iconsDir + "/" + CommonUtils.hash(iconUrl) + "_temp.png";
        } else {
            return null;
        }
    }

    /**
     * 打开app并且加上指定参数
     */
    public static void openLocalApp(Activity activity, String ids, String gid, String ctx, String appId, String extraParams) {
        // Local apps are not opened while storage is unavailable.
        if ( CommonUtils.isSdCardUnavailable()) {
            Toast.makeText(activity, activity.getString(R.string.app_need_sdcard_to_use)
                    , 0).show();
            return;
        }
        
        // A file URI to the app's index.html. Query parameters are appended by the same rules as
        // openWebPage, but the URL is never signed.
        String indexPath = Uri.fromFile(new File(Constants.htmlDir + "/" + appId + "/index.html")).toString();
        
        StringBuilder sb = new StringBuilder(indexPath);

        if (!TextUtils.isEmpty(ids)) {
            if (indexPath.contains("?")) {
                sb.append("&ids=").append(ids);
            } else {
                sb.append("?ids=").append(ids);
            }
        }

        if (!TextUtils.isEmpty(gid)) {
            if (indexPath.contains("?")) {
                sb.append("&gid=").append(gid);
            } else if (!TextUtils.isEmpty(ids)) {
                sb.append("&gid=").append(gid);
            } else {
                sb.append("?gid=").append(gid);
            }
        }

        String uri = sb.toString();

        if (!TextUtils.isEmpty(extraParams)) {
            if (uri.contains("?")) {
                uri = uri + "&" + extraParams;
            } else {
                uri = uri + "?" + extraParams;
            }
        }
         
        Intent intent = new Intent(activity, OpenAppWebView.class);
        intent.putExtra("ext_appid", appId);
        intent.putExtra("share_url", uri);
        intent.putExtra("key_type", 1);

        activity.startActivity(intent);
    }

    public static void loadDimensions(final Context ctx) {
        // Reads pixel sizes from the dimen resources into the shared itemWidth and itemHeight.
        itemWidth = ctx.getResources().getDimensionPixelSize(R.dimen.open_app_item_width);
        itemHeight = ctx.getResources().getDimensionPixelSize(R.dimen.open_app_item_height);
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        // Gives none without an active network and wifi on Wi-Fi; otherwise gives the lowercased
        // subtype name, so LTE becomes lte.
        String networkType = "none";

        if (activeInfo == null) {
            networkType = "none";
        } else if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            networkType = "wifi";
        } else {
            networkType = activeInfo.getSubtypeName().toLowerCase();
        }

        return networkType;
    }
}
