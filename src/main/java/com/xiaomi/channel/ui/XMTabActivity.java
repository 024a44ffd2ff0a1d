/*
 * Hosts the five tab activities inside a TabHost built in code under a TitleBar, and wires the
 * app-wide listeners they depend on. onCreate builds the views, adds the tabs, restores the badges
 * and the last tab, registers the receivers and listeners, and queues the startup tasks. onDestroy
 * undoes each registration. The statics expose the live instance, its TabHost and two image
 * caches, and the static helpers do nothing or return null while no instance is alive.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.caches.BuddyTypeUpdateTask;
import com.xiaomi.channel.caches.SimpleImageCache;
import com.xiaomi.channel.client.MLServiceClient;
import com.xiaomi.channel.common.controls.BackgroundSelectActivity;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor;
import com.xiaomi.channel.common.utils.XMBitmapFactory;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.service.receiver.XMPushBroadcastReceiver;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel.util.XMChannelVersionChecker;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Timer;

/**
 * The main tabbed screen: nearby/find friends, friends, conversations, wall and me, under one
 * shared title bar. Only one instance lives at a time; other screens reach it through the statics.
 */
public class XMTabActivity extends TabActivity {
    /**
     * Length shared by TAB_CLASSES, TAB_NEW_PREFS, tabLabels and tabIndicators; adding a tab means
     * growing all of them together.
     */
    private static final int TAB_COUNT = 5;
    /**
     * Index 2 is the ConversationListActivity tab, used when no valid index is stored.
     */
    private static final int DEFAULT_TAB_INDEX = 2;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms. The statistics task first runs 30 minutes after onCreate,
     * then every 30 minutes.
     */
    private static final long STATISTICS_PERIOD = 30 * 60 * 1000;

    /**
     * Preference key per tab index for a stored "new" badge. Null entries are tabs whose badge
     * comes from a live count in onCreate instead.
     */
    private static final String[] TAB_NEW_PREFS = {
            "pref_tab_lbs_new", null, null, null, "pref_tab_me_new"
    };

    /**
     * Set in onCreate and cleared in onDestroy only if it still points at the instance being
     * destroyed. An older instance finishing late therefore never clears a newer one.
     */
    public static XMTabActivity sInstance;
    public static TabHost tabHost;
    /**
     * Created only when null and never cleared, so both caches outlive a single activity instance.
     */
    public static SimpleImageCache bitmapCache;
    public static SimpleImageCache imageCache;
    public static boolean sSuppressDialogs = false;
    private static boolean sVisible = false;

    /**
     * Must stay in the same order as tabLabels, because getTabActivity maps a class to its index
     * and then to that tab's label.
     */
    private static final Class<?>[] TAB_CLASSES = {
            FindFriendActivity.class, FriendActivity.class, ConversationListActivity.class,
            WallListActivity.class, MeActivity.class
    };

    PopupWindow overlay;
    View animatedView;
    String pendingShareText;
    Uri pendingShareUri;
    int lastTabIndex;
    long latestPostTime;
    XMBitmapFactory.RefBitmap releasable;
    XMChannelVersionChecker upgradeManager;

    private TitleBar titleBar;
    private LinearLayout rootView;
    private String[] tabLabels;
    private View[] tabIndicators;
    private Dialog currentDialog;
    private ActivityActionReceiver actionReceiver;
    private SyncOnConnectListener connListener;
    private BackgroundChangeListener backgroundListener;
    private SerializedAsyncTaskProcessor taskProcessor;
    private Timer statisticsTimer;
    private BuddyRefreshListener buddyListener;
    private ConversationContentObserver conversationObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before any tab is added, so code run while the first tab starts can already
        // reach this instance.
        sInstance = this;
        if (bitmapCache == null) {
            bitmapCache = new SimpleImageCache(getApplicationContext());
        }
        if (imageCache == null) {
            imageCache = new SimpleImageCache(getApplicationContext());
        }
        overlay = new PopupWindow(this);
        upgradeManager = new XMChannelVersionChecker(this);

