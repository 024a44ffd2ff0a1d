/*
 * Stateless static helpers grouped by topic. Many names lead to one implementation: the storage
 * checks all derive from the external storage state and the StatFs free-byte count, the network
 * checks from the active NetworkInfo, and the region checks from TelephonyManager and the locale.
 * The hash aliases lead to md5, and the highlight variants to highlightKeywords. The only mutable
 * static state is the last click time, the login flag and the set of accounts whose avatars were
 * prefetched.
 */
package com.xiaomi.channel.common.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.network.HostGroup;
import com.xiaomi.channel.common.network.HostManager;
import com.xiaomi.channel.common.network.HttpRequestHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import junit.framework.Assert;

/**
 * Helpers shared by the whole program: device and network state, external storage state, files,
 * hashing, bitmaps, text spans and small dialogs.
 * <p>
 * Images and downloads are cached on external storage, so the image and download checks fail
 * whenever the storage is not mounted. Features that only serve China (Sina, the map service,
 * the app center) follow the country of the SIM card, or of the locale without one.
 */
public class CommonUtils {
    /**
     * Free space below which external storage counts as full: nothing more is written.
     */
    private static final long STORAGE_FULL_BYTES = 1024L * 1024L;
    /**
     * Free space below which external storage counts as low: large downloads are refused.
     */
    private static final long STORAGE_LOW_BYTES = 10L * 1024L * 1024L;
    /**
     * Two clicks closer than this count as one.
     */
    private static final long DOUBLE_CLICK_INTERVAL = 800L;
    /**
     * Longest accepted name, counted in chars of the untrimmed name.
     */
    private static final int NAME_MAX_LENGTH = 20;
    /**
     * Both bounds are inclusive: 6 and 16 characters pass, 5 and 17 do not.
     */
    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int PASSWORD_MAX_LENGTH = 16;
    /**
     * Inserted before the extension by getMidThumbnailName.
     */
    private static final String MID_THUMBNAIL_SUFFIX = "_mid";
    /**
     * createShortcut sets this flag and isShortcutCreated reads it.
     */
    private static final String SHORTCUT_CREATED_PREF_KEY = "pref_shortcut_created";
    private static final String TEST_USER_PREF_KEY = "is_test_user";

    /**
     * Holds elapsedRealtime from the last isFastDoubleClick call. It starts at 0, so the first
     * call counts as slow unless the device booted less than 800 ms before.
     */
    private static long sLastClickTime = 0;
    private static boolean sLoginRequired = false;

    /**
     * Pair of bitmaps returned by createTitleAndListBitmaps; the caller owns both and decides when
     * to recycle them.
     */
    public static class TitleAndListBitmaps {
        private final Bitmap titleBitmap;
        private final Bitmap listBitmap;

        TitleAndListBitmaps(Bitmap titleBitmap, Bitmap listBitmap) {
            this.titleBitmap = titleBitmap;
            this.listBitmap = listBitmap;
        }

        public Bitmap getTitleBitmap() {
            return titleBitmap;
        }

        public Bitmap getListBitmap() {
            return listBitmap;
        }
    }

    // ---------------------------------------------------------------- asserts

    public static void assertTrue(boolean condition) {
        // assertTrue, check and checkTrue behave the same way: each throws junit's
        // AssertionFailedError on false, in every build.
        Assert.assertTrue(condition);
    }

    public static void check(boolean condition) {
        Assert.assertTrue(condition);
    }

    public static void checkTrue(boolean condition) {
        Assert.assertTrue(condition);
    }

    /**
     * Fails only in a debuggable build; a release build logs the failure and goes on.
     */
    public static void debugAssert(boolean condition) {
        // In a debuggable build a false condition throws before the warning, so the log line is
        // written only in release builds.
        if (!condition) {
            if (AppGlobals.isDebuggable()) {
                Assert.assertTrue(condition);
            }
            MyLog.warn("assertion failed at " + getCallStack());
        }
    }

    public static String getCallStack() {
        // Each frame becomes its own tab-indented "at" line, caller first, as in an exception
        // trace.
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // skip getStackTrace and this method
        for (int i = 2; i < elements.length; i++) {
            sb.append("\tat ").append(elements[i].toString()).append("\n");
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- external storage

    private static String getStorageState() {
        return Environment.getExternalStorageState();
    }

    private static long getStorageFreeBytes() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both values are cast before multiplying so a large card does not overflow int: 4,000,000
        // blocks of 4096 bytes is about 16 GB.
        return (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
    }

    /**
     * True when external storage is not mounted for reading and writing.
     */
    public static boolean isSdCardUnavailable() {
        // Read-only, shared, removed and checking states all count as unavailable here.
        return !Environment.MEDIA_MOUNTED.equals(getStorageState());
    }

    public static boolean isSdCardAvailable() {
        return !isSdCardUnavailable();
    }

    public static boolean isExternalStorageAvailable() {
        return !isSdCardUnavailable();
    }

    /**
     * True when there is no card in the slot at all.
     */
    public static boolean isSdCardMissing() {
        String state = getStorageState();
        return Environment.MEDIA_REMOVED.equals(state) || Environment.MEDIA_BAD_REMOVAL.equals(state);
    }

    /**
     * True when a card is present but not mounted (removed, unmounted, checking, unmountable).
     */
    public static boolean isSdCardUnmounted() {
        String state = getStorageState();
        return !Environment.MEDIA_MOUNTED.equals(state)
                && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)
                && !Environment.MEDIA_SHARED.equals(state);
    }

    /**
     * True while the card is shared with a computer over USB.
     */
    public static boolean isSdCardShared() {
        return Environment.MEDIA_SHARED.equals(getStorageState());
    }

    public static boolean isSdCardReadOnly() {
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(getStorageState());
    }

    /**
     * True when mounted storage has less than a megabyte free.
     */
    public static boolean isSdCardFull() {
        // Only mounted storage is measured, so missing storage reports not full.
        // isSdcardDownloadDisabled covers both cases.
        return !isSdCardUnavailable() && getStorageFreeBytes() < STORAGE_FULL_BYTES;
    }

    /**
     * True when mounted storage has less than ten megabytes free.
     */
    public static boolean isStorageLow() {
        return !isSdCardUnavailable() && getStorageFreeBytes() < STORAGE_LOW_BYTES;
    }

    /**
     * Downloads land on external storage, so they are off while it is unusable or full.
     */
    public static boolean isSdcardDownloadDisabled() {
        return isSdCardUnavailable() || isSdCardFull();
    }

    /**
     * Images are loaded through the cache on external storage; without it they are skipped and
     * the caller shows its default picture.
     */
    public static boolean isImageLoadingDisabled() {
        return isSdCardUnavailable();
    }

    /**
     * Avatar loading and the no-image mode follow the same single storage check as
     * isImageLoadingDisabled.
     */
    public static boolean isAvatarLoadingDisabled() {
        return isImageLoadingDisabled();
    }

    public static boolean isNoImageMode() {
        return isImageLoadingDisabled();
    }

    /**
     * Voice messages are played from and recorded to external storage: busy while the card is
     * shared, unavailable while it is not mounted.
     */
    public static boolean isAudioBusy() {
        return isSdCardShared();
    }

    public static boolean isAudioUnavailable() {
        return isSdCardUnavailable();
    }

    public static boolean isRecordBlocked() {
        return isSdCardShared();
    }

    public static boolean isRecordUnavailable() {
        // Recording also needs free space, unlike playback, which only needs the storage mounted.
        return isSdCardUnavailable() || isSdCardFull();
    }

    // ---------------------------------------------------------------- network

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no connectivity service or no active network; every caller treats
        // null as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isOffline() {
        return !isNetworkAvailable(AppGlobals.getApplication());
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Only the active network counts, so a connected wifi that is not the default network
        // gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifi() {
        return isWifiConnected(AppGlobals.getApplication());
    }

