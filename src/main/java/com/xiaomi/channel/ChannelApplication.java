package com.xiaomi.channel;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Process;

import com.duowan.mobile.xiaomi.media.YYMedia;
import com.xiaomi.channel.caches.ContactCache;
import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.controls.LocaleManagementActivity;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.network.HostGroup;
import com.xiaomi.channel.common.network.HostManager;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.sns.SnsBinder;
import com.xiaomi.channel.common.utils.MiLiaoDebugLog;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PhoneNumUtils;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.common.utils.RelationshipCallbacks;
import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor;
import com.xiaomi.channel.common.utils.StatisticUtils;
import com.xiaomi.channel.common.utils.VoipUtils;
import com.xiaomi.channel.data.VoipDataModel;
import com.xiaomi.channel.openApp.OpenAppUtils;
import com.xiaomi.channel.providers.MLDownloadProvider;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.recommend.LocaleChangeHelper;
import com.xiaomi.channel.recommend.NightModeManager;
import com.xiaomi.channel.service.receiver.NetworkStatusReceiver;
import com.xiaomi.channel.service.receiver.XMPushBroadcastReceiver;
import com.xiaomi.channel.sns.SnsBindManager;
import com.xiaomi.channel.sync.CrashReporter;
import com.xiaomi.channel.ui.XMTabActivity;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel.util.MLRelationshipCallbacks;
import com.xiaomi.channel.util.MLVoipUtils;
import com.xiaomi.channel.util.MiLiaoSmackDebugger;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel.util.ReleaseChannelUtils;
import com.xiaomi.channel.voice.PlaybackManager;
import com.xiaomi.push.service.PushServiceConstants;
import com.xiaomi.push.service.XMPushService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.Connection;
import android.text.TextUtils;
import com.xiaomi.channel.account.AccountApi;
import com.xiaomi.channel.account.AccountStorage;
import com.xiaomi.channel.account.TokenInfo;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.account.error.AccountException;
import com.xiaomi.channel.account.error.AccountAuthException;
import com.xiaomi.channel.account.error.AccountParseException;
import com.xiaomi.channel.common.network.TransferCallback;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel.util.DebugLogUtils;
import java.io.IOException;

public class ChannelApplication extends CommonApplication {

    private static final String PUSH_SERVICE_PROCESS = "com.xiaomi.channel_mface:pushservice";

    static ThreadPoolExecutor threadPool;

    static int unreadCount = 0;

    /**
     * Negative means not yet seeded; nextSid seeds it on first use.
     */
    private static long sId = -1;

    /**
     * Synchronized so concurrent callers never get the same id; ids increase by one per call.
     */
    public static synchronized long nextSid(Context context) {
        if (sId < 0) {
            initSid(context);
        }
        return sId++;
    }

    private static void initSid(Context context) {
        // Seeded from the clock, e.g. 1000, but if the stored maximum is 1500 the next id becomes
        // 1501, so new ids stay above stored ones.
        sId = System.currentTimeMillis();
        // if the lastId is large, the sId must be larger than lastId
        long lastId = WifiMessage$Sms.getLastId(context);
        if (lastId > sId) {
            sId = lastId + 1;
        }
        MyLog.verbose("the sId is initialized to be " + sId);
    }

    /**
     * Counts only while the tab activity is hidden and the launcher badge preference is on
     * (default true).
     */
    public static void addUnreadCount(int unread) {
        if (!XMTabActivity.isActivityVisible()
                && PreferenceUtils.getBoolean2(AppGlobals.getApplication(), "launcher_unread_count_enabled", true))
            unreadCount += unread;
    }

    public static void subtractUnreadCount(int unread) {
        // Clamped at zero so over-subtraction never yields a negative badge.
        unreadCount -= unread;
        if (unreadCount < 0)
            unreadCount = 0;
    }

    public static void clearUnreadCount() {
        unreadCount = 0;
    }

    /**
     * Get unread count of messages
     */
    public static int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Null in the push process, which never creates the pool.
     */
    public static ThreadPoolExecutor getThreadPool() {
        return threadPool;
    }

    private BroadcastReceiver mediaEjectReceiver;

    private boolean isPushProcess = false;

    protected VoipUtils voipUtils2 = null;

    @Override
    public VoipUtils getVoipUtils() {
        // Created lazily on first request.
        if (voipUtils2 == null)
            voipUtils2 = new MLVoipUtils();
        return voipUtils2;
    }

    public void connectXmpp() {
        Map<String, Integer> hosts = new HashMap<>();
        // Release and test builds use the test server or the saved XMPP host map; only a plain
        // debug build uses the fixed address.
        if (!BuildSettings.IS_DEBUG || BuildSettings.IS_TEST_BUILD) {
            if (BuildSettings.IS_TEST_SERVER) {
                hosts.put("10.235.2.232", 0);
            } else {
                hosts = HostManager.getHostMap(this, HostGroup.XMPP);
            }
        } else {
            hosts.put("203.0.113.10", 0);
        }
        // Copied into a HashMap because the intent extra needs a Serializable map type.
        startPushService(new HashMap<String, Integer>(hosts));
    }