        // getTabHost looks up the view with id android.R.id.tabhost, so this content view must be
        // set first. createContentView also assigns titleBar and rootView, which later steps use.
        setContentView(createContentView());
        tabHost = getTabHost();
        // The labels double as tab tags, which the tab host uses as the child activity ids that
        // getTabActivity looks up.
        tabLabels = new String[] {
                getString(R.string.main_tab_search_friend), getString(R.string.main_tab_friends),
                getString(R.string.main_tab_conersation), getString(R.string.main_tab_wall),
                getString(R.string.me)
        };
        View wallIndicator = null;
        tabIndicators = new View[TAB_COUNT];
        for (int i = 0; i < TAB_COUNT; i++) {
            View indicator = createIndicator(tabLabels[i]);
            tabIndicators[i] = indicator;
            // Index 3 is the WallListActivity tab; its indicator is handed to TabChangeListener.
            if (i == 3) {
                wallIndicator = indicator;
            }
            tabHost.addTab(tabHost.newTabSpec(tabLabels[i]).setIndicator(indicator)
                    .setContent(new Intent(this, TAB_CLASSES[i])));
        }
        // The "new" badges of the find-friends and me tabs stay until the tab is first opened.
        for (int i = 0; i < TAB_COUNT; i++) {
            if (TAB_NEW_PREFS[i] != null) {
                // A preference that was never written reads as true, so the badge shows until
                // something stores false.
                setTabNewFlag(this, i, PreferenceUtils.getBoolean2(this, TAB_NEW_PREFS[i], true));
            }
        }
        // These three badges follow live state: pending friend system messages, unread
        // conversations and new wall posts.
        setTabNewFlag(this, 1, FriendActivity.getSysMsgCount() > 0);
        setTabNewFlag(this, 2, ConversationListActivity.getUnreadCount() > 0);
        setTabNewFlag(this, 3, WallListActivity.isNewWallPending());

        lastTabIndex = PreferenceUtils.getInt2(this, "pref_last_index", DEFAULT_TAB_INDEX);
        // Out-of-range stored values fall back; for example, a stored 7 or -1 becomes 2.
        if (lastTabIndex < 0 || lastTabIndex >= TAB_COUNT) {
            lastTabIndex = DEFAULT_TAB_INDEX;
        }
        // Set before the change listener is installed, so this first selection is not reported to
        // TabChangeListener. That is why the title is set by hand on the next line.
        tabHost.setCurrentTab(lastTabIndex);
        titleBar.setTitle(tabLabels[lastTabIndex], null);
        tabHost.setOnTabChangedListener(new TabChangeListener(this, wallIndicator));

        // The current wallpaper is applied once here; the listener registered next handles later
        // changes.
        applyBackground();
        backgroundListener = new BackgroundChangeListener(this);
        BackgroundSelectActivity.addListener(backgroundListener);

        actionReceiver = new ActivityActionReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xiaomi.channel.FINISH_XIAOMI_ACTIVITIES");
        filter.addAction("com.xiaomi.channel.NEW_WALL_MESSAGE");
        filter.addAction("com.xiaomi.channel_mface.RECEIVE_MILIAO_MESSAGE");
        filter.addAction("com.xiaomi.channel.sys_msg_received");
        filter.addAction("com.xiaomi.channel.FORCE_UPGRADE");
        filter.addAction("com.xiaomi.channel.UPGRADE");
        registerReceiver(actionReceiver, filter);
        // ACTION_MEDIA_UNMOUNTED carries a file: data URI, which a filter without a data scheme
        // would not match, so it needs its own filter. The same receiver serves both filters, and
        // the single unregisterReceiver in onDestroy removes both registrations.
        IntentFilter mediaFilter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
        mediaFilter.addDataScheme("file");
        registerReceiver(actionReceiver, mediaFilter);

        connListener = new SyncOnConnectListener(this);
        XMPushBroadcastReceiver.addConnListener(connListener);
        MLServiceClient.startChannel(this);
        ChannelApplication.execute(new ChannelStartRunnable(this));
        conversationObserver = new ConversationContentObserver(this, new Handler());
        getContentResolver().registerContentObserver(WifiMessage.Threads.CONVERSATIONS_URI, true,
                conversationObserver);
        ConversationListActivity.queryConversations(true);
        buddyListener = new BuddyRefreshListener(this);
        BuddyCache.addListener(buddyListener);
        ChannelApplication.execute(new ContactRefreshRunnable(this));

        // The four startup tasks are queued in this order; taskProcessor.cancel is called in
        // onDestroy.
        taskProcessor = new SerializedAsyncTaskProcessor();
        taskProcessor.enqueue(new InitTask(this));
        taskProcessor.enqueue(new SmileyLoadTask(this));
        taskProcessor.enqueue(new OpenAppTask(this));
        taskProcessor.enqueue(new DialogTask(this));

