/*
 * Builds a fresh process-like start for each test before the real onCreate runs. It first waits
 * for background work of the previous test's application to end, then stops that test's push
 * service and StandInServer. It starts a new server, writes its hosts into the host preferences,
 * and clears static state left in receivers and caches. It installs a proxy selector that refuses
 * non-loopback hosts. It also reports a top task to the activity manager, runs started
 * XMPushService intents through a Robolectric service controller on the main looper, and passes
 * sent SMS to AccountsPart. The static server, pushService and startId fields outlive a test, so
 * each onCreate tears down what the previous one built.
 */
package com.xiaomi.channel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.duowan.mobile.xiaomi.media.YYMediaService;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.caches.ContactCache;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.network.HostManager;
import com.xiaomi.channel.recommend.RecommendManager;
import com.xiaomi.channel.service.receiver.XMPushBroadcastReceiver;
import com.xiaomi.channel.ui.ChannelLauncherActivity;
import com.xiaomi.channel.ui.ConversationListActivity;
import com.xiaomi.channel.ui.bigGroup.MucMessageCache;
import com.xiaomi.channel.ui.bigGroup.MucMessageProcessor;
import com.xiaomi.push.service.ConnectionPool;
import com.xiaomi.push.service.XMPushService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import standin.AccountsPart;
import standin.StandInServer;

/**
 * The program's application, with what a test process lacks beside it: the stand-in servers, and
 * host settings that point the program at them (as the host lists that the program keeps in its
 * preferences), a running push service (under Robolectric a started service is only recorded), and
 * a messenger for YYMediaService, which the media engine binds at start. The account that an
 * earlier test's application left in XiaoMiJID, its host listener, the push receiver's message handlers (they hold
 * that application, as do the big groups' message processor and cache, and the recommendations with
 * their screens' listeners), the push receiver's connection listeners (a tab screen that an earlier
 * test left open would sync with that test's account) and its connection state, the buddies that BuddyCache holds, the closed ContactCache, a conversation query whose result never came back
 * and the screens that Start held open are reset, and its background work is let end, as a new process would start without them: the
 * program has one application per process. The activity manager reports the program's task in
 * front, with the screen resumed last on top, as a device does while the user is in the program;
 * a test puts another program in front by setting the tasks of the activity manager's shadow.
 */
public class ChannelTestApplication extends ChannelApplication implements TestLifecycleApplication {
    /**
     * Preference names whose host lists point at the HTTP server; setHosts also writes each name
     * with _wap appended.
     */
    private static final String[] HTTP_HOST_PREFS = {"api_hosts", "file_dl_hosts", "file_hosts", "mipush_hosts",
            "market_hosts", "small_file_hosts", "big_file_hosts"};
    /**
     * Static, so the next test's onCreate can stop the server this one started.
     */
    private static StandInServer server;
    /**
     * Controller of the running push service: null until a start intent is handled, and null again
     * after startStandIn destroys it.
     */
    private static ServiceController<XMPushService> pushService;
    /**
     * Start id handed to each startCommand, increasing across all tests in the JVM.
     */
    private static int startId;
    /** Every host other than 127.0.0.1 that the program tried to reach; such a connection is refused. */
    public static final List<String> foreignHosts = new CopyOnWriteArrayList<String>();

    /** The stand-in servers that this test's application started. */
    public static StandInServer server() {
        return server;
    }