    @Override
    public String getAppName() {
        return ReleaseChannelUtils.getReleaseChannel();
    }

    /**
     * Loads the stored server offset and hosts before the background initializers run, since they
     * are queued after.
     */
    final void initServices() {
        serverOffset = MLPreferenceUtils.getLong(this, "local_server_offset", 0L);
        HostManager.loadHostsFromPrefs(getApplicationContext());
        PlaybackManager.getInstance(this);
        execute(new OpenAppInitializer(this));
        execute(new PhoneNumInitializer(this));
        execute(new UnreadCountLoader(this));
    }

    public boolean isPushProcess() {
        return isPushProcess;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MyLog.info("ChannelApplication.onConfigurationChanged");
        LocaleManagementActivity.defaultLocale = newConfig.locale;
        LocaleManagementActivity.initLocale(getBaseContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 1.check if in process of push
        ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
        // Up to 10000 services are scanned to find whether this process is the push service
        // process.
        List<RunningServiceInfo> services = am.getRunningServices(10000);
        for (RunningServiceInfo service : services) {
            if (service.pid == Process.myPid() && PUSH_SERVICE_PROCESS.equals(service.process)) {
                isPushProcess = true;
                break;
            }
        }

        // 2.initialize debugger
        MiLiaoDebugLog.init(this, "/miliao/logs/");
        if (BuildSettings.IS_DEBUG || BuildSettings.IS_TEST_SERVER || BuildSettings.IS_LOG_ENABLED) {
            // Level 0 enables all logging for debug, test-server or loggable builds.
            MyLog.setLogLevel(0);
        }
        final int sT = MyLog.startTrace("com.xiaomi.ChannelApplication start");

        CrashReporter.init(this, false);

        // The push process only sets up its debugger and announces startup; everything else runs
        // in the main process only.
        if (isPushProcess) {
            MiLiaoSmackDebugger.install(this);
            Connection.DEBUG_ENABLED = BuildSettings.IS_DEBUG;
            sendBroadcast(new Intent("com.xiaomi.channel.PUSH_STARTED"));
        } else {
            AppGlobals.jidProvider = new ApplicationAccountProvider(this);
            // Fixed pool of 3 threads with an unbounded queue, so tasks queue instead of being
            // rejected.
            threadPool = new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>());
            networkCallbacks = new MLNetworkCallbacks();
            // Callbacks must be set before any network use started below.
            HttpRequestHelper.setCallback(networkCallbacks);
            StatisticUtils.setInstance(new MiliaoStatistic());
            LocaleManagementActivity.initLocale(getBaseContext());
            RelationshipCallbacks.setInstance(new MLRelationshipCallbacks());
            BuddyEntry.setNameResolver(new ContactMatcher(this));

            OpenAppUtils.loadDimensions(getApplicationContext());
            // init phone number utils
            PhoneNumUtils.init(getApplicationContext());
            LocaleChangeHelper.checkLocaleChange(getApplicationContext());
            // Init cache
            ContactCache.init(getApplicationContext());

            AppGlobals.initNetwork(getApplicationContext(), MLDownloadProvider.CONTENT_URI);
            mediaEjectReceiver = new SdcardUnmountReceiver(this);
            IntentFilter ejectFilter = new IntentFilter(Intent.ACTION_MEDIA_EJECT);
            // Media eject intents carry a file URI, so the filter needs the file scheme to match.
            ejectFilter.addDataScheme("file");
            this.registerReceiver(mediaEjectReceiver, ejectFilter);

            // buddy cache init
            execute(new BuddyCacheInitializer(this));
            HostManager.addListener(new ApplicationNetworkListener(this));
            // Requires the host listener and hosts loaded first.
            HostManager.loadHostsFromPrefs(getApplicationContext());
            connectXmpp();
            NetworkStatusReceiver.checkNetworkStatus(this);
            NightModeManager.register();
            MLServiceClient.startChannel(getApplicationContext());
            // Scheduled to be executed 500ms later.
            mainHandler.postDelayed(new ApplicationStartupTask(this), 500);
        }

        // Touches the class to force its static initialization, which loads the native media
        // library.
        YYMedia.class.toString();
        try {
            VoipDataModel.getInstance().libraryLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            VoipDataModel.getInstance().libraryLoaded = false;
        }
        VoipDataModel.getInstance().init(this);

        MyLog.endTrace(sT);
    }

    @Override
    public void onTerminate() {
        // Assumes the main process; in the push process this receiver was never registered.
        unregisterReceiver(mediaEjectReceiver);
        // Close cache
        ContactCache.close(getApplicationContext());

        if (VoipDataModel.getInstance().mediaEngine != null) {
            VoipDataModel.getInstance().mediaEngine.release();
            VoipDataModel.getInstance().mediaEngine = null;
        }
        NightModeManager.unregister();
        MiLiaoDebugLog.flush();
        XMPushBroadcastReceiver.releaseHandlers();
        // Persists the in-memory unread count so it survives the process.
        MLPreferenceUtils.putInt2(getApplicationContext(), "pref_unread_msg_count", unreadCount);
        super.onTerminate();
    }