        // A daemon Timer: its task runs on the timer's own thread, not the UI thread, and the
        // timer is cancelled in onDestroy.
        statisticsTimer = new Timer(true);
        statisticsTimer.schedule(new StatisticsTimerTask(this), STATISTICS_PERIOD, STATISTICS_PERIOD);
        // Handles the launching intent; onNewIntent does the same for intents delivered to an
        // already running instance.
        openNotificationCenterIfAsked(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openNotificationCenterIfAsked(intent);
    }

    // The new-notifications notice (NotificationCenterActivity.showNotification) opens this screen
    // with "extra_open_notification_center"; the notification centre is shown on top of it.
    private void openNotificationCenterIfAsked(Intent intent) {
        if (intent != null && intent.getBooleanExtra("extra_open_notification_center", false)) {
            startActivity(new Intent(this, NotificationCenterActivity.class));
        }
    }

    /**
     * Title bar on top, then a TabHost whose content area takes the height left above the bottom
     * tab bar. The ids android.R.id.tabhost, tabcontent and tabs are the ones TabHost and
     * TabActivity look for, so they must stay.
     */
    private View createContentView() {
        rootView = new LinearLayout(this);
        rootView.setOrientation(LinearLayout.VERTICAL);
        titleBar = new TitleBar(this, null);
        rootView.addView(titleBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TabHost host = new TabHost(this, null);
        host.setId(android.R.id.tabhost);
        LinearLayout tabLayout = new LinearLayout(this);
        tabLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.tabcontent);
        tabLayout.addView(content, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        TabWidget tabs = new TabWidget(this);
        tabs.setId(android.R.id.tabs);
        tabLayout.addView(tabs, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        host.addView(tabLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.addView(host, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return rootView;
    }

    // A tab indicator: the label, and a "new" badge (R.id.main_activity_tab_new) hidden at first,
    // small in the corner above the label; the selected tab shows by its background.
    private View createIndicator(String label) {
        FrameLayout indicator = new FrameLayout(this);
        indicator.setBackgroundResource(R.drawable.main_tab_indicator);
        // 12 dp in pixels; at density 1.5 this is (int) 18.0 = 18. The same size pads the label's
        // top, so the badge in the top-right corner sits above the text.
        int badgeSize = (int) (12 * getResources().getDisplayMetrics().density);
        TextView labelView = new TextView(this);
        labelView.setText(label);
        labelView.setGravity(Gravity.CENTER);
        labelView.setPadding(0, badgeSize, 0, 0);
        indicator.addView(labelView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView newView = new ImageView(this);
        newView.setId(R.id.main_activity_tab_new);
        newView.setImageResource(R.drawable.ic_badge);
        newView.setVisibility(View.GONE);
        indicator.addView(newView, new FrameLayout.LayoutParams(badgeSize, badgeSize, Gravity.TOP | Gravity.RIGHT));
        return indicator;
    }

    @Override
    protected void onResume() {
        super.onResume();
        sVisible = true;
        ChannelApplication.execute(new ChannelReconnectTask(this));
    }

    @Override
    protected void onPause() {
        sVisible = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The tracked dialog and the popup are dismissed while the window still exists; overlay is
        // never null here because onCreate always creates it.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        if (overlay.isShowing()) {
            overlay.dismiss();
        }
        statisticsTimer.cancel();
        taskProcessor.cancel();
        XMPushBroadcastReceiver.removeConnListener(connListener);
        BuddyCache.removeListener(buddyListener);
        getContentResolver().unregisterContentObserver(conversationObserver);
        BackgroundSelectActivity.removeListener(backgroundListener);
        unregisterReceiver(actionReceiver);
        titleBar.unregisterNotificationListener();
        if (sInstance == this) {
            sInstance = null;
            tabHost = null;
        }
        super.onDestroy();
    }

    public static boolean isActivityVisible() {
        return sVisible;
    }

    public static boolean isActive() {
        // Also false while the instance is finishing, not only after onDestroy.
        return sInstance != null && !sInstance.isFinishing();
    }

    /**
     * Shows or hides the "new" badge on the tab at the given index.
     */
    public static void setTabNewFlag(XMTabActivity activity, int index, boolean isNew) {
        // index must be 0 to 4. The indicators come from the given activity, not from sInstance.
        if (tabHost == null) {
            return;
        }
        View newView = activity.tabIndicators[index].findViewById(R.id.main_activity_tab_new);
        newView.setVisibility(isNew ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps the dialog that was just shown, so it is dismissed with the activity.
     */
    public static void showDialog(XMTabActivity activity, Dialog dialog) {
        // Passing the same dialog again leaves it showing. This method only tracks dialogs and
        // never shows one.
        if (activity.currentDialog != null && activity.currentDialog != dialog
                && activity.currentDialog.isShowing()) {
            activity.currentDialog.dismiss();
        }
        activity.currentDialog = dialog;
    }

    /**
     * The running activity of the tab that shows the given class, or null when there is none.
     */
    public static Activity getTabActivity(Class<?> cls) {
        if (sInstance == null) {
            return null;
        }
        for (int i = 0; i < TAB_COUNT; i++) {
            // Classes are compared by identity, so a subclass of a tab class is not found. The
            // lookup can also return null for a tab whose activity the tab host has not started.
            if (TAB_CLASSES[i] == cls) {
                return sInstance.getLocalActivityManager().getActivity(sInstance.tabLabels[i]);
            }
        }
        return null;
    }

    public static void selectTab(int index) {
        // The index is not checked here; TabHost ignores values outside its tab range.
        if (tabHost != null) {
            tabHost.setCurrentTab(index);
        }
    }

    /**
     * An intent for a screen started from within a tab.
     */
    public static Intent createIntent(Context context, Class<?> cls) {
        return new Intent(context, cls);
    }

    public static Intent createTabIntent(Context context, Class<?> cls) {
        return createIntent(context, cls);
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    /**
     * Brings the tab bar back, sliding it up from the bottom.
     */
    public void showTabBar() {
        TabWidget tabs = getTabWidget();
        // An already visible bar returns early, so repeated calls never restart the slide.
        if (tabs.getVisibility() == View.VISIBLE) {
            return;
        }
        tabs.setVisibility(View.VISIBLE);
        animatedView = tabs;
        // Moves from one own height below (y 1) to the resting place (y 0), so the bar slides up
        // into view.
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        animation.setAnimationListener(new AnimationEndListener(this));
        tabs.startAnimation(animation);
    }

    void onAnimationFinished() {
        animatedView = null;
    }

    // Each page sets the title bar's title and buttons itself when it resumes, before this runs.
    void onTabSwitched(int oldIndex, int newIndex) {
    }

    /**
     * Applies the chosen wallpaper to the window and its title image to the title bar.
     */
    void applyBackground() {
        Bitmap wallpaper = BackgroundSelectActivity.getWallpaper(this);
        if (wallpaper != null) {
            rootView.setBackgroundDrawable(new BitmapDrawable(getResources(), wallpaper));
        }
        Bitmap title = BackgroundSelectActivity.getTitleBitmap(this);
        if (title != null) {
            titleBar.setTitleBarBackground(new BitmapDrawable(getResources(), title));
        }
    }

    void setLatestPostTime(long time) {
        latestPostTime = time;
    }

    /**
     * Leaves the program; with "pref_quit_logoff" set the channel is closed as well.
     */
    void quit() {
        // Defaults to false, so by default only this activity finishes and disconnectChannel is
        // not called.
        if (MLPreferenceUtils.getBoolean2(this, "pref_quit_logoff", false)) {
            MLServiceClient.disconnectChannel(this);
        }
        finish();
    }

    /**
     * Buddies still of the unknown type 2 are matched against the loaded contacts by the buddy
     * cache's own task.
     */
    static void updateUnknownBuddyTypes(XMTabActivity activity, HashSet accounts) {
        ArrayList<BuddyEntry> unknownTypes = new ArrayList<BuddyEntry>();
        // accounts is a raw HashSet, so every element must be a String or the cast throws.
        // Accounts missing from BuddyCache are skipped, so the list handed to BuddyTypeUpdateTask
        // may be empty.
        for (Object account : accounts) {
            BuddyEntry entry = BuddyCache.getByAccount((String) account, activity);
            if (entry != null && entry.buddyType == 2) {
                unknownTypes.add(entry);
            }
        }
        new BuddyTypeUpdateTask(unknownTypes, activity).process();
    }

    /**
     * Holds a running version check; its dialog listeners cancel it through asyncTask.
     */
    class VersionCheckTask {
        AsyncTask<?, ?, ?> asyncTask;
    }
}