    /**
     * Wifi, or a mobile network of the 3G generation or later.
     */
    public static boolean isFastNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Any connected type other than mobile, wifi included, counts as fast.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        // The 2G subtypes and an unknown subtype count as slow. Every other subtype, including
        // ones not listed here, counts as fast: EDGE gives false, while UMTS or LTE give true.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            default:
                return true;
        }
    }

    public static boolean isSlowNetwork() {
        Context context = AppGlobals.getApplication();
        // False when offline, so being offline and being on a slow network stay distinct.
        return isNetworkAvailable(context) && !isFastNetwork(context);
    }

    public static boolean shouldAutoDownload(Context context) {
        // Follows isFastNetwork alone; storage is not checked here.
        return isFastNetwork(context);
    }

    public static boolean isCdmaNetwork(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Reads the phone type, not the connected network, so a CDMA phone on wifi still gives
        // true.
        return tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;
    }

    public static String getWifiSsid(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm == null) {
            return null;
        }
        WifiInfo info = wm.getConnectionInfo();
        // Null when the wifi service or its connection info is missing.
        return info == null ? null : info.getSSID();
    }

    // ---------------------------------------------------------------- phone, country and locale

    private static TelephonyManager getTelephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * True when a SIM card is present and ready.
     */
    public static boolean isPhoneAvailable(Context context) {
        TelephonyManager tm = getTelephony(context);
        // Needs both a radio (phone type not NONE) and a SIM in the READY state; a locked or
        // absent SIM gives false.
        return tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE
                && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * True when a SIM card is ready and the device handles SMS, which a data-only device does not.
     */
    public static boolean canSendSms(Context context) {
        // isPhoneAvailable runs first, so getTelephony is known to be non-null for the second
        // call. canReceiveSms and isSmsSyncEnabled give the same answer.
        return isPhoneAvailable(context) && getTelephony(context).isSmsCapable();
    }

    public static boolean canReceiveSms(Context context) {
        return canSendSms(context);
    }

    public static boolean isSmsSyncEnabled(Context context) {
        return canReceiveSms(context);
    }

    public static boolean isPhoneRegisterSupported(Context context) {
        return isPhoneAvailable(context);
    }

    /**
     * The upper-case country of the SIM card, else of the network, else of the locale.
     */
    public static String getCountryIso(Context context) {
        // The fallback order is SIM, then network, then locale. A SIM from France gives "FR"; with
        // no SIM and no network country, a zh_CN locale gives "CN".
        String iso = null;
        TelephonyManager tm = getTelephony(context);
        if (tm != null) {
            iso = tm.getSimCountryIso();
            if (TextUtils.isEmpty(iso)) {
                iso = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        // Locale.US is used so the upper-casing does not depend on the user's language.
        return iso == null ? "" : iso.toUpperCase(Locale.US);
    }

    /**
     * The country the user chose, as kept in the preferences; empty when none was chosen.
     */
    public static String getCountryCode(Context context) {
        return PreferenceUtils.getString3(context, PreferenceUtils.COUNTRY_PREF_KEY, "");
    }

    public static boolean isChinaRegion(Context context) {
        // An exact match, which relies on getCountryIso already having upper-cased the value.
        return "CN".equals(getCountryIso(context));
    }

    public static boolean useBaiduMap(Context context) {
        return isChinaRegion(context);
    }

    /**
     * True when the SIM card belongs to a mainland China operator (MCC 460).
     */
    public static boolean isChinaMainland(Context context) {
        TelephonyManager tm = getTelephony(context);
        String op = tm == null ? null : tm.getSimOperator();
        // The SIM operator is the MCC followed by the MNC, as in "46001", so its first three
        // digits are the country code.
        return op != null && op.startsWith("460");
    }

    public static boolean useFirstSmsGateway(Context context) {
        return isChinaMainland(context);
    }

    /**
     * True when the SIM card belongs to China Mobile (46000, 46002, 46007).
     */
    public static boolean isChinaMobile(Context context) {
        TelephonyManager tm = getTelephony(context);
        String op = tm == null ? null : tm.getSimOperator();
        return "46000".equals(op) || "46002".equals(op) || "46007".equals(op);
    }

    public static boolean isChinaLocale(Context context) {
        // Uses the locale of the resources configuration, which can differ from the SIM country
        // that isChinaRegion reads.
        return "CN".equalsIgnoreCase(context.getResources().getConfiguration().locale.getCountry());
    }

    public static boolean isChineseLanguage(Context context) {
        return "zh".equalsIgnoreCase(context.getResources().getConfiguration().locale.getLanguage());
    }

    // ---------------------------------------------------------------- device and features

    public static boolean isXiaomiDevice() {
        // Compared with Build.MANUFACTURER ignoring case. The two aliases below and supportsMiba()
        // give the same answer.
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isXiaomiSystem() {
        return isXiaomiDevice();
    }

    public static boolean isMiui() {
        return isXiaomiDevice();
    }

    public static boolean isTestBuild() {
        return AppGlobals.isDebuggable();
    }

    public static boolean isTestUser(Context context) {
        return PreferenceUtils.getBoolean2(context, TEST_USER_PREF_KEY, false);
    }

    public static boolean isLargeScreen() {
        // Masks the size bits of screenLayout. Large and xlarge both pass, since the size
        // constants are ordered by size.
        int size = AppGlobals.getApplication().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isProximitySensorDisabled() {
        SensorManager sm = (SensorManager) AppGlobals.getApplication().getSystemService(
                Context.SENSOR_SERVICE);
        // Disabled when there is no sensor service or no default proximity sensor.
        return sm == null || sm.getDefaultSensor(Sensor.TYPE_PROXIMITY) == null;
    }

    /**
     * MP3 playback of voice messages needs Android 2.3 or later.
     */
    public static boolean isMp3Enabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    // Services that serve China only.

    public static boolean isGoAroundEnabled() {
        return isChinaRegion(AppGlobals.getApplication());
    }

    public static boolean supportsMiba() {
        return isXiaomiDevice();
    }

    public static boolean supportsMiba(Context context) {
        return isChinaRegion(context);
    }

    public static boolean isAppCenterEnabled(Context context) {
        return isChinaRegion(context);
    }

    public static boolean isMidianEnabled(Context context) {
        return isChinaRegion(context);
    }

    public static boolean isRobotEnabled(Context context) {
        return isChinaRegion(context);
    }

    public static boolean isSinaLoginEnabled(Context context) {
        return isChinaRegion(context);
    }

    public static boolean isSubscriptionEnabled(Context context) {
        return isChinaRegion(context);
    }

    // Help and introduction pages are pictures with Chinese text.

    public static boolean isSpecialHelpEnabled(Context context) {
        return isChineseLanguage(context);
    }

    public static boolean shouldShowHelpPage(Context context) {
        return isChineseLanguage(context);
    }

    public static boolean shouldShowUpgradeIntro(Context context) {
        return isChineseLanguage(context);
    }

    public static boolean isIntroductionEnabled(Context context) {
        return isChineseLanguage(context);
    }

    public static boolean isSyncEnabled(Context context) {
        // Reads the device-wide automatic sync switch; the context is not used.
        return ContentResolver.getMasterSyncAutomatically();
    }

    public static boolean isLocationAvailable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS provider or the network provider being enabled is enough.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static boolean shouldUseGps(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean is24HourFormat(Context context) {
        return android.text.format.DateFormat.is24HourFormat(context);
    }

    public static boolean isFastDoubleClick() {
        // Every call becomes the new reference time, fast or not. Taps at 0, 500 and 1000 ms
        // therefore give slow, fast, fast. elapsedRealtime is unaffected by changes to the wall
        // clock.
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - sLastClickTime < DOUBLE_CLICK_INTERVAL;
        sLastClickTime = now;
        return fast;
    }

    public static void setLoginRequired(boolean required) {
        sLoginRequired = required;
    }

    public static boolean hasAccount(Context context) {
        // An account exists when the jid provider gives a non-null id for the context.
        return AppGlobals.jidProvider.getJid(context) != null;
    }

    public static boolean o(Context context) {
        return !hasAccount(context);
    }

    /**
     * The url with its host replaced by the download host that HostManager picks; the url as it
     * is when there is none.
     */
    public static String resolveUrl(Context context, String url) {
        // The least-loaded download-file host is picked with no host excluded (null). An empty or
        // null pick keeps the url unchanged.
        String host = HostManager.selectLeastLoadedHost(
                HostManager.getHostMap(context, HostGroup.DOWNLOAD_FILE), null);
        return TextUtils.isEmpty(host) ? url : HttpRequestHelper.replaceHost(url, host);
    }

    public static String buildUrl(Context context, String url) {
        return resolveUrl(context, url);
    }

    /**
     * Asks the API host for a short form of the url. Blocking; null when the server gives none.
     */
    public static String getShortUrl(String url) {
        // The reply is JSON: success needs "S" equal to "OK" in any case and a non-empty "R".
        // Network and parse errors are logged and give null, just like a refusal, so callers
        // cannot tell the cases apart.
        java.util.List<org.apache.http.NameValuePair> params = new ArrayList<org.apache.http.NameValuePair>();
        params.add(new org.apache.http.message.BasicNameValuePair("url", url));
        try {
            String response = HttpRequestHelper.getWithParamsAndContext(
                    Uri.parse(com.xiaomi.channel.common.network.NetworkEndpoints.shortUrlUrl), params,
                    AppGlobals.getApplication());
            if (!TextUtils.isEmpty(response)) {
                org.json.JSONObject json = new org.json.JSONObject(response);
                if ("OK".equalsIgnoreCase(json.optString("S"))) {
                    String shortUrl = json.optString("R");
                    return TextUtils.isEmpty(shortUrl) ? null : shortUrl;
                }
            }
        } catch (IOException e) {
            MyLog.error(e);
        } catch (org.json.JSONException e) {
            MyLog.error(e);
        }
        return null;
    }

    // accounts whose avatars were already asked for in this process
    private static final java.util.Set<String> prefetchedAvatars =
            java.util.Collections.synchronizedSet(new java.util.HashSet<String>());

    /**
     * Fetches the account's details once per process, off the calling thread, and puts its
     * avatar thumbnails into the image cache so that the list shows them without waiting.
     */
    public static void prefetchAvatar(final String accountId) {
        // Set.add returns false for an account already present, so checking and marking happen in
        // one step and two threads cannot both start a fetch. The account is marked before the
        // fetch runs. When avatar loading is off the account is not marked, so a later call tries
        // again.
        if (TextUtils.isEmpty(accountId) || isAvatarLoadingDisabled() || !prefetchedAvatars.add(accountId)) {
            return;
        }
        AsyncTaskUtils.execute(new android.os.AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                BuddyEntry entry = new BuddyEntry();
                entry.accountId = accountId;
                // Only the detail half of the returned pair is used; a null detail skips the
                // photos.
                com.xiaomi.channel.common.data.BuddyEntryDetail detail =
                        com.xiaomi.channel.common.network.BuddyDetailFetcher.fetchBuddyDetail(entry, 0L, true).first;
                if (detail != null) {
                    for (String photo : detail.getPhotos()) {
                        // Called only so the thumbnail lands in the cache; the returned bitmap is
                        // not kept.
                        com.loopj.android.image.WebImageCache.getBitmap(AppGlobals.getApplication(),
                                PhotoNameUtil.getThumbnailUrl(photo), null);
                    }
                }
                return null;
            }
        });
    }

    // ---------------------------------------------------------------- packages and intents

    public static int getVersionCode(Context context) {
        try {
            // Errors are logged; getVersionCode then gives 0 and getVersionName an empty string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            MyLog.error(e);
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            MyLog.error(e);
            return "";
        }
    }

    /**
     * A failed lookup means not installed. Flags 0 ask for no extra package info.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPackageReady(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        // Only activities that match with the DEFAULT category count, which are the ones
        // startActivity can reach.
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static boolean isShortcutCreated(Context context) {
        return PreferenceUtils.getBoolean2(context, SHORTCUT_CREATED_PREF_KEY, false);
    }

    /**
     * Puts a launcher shortcut that starts the intent, and remembers that it is there.
     */
    public static void createShortcut(Context context, Intent intent, String name, int iconResId,
            boolean duplicate) {
        // The launcher broadcast carries the name, target intent, icon and duplicate flag. The
        // preference is set right after sending, whether or not a launcher acted on it.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        shortcut.putExtra("duplicate", duplicate);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, iconResId));
        context.sendBroadcast(shortcut);
        PreferenceUtils.putBoolean2(context, SHORTCUT_CREATED_PREF_KEY, true);
    }

    // ---------------------------------------------------------------- dialogs and toasts

    public static void showConfirmDialog(String message, Activity activity, Runnable positiveAction,
            Runnable negativeAction) {
        // Posted to the UI thread, so callers on any thread may use it; the dialog itself is built
        // by ConfirmDialogTask.
        activity.runOnUiThread(new ConfirmDialogTask(activity, message, positiveAction, negativeAction));
    }

    /**
     * showAlertWithCallbacks and showMessageDialog are the same call; showAlert and showMessage
     * pass no actions.
     */
    public static void showAlertWithCallbacks(String message, Activity activity,
            Runnable positiveAction, Runnable negativeAction) {
        showConfirmDialog(message, activity, positiveAction, negativeAction);
    }

    public static void showMessageDialog(String message, Activity activity,
            Runnable positiveAction, Runnable negativeAction) {
        showConfirmDialog(message, activity, positiveAction, negativeAction);
    }

    public static void showAlert(String message, Activity activity) {
        showConfirmDialog(message, activity, null, null);
    }

    public static void showMessage(String message, Activity activity) {
        showConfirmDialog(message, activity, null, null);
    }

    public static void showToast(final String message, final Activity activity) {
        // Like the dialogs, the toast runs on the UI thread, so a worker thread may call this.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ---------------------------------------------------------------- maps

    /**
     * Opens the location in a map application.
     */
    public static void showLocation(Activity activity, double longitude, double latitude,
            String title, String text) {
        // Latitude goes first in the geo uri even though longitude is the first parameter.
        // Longitude 116.4, latitude 39.9 and title "Home" give
        // "geo:39.900000,116.400000?q=39.900000,116.400000(Home)". Locale.US keeps the decimal
        // separator a dot.
        String label = TextUtils.isEmpty(title) ? "" : "(" + Uri.encode(title) + ")";
        Uri uri = Uri.parse(String.format(Locale.US, "geo:%1$f,%2$f?q=%1$f,%2$f%3$s", latitude,
                longitude, label));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (isIntentAvailable(activity, intent)) {
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, ResourceIds.unsupported_intent, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares the message text with the location as a map link.
     */
    public static void shareAttachment(Activity activity, double longitude, double latitude,
            String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Also latitude first, without a query. The geo link follows the text after a space, or
        // stands alone when the text is empty.
        String geo = String.format(Locale.US, "geo:%1$f,%2$f", latitude, longitude);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(text) ? geo : text + " " + geo);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    // ---------------------------------------------------------------- text and spans

    /**
     * Returns text with the first occurrence of keyword underlined and clickable; text without
     * keyword is returned unchanged.
     */
    public static CharSequence makeClickable(CharSequence text, String keyword,
            View.OnClickListener listener) {
        SpannableString spannable = new SpannableString(text);
        // Only the first match is marked. A null or empty keyword, or one not found, leaves start
        // at -1 and the text gets no spans. For example, "read the terms" with "terms" marks 9 to
        // 14.
        int start = TextUtils.isEmpty(keyword) ? -1 : text.toString().indexOf(keyword);
        if (start >= 0) {
            int end = start + keyword.length();
            spannable.setSpan(new LinkClickSpan(listener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new UnderlineCharacterStyle(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * The text followed by the link text, which is underlined and calls the listener.
     */
    public static CharSequence buildLinkText(String text, String linkText,
            View.OnClickListener listener) {
        // makeClickable marks the first occurrence, so when linkText also appears inside text,
        // that earlier copy is the one marked.
        return makeClickable(text + linkText, linkText, listener);
    }

    /**
     * Shows text in the view with every occurrence of each keyword drawn in the color.
     */
    public static void highlightKeywords(TextView view, String text, String[] keywords, int color) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (text != null && keywords != null) {
            // Matching ignores case by lowering both sides in the default locale. Positions found
            // in the lowered copy are applied to the original text. Each search resumes after the
            // previous match, so overlaps are not colored: "aaa" with "aa" colors only 0 to 2.
            // Null text shows empty, and null keywords show the text without color.
            String lower = text.toLowerCase(Locale.getDefault());
            for (String keyword : keywords) {
                if (TextUtils.isEmpty(keyword)) {
                    continue;
                }
                String key = keyword.toLowerCase(Locale.getDefault());
                int start = lower.indexOf(key);
                while (start >= 0) {
                    spannable.setSpan(new ForegroundColorSpan(color), start, start + key.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = lower.indexOf(key, start + key.length());
                }
            }
        }
        view.setText(spannable);
    }

    /**
     * highlightKeyword, highlightText, setHighlightText and setHighlightedText are the same
     * single-keyword call.
     */
    public static void highlightKeyword(TextView view, String text, String keyword, int color) {
        highlightKeywords(view, text, new String[] { keyword }, color);
    }

    public static void highlightText(TextView view, String text, String keyword, int color) {
        highlightKeywords(view, text, new String[] { keyword }, color);
    }

    public static void setHighlightText(TextView view, String text, String keyword, int color) {
        highlightKeywords(view, text, new String[] { keyword }, color);
    }

    public static void setHighlightedText(TextView view, String text, String keyword, int color) {
        highlightKeywords(view, text, new String[] { keyword }, color);
    }

    /**
     * Like setHighlightText, but the color is a color resource id.
     */
    public static void setMessageText(TextView view, CharSequence text, String keyword,
            int colorResId) {
        // The color is resolved from the view's resources. Spans already on the text are lost,
        // since only its toString is colored.
        int color = view.getResources().getColor(colorResId);
        highlightKeywords(view, text == null ? null : text.toString(), new String[] { keyword },
                color);
    }

    /**
     * The pinyin of each Chinese character of text in upper case, the other characters as they
     * are, all run together.
     */
    public static String toPinyin(String text) {
        StringBuilder sb = new StringBuilder();
        // The token targets are appended in order; the conversion itself belongs to HanziToPinyin.
        for (HanziToPinyin.Token token : HanziToPinyin.getInstance().get(text)) {
            sb.append(token.target);
        }
        return sb.toString();
    }

    public static String getSeparator() {
        return ", ";
    }

    public static String join(ArrayList<String> items, String separator) {
        // TextUtils.join puts the separator only between items, so a single item comes back as it
        // is.
        return TextUtils.join(separator, items);
    }

    /**
     * A value the server sent is usable unless it is empty or the text "null".
     */
    public static boolean isValid(String value) {
        return !TextUtils.isEmpty(value) && !"null".equalsIgnoreCase(value);
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email)
                && email.matches("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}");
    }

    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url)
                && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static boolean isValidIcon(String icon) {
        return isValidUrl(icon);
    }

    /**
     * Checks a non-empty name: 0 when it is accepted, else the string resource of the error.
     */
    public static int checkName(String name) {
        // name must not be null. Whitespace alone fails as empty, but the length check uses the
        // untrimmed name, so 19 letters plus two spaces (21 chars) is too long.
        if (name.trim().length() == 0) {
            return ResourceIds.name_cannot_be_empty;
        }
        if (name.length() > NAME_MAX_LENGTH) {
            return ResourceIds.name_too_long;
        }
        return 0;
    }

    /**
     * Checks a password: 0 when it is accepted, else the string resource of the error. A
     * password is 6 to 16 printable ASCII characters without spaces.
     */
    public static int checkPassword(String password) {
        // Length is checked before characters, so "ab c" reports too short. The allowed range is
        // '!' (33) to '~' (126); space, control characters and anything outside ASCII fail.
        if (password.length() < PASSWORD_MIN_LENGTH) {
            return ResourceIds.password_too_short;
        }
        if (password.length() > PASSWORD_MAX_LENGTH) {
            return ResourceIds.password_too_long;
        }
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (c <= ' ' || c > '~') {
                return ResourceIds.password_invalid_char;
            }
        }
        return 0;
    }

    public static String getRandomString(int length) {
        // 36 possible characters, lower-case letters and digits, drawn from java.util.Random; a
        // length of 0 gives an empty result.
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    public static byte[] toBytes(String text) {
        try {
            // UTF-8 is present on every Java platform, so the fallback to the default charset is
            // not expected to run.
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text.getBytes();
        }
    }

    public static int getByteLength(String text) {
        // Counts UTF-8 bytes, so "a中" is 1 + 3 = 4; null gives 0.
        return text == null ? 0 : toBytes(text).length;
    }

    // ---------------------------------------------------------------- accounts and buddies

    /**
     * The part of an account before "@"; an account without "@" is returned as it is.
     */
    public static String getAccountName(String account) {
        if (account == null) {
            return null;
        }
        int at = account.indexOf('@');
        return at < 0 ? account : account.substring(0, at);
    }

    public static String toDisplayName(String account) {
        return getAccountName(account);
    }

    /**
     * The value of the first contact of the type ("PH", "EM") in a contact_value JSON, or null.
     */
    public static String getContactMd5(String contactValueJson, String type) {
        // parseExternalIds gives a map keyed by type, and only the first entry of that type's list
        // is used.
        ArrayList<BuddyEntry.ExternalIdSetting> list = BuddyEntry.parseExternalIds(contactValueJson).get(type);
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0).contactValue;
    }

    public static boolean isFemale(BuddyEntry entry) {
        // The constant is the receiver of equals, so a null gender code gives false.
        return BuddyEntry.GENDER_FEMALE.equals(entry.getGenderCode());
    }

    public static boolean isInvalidEntry(BuddyEntry entry) {
        return isFemale(entry);
    }

    public static boolean isValidEntry(BuddyEntry entry) {
        return BuddyEntry.GENDER_MALE.equals(entry.getGenderCode());
    }

    /**
     * The localized label of a gender ("M", "F" or a label); empty for an unknown gender.
     */
    public static String getSexText(Context context, String gender) {
        // context is not used. getProfileLabel and formatCardValue return the same label.
        return BuddyEntry.genderDisplayName(gender);
    }

    public static String getProfileLabel(Context context, String gender) {
        return getSexText(context, gender);
    }

    public static String formatCardValue(Context context, String gender) {
        return getSexText(context, gender);
    }

    // ---------------------------------------------------------------- hashing

    private static byte[] md5Bytes(byte[] data) {
        // MD5 is required on every Java platform, so the exception is rethrown unchecked rather
        // than handled.
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Two lower-case digits per byte, high nibble first. The 0xf mask drops sign
            // extension, so byte -1 gives "ff" and 10 gives "0a".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /**
     * The lower-case hex MD5 of the UTF-8 bytes of text.
     */
    public static String md5(String text) {
        // Always 32 lower-case hex characters. digest, hashString and the password and encode
        // aliases below all return this same value.
        return toHexString(md5Bytes(toBytes(text)));
    }

    public static String digest(String text) {
        return md5(text);
    }

    public static String hashString(String text) {
        return md5(text);
    }

    public static String hashPassword(String password) {
        return md5(password);
    }

    public static String encodePassword(String password) {
        return md5(password);
    }

    public static String encode(String password) {
        return md5(password);
    }

    public static String convertPassword(String password) {
        return md5(password);
    }

    /**
     * The file name kept for a resource id: the hex MD5 of the id.
     */
    public static String hash(String resourceId) {
        // hash and its four aliases all give the md5, so a resource id always maps to the same
        // 32-character name.
        return md5(resourceId);
    }

    public static String toFileName(String resourceId) {
        return hash(resourceId);
    }

    public static String convertResourceId(String resourceId) {
        return hash(resourceId);
    }

    public static String toLocalPath(String resourceId) {
        return hash(resourceId);
    }

    public static String toCacheKey(String resourceId) {
        return hash(resourceId);
    }

    /**
     * The name of the mid-size thumbnail kept beside a thumbnail: "_mid" before the extension.
     */
    public static String getMidThumbnailName(String name) {
        if (name == null) {
            return null;
        }
        // The suffix goes before the last dot: "a.jpg" gives "a_mid.jpg", "a.b.png" gives
        // "a.b_mid.png", and "a" gives "a_mid".
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name + MID_THUMBNAIL_SUFFIX
                : name.substring(0, dot) + MID_THUMBNAIL_SUFFIX + name.substring(dot);
    }

    /**
     * These four names return exactly what getMidThumbnailName does.
     */
    public static String getOldFileName(String name) {
        return getMidThumbnailName(name);
    }

    public static String getFallbackUrl(String name) {
        return getMidThumbnailName(name);
    }

    public static String getLocalFallbackPath(String name) {
        return getMidThumbnailName(name);
    }

    public static String toAlternateName(String name) {
        return getMidThumbnailName(name);
    }

    public static byte[] getFileDigest(String path) throws IOException, NoSuchAlgorithmException {
        // Reads in 8 KB blocks, so a large file is never held in memory whole. The stream is
        // closed even when reading throws.
        InputStream in = new BufferedInputStream(new FileInputStream(path));
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            return md.digest();
        } finally {
            in.close();
        }
    }

    public static int getFileCrc32(File file) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            CRC32 crc = new CRC32();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                crc.update(buffer, 0, n);
            }
            // The 32-bit CRC is cast to int, so values above 0x7fffffff come back negative.
            return (int) crc.getValue();
        } finally {
            in.close();
        }
    }

    // ---------------------------------------------------------------- files

    public static String buildFilePath(File dir, String name) {
        return new File(dir, name).getAbsolutePath();
    }

    public static String buildFilePath(String dir, String name) {
        return new File(dir, name).getAbsolutePath();
    }

    /**
     * A path in dir for name that no file takes yet: "a.jpg", then "a(1).jpg", "a(2).jpg", ...
     */
    public static String getUniqueFilePath(File dir, String name) {
        File file = new File(dir, name);
        int dot = name.lastIndexOf('.');
        String base = dot < 0 ? name : name.substring(0, dot);
        String ext = dot < 0 ? "" : name.substring(dot);
        // Numbers are tried in turn until a name is free: with a.jpg and a(1).jpg present, the
        // result is a(2).jpg.
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "(" + i + ")" + ext);
        }
        return file.getAbsolutePath();
    }

    public static void createParentDirs(String path) {
        File parent = new File(path).getParentFile();
        // Nothing happens for a path with no parent or whose parent already exists. A failing
        // mkdirs is not reported.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /**
     * Makes the folder of path and removes an earlier file at path, so a new one can be written.
     */
    public static void prepareFile(String path) {
        createParentDirs(path);
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Puts a .nomedia file in dir so the gallery does not list the pictures kept there.
     */
    public static void prepareDirectory(File dir) {
        // If dir does not exist, createNewFile throws and the error is only logged.
        File nomedia = new File(dir, ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                MyLog.error(e);
            }
        }
    }

    public static void copyFile(File src, File dest) throws IOException {
        // The folder of dest is created first, and an existing dest is overwritten. Both streams
        // are closed even when copying throws, the output first.
        createParentDirs(dest.getAbsolutePath());
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dest);
            try {
                copyStream(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // Stops when read reports the end of the stream. Both streams are left open for the
        // caller.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    /**
     * Depth first: files and subfolders go before the folder itself, since File.delete removes
     * only an empty folder. On a plain file listFiles gives null, so just that file is deleted.
     */
    public static void deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDirectory(f);
                } else {
                    f.delete();
                }
            }
        }
        dir.delete();
    }

    /**
     * Unpacks the zip file into destDir; false when the zip cannot be read or written out.
     */
    public static boolean unzip(String zipPath, String destDir) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(zipPath);
            File dest = new File(destDir);
            // Canonical paths resolve ".." and links, so an entry named "../x" lands outside
            // destPath. destDir need not exist yet.
            String destPath = dest.getCanonicalPath();
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(dest, entry.getName());
                // an entry that climbs out of destDir is not written
                if (!target.getCanonicalPath().startsWith(destPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made for every file, since a zip need not list a folder entry
                // before its files.
                createParentDirs(target.getAbsolutePath());
                InputStream in = zip.getInputStream(entry);
                OutputStream out = new FileOutputStream(target);
                try {
                    copyStream(in, out);
                } finally {
                    out.close();
                    in.close();
                }
            }
            return true;
        } catch (IOException e) {
            MyLog.error(e);
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    MyLog.error(e);
                }
            }
        }
    }

    /**
     * Adds the files of dir that the filter accepts to zip, under prefix (none when null), and
     * the folders below it the same way.
     */
    public static void zipDirectory(ZipOutputStream zip, File dir, String prefix, FileFilter filter)
            throws IOException {
        // A dir with a.txt and sub/b.txt and a null prefix gives the entries "a.txt" and
        // "sub/b.txt". Folders add no entry of their own, so empty ones are left out, and the
        // filter is applied to files only.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = prefix == null ? f.getName() : prefix + "/" + f.getName();
            if (f.isDirectory()) {
                zipDirectory(zip, f, name, filter);
            } else if (filter == null || filter.accept(f)) {
                zip.putNextEntry(new ZipEntry(name));
                InputStream in = new FileInputStream(f);
                try {
                    copyStream(in, zip);
                } finally {
                    in.close();
                }
                zip.closeEntry();
            }
        }
    }

    /**
     * Returns null on any read error. An unknown encoding throws UnsupportedEncodingException, an
     * IOException, and so also gives null; the stream is closed either way.
     */
    public static String readAssetText(Context context, String path, String encoding) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copyStream(in, out);
            return out.toString(encoding);
        } catch (IOException e) {
            MyLog.error(e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    MyLog.error(e);
                }
            }
        }
    }

    public static void scanMediaFile(Context context, String path) {
        // Asks the media scanner to index the file, with no mime type and no completion callback.
        MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
    }

    /**
     * The file path and the mime type of a picked media item; null entries when unknown.
     */
    public static String[] queryMediaInfo(Context context, Uri uri) {
        String[] result = new String[2];
        // A file uri gives its path directly and leaves the mime type null. Other uris read DATA
        // and MIME_TYPE from the first row of the content resolver's answer.
        if ("file".equals(uri.getScheme())) {
            result[0] = uri.getPath();
            return result;
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[] {
                MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE }, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    result[0] = cursor.getString(0);
                    result[1] = cursor.getString(1);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- database

    /**
     * Creates table with an _id primary key and the given columns, given as alternating name and
     * SQL type.
     */
    public static void createTable(SQLiteDatabase db, String table, String[] columns) {
        // Columns {"name", "TEXT", "age", "INTEGER"} for table t give "CREATE TABLE t (_id INTEGER
        // PRIMARY KEY AUTOINCREMENT, name TEXT, age INTEGER);". The i + 1 bound ignores an odd
        // last element, and names are inserted unquoted.
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table)
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (int i = 0; i + 1 < columns.length; i += 2) {
            sql.append(", ").append(columns[i]).append(" ").append(columns[i + 1]);
        }
        sql.append(");");
        db.execSQL(sql.toString());
    }

    // ---------------------------------------------------------------- bitmaps

    /**
     * Decodes the file scaled down by a power of two so that it is not much larger than the
     * width and height; null when it cannot be decoded.
     */
    public static Bitmap decodeScaledBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size. The sample doubles while one more halving still
        // leaves both sides at least the target: 4000x3000 for 1000x1000 stops at 2 (2000x1500),
        // because 3000 / 4 is below 1000. A zero or negative target turns scaling off.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        // A fresh Options object, so inJustDecodeBounds is off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * As decodeScaledBitmap; with exact, the result is then scaled to fit within width and height.
     */
    public static Bitmap decodeScaledBitmap(String path, int width, int height, boolean exact) {
        Bitmap bitmap = decodeScaledBitmap(path, width, height);
        // Continuing the example, exact with 1000x1000 gives scale min(0.5, 0.667) = 0.5 and a
        // 1000x750 result. The intermediate bitmap is recycled unless createScaledBitmap returned
        // it unchanged.
        if (bitmap == null || !exact || (bitmap.getWidth() <= width && bitmap.getHeight() <= height)) {
            return bitmap;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Null when the asset cannot be opened or decoded; the stream is closed either way.
     */
    public static Bitmap loadAssetBitmap(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            MyLog.error(e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    MyLog.error(e);
                }
            }
        }
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, Bitmap.Config config) {
        // Stretches to exactly width by height, ignoring the aspect ratio, with bitmap filtering.
        // The source is left untouched.
        Bitmap result = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    public static boolean saveBitmap(Bitmap bitmap, String path, Bitmap.CompressFormat format,
            int quality) {
        // The parent folder is made first. The result is compress's own, an open failure is logged
        // and gives false, and the stream is closed in every case.
        createParentDirs(path);
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            MyLog.error(e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    MyLog.error(e);
                }
            }
        }
    }

    /**
     * Writes the picture at path to dest as a JPEG whose longer side is at most maxSide; throws
     * when the picture can't be read or dest can't be written.
     */
    public static boolean compressImage(String path, File dest, int maxSide) throws IOException {
        // Fits both sides within maxSide while keeping the aspect ratio, as JPEG quality 85. The
        // decoded bitmap is recycled after saving, whether or not saving succeeded.
        Bitmap bitmap = decodeScaledBitmap(path, maxSide, maxSide, true);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        boolean saved = saveBitmap(bitmap, dest.getAbsolutePath(), Bitmap.CompressFormat.JPEG, 85);
        bitmap.recycle();
        if (!saved) {
            throw new IOException("cannot write " + dest);
        }
        return true;
    }

    /**
     * saveScaledImage and scaleImage are the same call.
     */
    public static boolean saveScaledImage(String path, File dest, int maxSide) throws IOException {
        return compressImage(path, dest, maxSide);
    }

    public static boolean scaleImage(String path, File dest, int maxSide) throws IOException {
        return compressImage(path, dest, maxSide);
    }

    /**
     * Rewrites the picture at path in place, no larger than the given size.
     */
    public static boolean compressImage(String path, int maxSide) {
        try {
            // Works in place because the picture is fully decoded before path is reopened for
            // writing, which truncates it.
            return compressImage(path, new File(path), maxSide);
        } catch (IOException e) {
            MyLog.error(e);
            return false;
        }
    }

    public static boolean resizeImage(String path, int width, int height) {
        // Like the in-place compressImage but with separate width and height. It always writes
        // JPEG at quality 85, whatever the file's original format.
        Bitmap bitmap = decodeScaledBitmap(path, width, height, true);
        if (bitmap == null) {
            return false;
        }
        boolean saved = saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG, 85);
        bitmap.recycle();
        return saved;
    }

    /**
     * A box blur of the given radius, run horizontally and then vertically.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // The first pass writes rows into tmp, and the second reads tmp and writes columns back
        // into pixels, so the source bitmap never changes. Each output pixel sums up to 2 * radius
        // + 1 inputs per pass.
        boxBlur(pixels, tmp, w, h, radius, true);
        boxBlur(tmp, pixels, w, h, radius, false);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                // The window is clamped at the edges and n counts only real pixels, so at i = 0
                // with radius 1 only indices 0 and 1 are averaged. Channels are averaged
                // separately with integer division, so reds 10, 20 and 31 give 20.
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int p = horizontal ? src[line * w + k] : src[k * w + line];
                    // The unsigned shift keeps alpha in 0 to 255; a signed shift would make every
                    // opaque pixel's alpha negative.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                    n++;
                }
                dst[horizontal ? line * w + i : i * w + line] = ((a / n) << 24) | ((r / n) << 16)
                        | ((g / n) << 8) | (b / n);
            }
        }
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
        // The rounded rectangle is drawn in black as a mask. SRC_IN then keeps source pixels only
        // inside it, which leaves the corners transparent. The input bitmap is not recycled.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setColor(Color.BLACK);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Draws src into dest of the layer with the paint; false when there is nothing to draw.
     */
    public static boolean drawMaskedBitmap(Bitmap layer, Bitmap src, Rect dest, Paint paint) {
        // A null or recycled src draws nothing. layer must be mutable, since a Canvas is built on
        // it.
        if (src == null || src.isRecycled()) {
            return false;
        }
        Canvas canvas = new Canvas(layer);
        canvas.drawBitmap(src, new Rect(0, 0, src.getWidth(), src.getHeight()), dest, paint);
        return true;
    }

    /**
     * Draws the overlay over the dest area of the layer.
     */
    public static void drawOverlay(Bitmap layer, Bitmap overlay, Rect dest) {
        if (overlay == null || overlay.isRecycled()) {
            return;
        }
        Canvas canvas = new Canvas(layer);
        // Same checks as drawMaskedBitmap, but with no result and a null paint.
        canvas.drawBitmap(overlay, new Rect(0, 0, overlay.getWidth(), overlay.getHeight()), dest, null);
    }

    /**
     * Contact photos are shown with rounded corners.
     */
    public static Bitmap processContactPhoto(Bitmap photo) {
        // The corner radius is a tenth of the width, so a 100 px photo gets 10 px corners. The
        // photo passed in is recycled, so the caller must not use it afterwards.
        Bitmap rounded = getRoundedCornerBitmap(photo, photo.getWidth() / 10f);
        photo.recycle();
        return rounded;
    }

    /**
     * Cuts a background picture, scaled to the screen width, into the title bar strip at its top
     * and the list background below it. Both are new bitmaps, so the source can be recycled.
     */
    public static TitleAndListBitmaps createTitleAndListBitmaps(Activity activity, Bitmap source) {
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        // The title strip is 48 dp, which is 96 px at density 2. On a 720x1280 screen that gives a
        // 720x96 title and a 720x1184 list starting at row 96.
        int titleHeight = (int) (48 * activity.getResources().getDisplayMetrics().density);
        Bitmap full = scaleBitmap(source, screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        // The min and max bounds keep both crops inside full even when the screen is shorter than
        // the strip.
        Bitmap title = Bitmap.createBitmap(full, 0, 0, screenWidth, Math.min(titleHeight, screenHeight));
        Bitmap list = Bitmap.createBitmap(full, 0, Math.min(titleHeight, screenHeight - 1), screenWidth,
                Math.max(1, screenHeight - titleHeight));
        // createBitmap may return full itself when a crop covers all of it, so full is recycled
        // only when neither crop is the same bitmap.
        if (title != full && list != full) {
            full.recycle();
        }
        return new TitleAndListBitmaps(title, list);
    }
}