    @Override
    public void onPreInit() {
        if (XMTabActivity.sInstance != null)
            XMTabActivity.sInstance.finish();
    }

    @Override
    public void onPostInit() {
        // Finishes any existing tab activity before starting a fresh one.
        onPreInit();
        Intent intent = new Intent(getApplicationContext(), XMTabActivity.class);
        // NEW_TASK is required to start an activity from an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.startActivity(intent);
    }

    public static MLNetworkCallbacks networkCallbacks;

    @Override
    public SnsBinder getSnsManager() {
        return SnsBindManager.getInstance2();
    }

    public void startPushService(HashMap<String, Integer> hosts) {
        Intent intent = new Intent(this, XMPushService.class);
        intent.setAction(PushServiceConstants.ACTION_START);
        intent.putExtra("msg_data_hots", hosts);
        startService(intent);
    }

    public static void executeTask(SerializedAsyncTaskProcessor.SerializedAsyncTask task) {
        queueTask(task);
    }

    public static void execute(Runnable task) {
        threadPool.execute(task);
    }

    public static void queueTask(SerializedAsyncTaskProcessor.SerializedAsyncTask task) {
        // Wraps the serialized task for the shared pool; throws if called before the pool exists.
        execute(new TaskRunnable(task));
    }

    public static void postDelayed(Runnable runnable, long delay) {
        // The delayed runnable is handed off via ExecutorRunnable rather than run directly.
        mainHandler.postDelayed(new ExecutorRunnable(runnable), delay);
    }

    public static class MLNetworkCallbacks implements TransferCallback {

        @Override
        public void recordTransferStats(int messageType, String target, long xferSegmentSize, long averageSpeed, Context c) {
            MiliaoStatistic.recordSpeed(messageType, target, xferSegmentSize, averageSpeed, c);
        }

        @Override
        public void recordTransferResult(int messageType, String target, boolean success, Context c) {
            MiliaoStatistic.recordResult(messageType, target, success, c);
        }

        @Override
        public void clearTransfers(Context c) {
            // Schedules startup work only while the user is still logged in.
            if (!MLPreferenceUtils.isLoggedOff(c)) {
                MyLog.info("接受到消息，示例帐号有变化");
                MLServiceClient.scheduleStartupTask();
            }
        }

        @Override
        public void clearTransfersBefore(Context c, long time) {
            DebugLogUtils.recordTraffic(c, time);
        }

        @Override
        public boolean isTransferring(String type) {
            // Only types ending in "@status" or "wall/activity" count as transferring.
            return type.endsWith("@status") || type.endsWith("wall/activity");
        }

        @Override
        public int getTransferState(String type) {
            // "wall/activity" maps to 2, every other type to 1.
            return type.endsWith("wall/activity") ? 2 : 1;
        }

        @Override
        public void resumeTransfers(Context c) {
            // Disconnects the channel and marks the user logged out.
            MLServiceClient.disconnectChannel(c);
            MLPreferenceUtils.setLoggedOff(c, true);
        }

        @Override
        public boolean hasPendingTransfers(Context c) {
            boolean success = false;
            // Throttle: a refresh within one hour (3,600,000 ms) of the last token fetch is refused.
            long lastGetToken = PreferenceUtils.getLong2(c, "pref_last_get_token", 0L);
            long currentTime = System.currentTimeMillis();
            if ((currentTime - lastGetToken) < (1000 * 60 * 60)) {
                MyLog.error("error! requesting to refresh token twice within an hour, quit refreshing");
                return false;
            }
            AccountStorage store = new AccountStorage(c);

            try {
                XiaoMiAccount account = (XiaoMiAccount) XiaoMiAccount.load(c);
                TokenInfo ti = null;
                // A pass token is preferred; the password hash is used only when no pass token is
                // stored.
                if (!TextUtils.isEmpty(account.getPassToken())) {
                    ti = new AccountApi(c).loginByPassToken(account.getUserId(),
                            account.getPassToken());
                } else if (!TextUtils.isEmpty(account.getPasswordHash())) {
                    ti = new AccountApi(c).loginByHash(account.getUserId(),
                            account.getPasswordHash());
                }
                // On success the login is saved, the server clock offset updated and the cached
                // account reset before startup tasks are rescheduled.
                if (ti != null) {
                    store.saveLoginResult(ti);
                    CommonApplication.setServerOffset(c, ti.createdTime);
                    XiaoMiAccount.reset();
                    success = true;
                    clearTransfers(c);
                }
            } catch (AccountAuthException e) {
                MyLog.logException(e);
            } catch (AccountParseException e) {
                MyLog.logException(e);
                store.clearCredentials();
                resumeTransfers(c);
                XiaoMiAccount.reset();
            } catch (IOException e) {
                MyLog.logException(e);
            } catch (AccountException e) {
                MyLog.logException(e);
            }
            return success;
        }

        @Override
        public boolean isCompleted(String messageId) {
            return AttachmentUtils.isDownloading(messageId);
        }

        @Override
        public void pauseTransfers(Context c) {
            new AccountApi(c).reportDevice();
        }
    }
}