    @Override
    public void onCreate() {
        // Background tasks must finish first, so that none of them writes shared state after the
        // resets below.
        awaitIdle((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR);
        awaitIdle(getThreadPool());
        startStandIn();
        // A thread still running program code could put an account back after XiaoMiJID.reset, so
        // such threads must end before the resets.
        awaitEarlierThreads();
        // the results that the earlier program's tasks posted meanwhile: a new process gets none
        Handler asyncResults = ReflectionHelpers.getStaticField(AsyncTask.class, "sHandler");
        if (asyncResults != null) {
            asyncResults.removeCallbacksAndMessages(null);
        }
        // after the earlier push service, which tells its closing to them, is gone
        XMPushBroadcastReceiver.releaseHandlers();
        // The listener list and both connection flags are static, so without this they would carry
        // the earlier test's state.
        ReflectionHelpers.<List<?>>getStaticField(XMPushBroadcastReceiver.class, "connListeners").clear();
        ReflectionHelpers.setStaticField(XMPushBroadcastReceiver.class, "serviceStarted", false);
        ReflectionHelpers.setStaticField(XMPushBroadcastReceiver.class, "channelConnected", false);
        XiaoMiJID.reset();
        Start.forgetScreens();
        ReflectionHelpers.<List<?>>getStaticField(HostManager.class, "listeners").clear();
        ReflectionHelpers.setStaticField(MucMessageProcessor.class, "instance", null);
        ReflectionHelpers.setStaticField(MucMessageCache.class, "sInstance", null);
        ReflectionHelpers.setStaticField(RecommendManager.class, "instance", null);
        BuddyCache.clearAll();
        ReflectionHelpers.setStaticField(BuddyCache.class, "loaded", false);
        ReflectionHelpers.setStaticField(BuddyCache.class, "sortedReady", false);
        ReflectionHelpers.setStaticField(ContactCache.class, "closed", false);
        ReflectionHelpers.setStaticField(ContactCache.class, "initialized", false);
        ReflectionHelpers.setStaticField(ConversationListActivity.class, "sQueryRunning", false);
        // A Messenger on the main looper is bound for YYMediaService so the media engine's bind
        // succeeds; its plain Handler accepts and ignores every message.
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, YYMediaService.class),
                new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        // Installed before super.onCreate, so the program's first connections already go through
        // it.
        ProxySelector.setDefault(new LoopbackOnly());
        // One task whose top is the launcher at first; the callback below moves the top on every
        // resume.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(this, ChannelLauncherActivity.class);
        shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // A dynamic proxy implements the callbacks interface so only onActivityResumed needs code.
        // Every other call returns null, which suits methods that all return void.
        registerActivityLifecycleCallbacks((ActivityLifecycleCallbacks) java.lang.reflect.Proxy.newProxyInstance(
                getClassLoader(), new Class<?>[] {ActivityLifecycleCallbacks.class}, (callbacks, method, args) -> {
                    // Activities with a parent are skipped, so the top stays the hosting activity.
                    if (method.getName().equals("onActivityResumed") && ((Activity) args[0]).getParent() == null) {
                        task.topActivity = ((Activity) args[0]).getComponentName();
                    }
                    return null;
                }));
        // The real onCreate runs last, after the server, hosts, resets and proxy are in place.
        super.onCreate();
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * Lets the program's background work end with its test: what it posts to the main looper is
     * then dropped with that looper, as a process's work ends with the process, and does not run in
     * the next test.
     */
    @Override
    public void afterTest(Method method) {
        awaitIdle((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR);
        awaitIdle(getThreadPool());
        awaitEarlierThreads();
    }

    /**
     * Waits (a few seconds at most) until the background work that an earlier test's program left
     * running ends: a new process would not have it, and it acts on the program's shared state.
     */
    private static void awaitIdle(ThreadPoolExecutor pool) {
        // 500 rounds of 20 ms cap the wait at about 10 s, and a null pool returns at once. The
        // pool counts as busy while a task runs or waits in its queue.
        for (int i = 0; i < 500 && pool != null && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Interruption is rethrown unchecked, so the test fails rather than carrying on
                // with work still running.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Waits (a few seconds at most) until no thread of the earlier program runs its code: one that
     * reads the account through its own application would put that account back after the reset.
     */
    private static void awaitEarlierThreads() {
        // 250 rounds of 20 ms cap the wait at about 5 s; after that the method returns even if
        // threads still run.
        for (int i = 0; i < 250; i++) {
            boolean running = false;
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                // Only other threads in the RUNNABLE state count; blocked, waiting or sleeping
                // threads are ignored.
                if (thread.getKey() != Thread.currentThread() && thread.getKey().getState() == Thread.State.RUNNABLE) {
                    for (StackTraceElement frame : thread.getValue()) {
                        // A thread counts when any frame on its stack is a class under
                        // com.xiaomi.channel., so program code deep inside a library call still
                        // counts.
                        running |= frame.getClassName().startsWith("com.xiaomi.channel.");
                    }
                }
            }
            if (!running) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void startStandIn() {
        foreignHosts.clear();
        // The previous push service is destroyed first, so its loop thread can close its
        // connection before the server it talks to stops.
        if (pushService != null) {
            pushService.destroy();
            // its task loop closes the connection, tells the earlier application so, and ends
            try {
                // Waits up to 30 s for loopThread to end; join returns after the timeout even if
                // the thread still runs.
                ReflectionHelpers.<Thread>getField(pushService.get(), "loopThread").join(30000);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Idles the main looper, so what the loop thread posted while shutting down runs now,
            // before the state below is cleared.
            shadowOf(Looper.getMainLooper()).idle();
            pushService = null;
        }
        // The static connection and pool are cleared, so the new service does not inherit the old
        // connection.
        ReflectionHelpers.setStaticField(XMPushService.class, "connection", null);
        ReflectionHelpers.setStaticField(ConnectionPool.class, "instance", null);
        if (server != null) {
            server.stop();
        }
        try {
            // StandInServer.start can throw IOException, which is rethrown unchecked so that
            // creating the application fails.
            server = StandInServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Each preference file is cleared and given the server's host as its only key, with value
        // 0.
        setHosts("xmpp_hosts", server.xmppHost());
        for (String pref : HTTP_HOST_PREFS) {
            setHosts(pref, server.httpHost());
        }
    }

    private void setHosts(String pref, String host) {
        // The plain file and its _wap twin get the same host, for example api_hosts and
        // api_hosts_wap.
        for (String name : new String[] {pref, pref + "_wap"}) {
            SharedPreferences.Editor editor = getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            // commit writes synchronously, so the hosts are stored before onCreate continues.
            editor.clear().putInt(host, 0).commit();
        }
    }

    /**
     * Sends every connection to an address other than 127.0.0.1 to a port where nothing listens,
     * and notes its host: a run reaches no server but the stand-ins.
     */
    private static class LoopbackOnly extends ProxySelector {
        @Override
        public List<Proxy> select(URI uri) {
            String host = uri.getHost();
            // A URI without a host is let through unproxied, along with both loopback names.
            if (host == null || host.equals("127.0.0.1") || host.equals("localhost")) {
                return Collections.singletonList(Proxy.NO_PROXY);
            }
            // Recorded so a test can assert which foreign hosts the program tried to reach.
            foreignHosts.add(host);
            System.err.println("the program asked for " + uri + ": refused");
            // HTTP schemes get an HTTP proxy and anything else a SOCKS proxy, both on loopback
            // port 1.
            Proxy.Type type = uri.getScheme().startsWith("http") ? Proxy.Type.HTTP : Proxy.Type.SOCKS;
            return Collections.singletonList(new Proxy(type, new InetSocketAddress("127.0.0.1", 1)));
        }

        /**
         * Failed connections are expected here, and nothing more is recorded for them.
         */
        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    }

    /**
     * The operator: an SMS that the program sends reaches the stand-in from the device's own number,
     * as the service receives it (registered in com/xiaomi/channel/robolectric.properties).
     */
    @Implements(SmsManager.class)
    public static class Operator extends ShadowSmsManager {
        @Override
        @Implementation
        protected void sendTextMessage(String to, String center, String text, android.app.PendingIntent sent,
                android.app.PendingIntent delivered) {
            // super keeps Robolectric's record of the sent message; the text then goes to
            // AccountsPart with the device's line-1 number as sender.
            super.sendTextMessage(to, center, text, sent, delivered);
            Context context = RuntimeEnvironment.getApplication();
            // Under another application this class's onCreate has not started a server, so the
            // hand-off is skipped.
            if (context instanceof ChannelTestApplication) {
                server.part(AccountsPart.class).receiveSms(
                        ((TelephonyManager) context.getSystemService(TELEPHONY_SERVICE)).getLine1Number(), text);
            }
        }
    }

    /** The SNS sign-in's consumer secret, which the program's build gives beside its key (getServerUrl). */
    @Override
    public String getOptionalToken() {
        return "consumer-secret";
    }

    /** Runs the push service that the program starts, on the main thread as the system would. */
    @Override
    public ComponentName startService(final Intent service) {
        // super records the intent as plain Robolectric would, so getNextStartedService still
        // returns it.
        ComponentName name = super.startService(service);
        if (service.getComponent() != null
                && XMPushService.class.getName().equals(service.getComponent().getClassName())) {
            Runnable start = new Runnable() {
                @Override
                public void run() {
                    // Only the first start builds and creates the service; later starts reuse the
                    // same controller.
                    if (pushService == null) {
                        // kept before its creation idles the looper: a start queued meanwhile goes to
                        // this service, as the system runs one, and makes no second one
                        pushService = Robolectric.buildService(XMPushService.class, service);
                        pushService.create();
                    }
                    // Every start, the first one included, delivers its intent through
                    // startCommand with a new startId.
                    pushService.withIntent(service).startCommand(0, ++startId);
                }
            };
            // later, as the system does: the receiver that starts it (the service's controller idles
            // the looper) is not run again by a broadcast queued meanwhile while in its onReceive
            new Handler(Looper.getMainLooper()).post(start);
        }
        // The caller gets the component name from super, whether or not the push service start was
        // queued.
        return name;
    }
}
