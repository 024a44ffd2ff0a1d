/*
 * Drives every activity in the manifest through its full lifecycle under Robolectric, after a
 * sign-in that leaves a user, a friend, a stranger, a synced group and a picture on the device.
 * For each screen it first refills the static register containers. It then builds an intent from
 * callerIntents, or a bare explicit one, opens the screen and lets the main looper and the
 * AsyncTask pool settle. It judges the result from a screenshot and a walk of the view tree.
 * Failures are collected as text rather than thrown, so one broken screen never hides the rest,
 * and the single assertion at the end lists them all.
 */
package com.xiaomi.channel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.channel.account.AccountInfo;
import com.xiaomi.channel.account.BindInfo;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.account.XMAccount;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.data.VoipDataModel;
import com.xiaomi.channel.lbs.NearbyListActivity;
import com.xiaomi.channel.openApp.OpenAppManager;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.providers.WifiMessage$Remind;
import com.xiaomi.channel.sync.GroupManager;
import com.xiaomi.channel.sync.MatchedContact;
import com.xiaomi.channel.ui.CallTest;
import com.xiaomi.channel.ui.PhoneContacts;
import com.xiaomi.channel.util.FindExternalContactsTask;
import com.xiaomi.channel.util.WallUtils$WallItemData;
import com.xiaomi.channel_mface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Function;

import standin.AppsPart;
import standin.GroupsPart;
import standin.Store;

/**
 * Opens every activity of the manifest, signed in, with the intent that its caller in the program
 * builds (the extras and the state it reads), and fails on an exception or a screen that shows
 * nothing. A screen that only hands on passes when it started the next one or finished with its
 * result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class, qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EveryScreenTest {
    /** The tab screen's pages, which the tab host opens with the tab screen as their parent. */
    private static final List<String> TAB_PAGES = Arrays.asList("FindFriendActivity", "FriendActivity",
            "ConversationListActivity", "WallListActivity", "MeActivity");

    /**
     * Set at the start of the test method, before any helper runs; every helper that builds
     * intents or reads local stores uses this application context.
     */
    private Context context;
    /**
     * The signed-in user. The user, friend and stranger are all created in signIn, so
     * callerIntents must run after it.
     */
    private Store.Account me;
    private Store.Account friend;
    private Store.Account stranger;
    /**
     * PNG written by signIn; its file URI is the data that the picture screens receive.
     */
    private File image;
    /**
     * The tab screen that logging in leaves open; open makes it the parent of each tab page before
     * that page's onCreate runs.
     */
    private Activity tabs;
    /** A group chat of the user and the friend, as the group sync stores it. */
    private String group;
    /** A big group that the user is in, as the big-group sync stores it. */
    private static final String BIG_GROUP = "900001@muc.xiaomi.com";

    /**
     * Camera features and sign-in are set up once for the whole run, while the sign-up containers
     * are refilled before every screen.
     */
    @Test
    public void everyScreenOpensAndShowsItsContent() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // the phone has a camera with autofocus, which the scan screen needs
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        // signIn must come before callerIntents, which reads the friend's cache entry and the
        // owner's details once; those exist only after login.
        signIn();
        Map<String, Function<Class<?>, Intent>> intents = callerIntents();
        List<String> failures = new ArrayList<String>();
        // GET_ACTIVITIES makes the package info carry the manifest's activities, which the loop
        // walks one by one.
        ActivityInfo[] activities = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // mkdirs returns false when the folder already exists, and that result is ignored; the
        // folder is made before any shot whose name starts with every/.
        new File("target/screens/every").mkdirs();
        for (ActivityInfo info : activities) {
            // Cuts the package prefix by its length, so a class ui.PreferencesActivity under that
            // prefix becomes the key ui.PreferencesActivity, as used by callerIntents and the shot
            // names; this assumes every manifest activity lies under the prefix.
            String name = info.name.substring("com.xiaomi.channel.".length());
            Class<?> cls = Class.forName(info.name);
            // buildActivity cannot instantiate an abstract activity, so such entries are skipped
            // rather than reported.
            if (Modifier.isAbstract(cls.getModifiers())) {
                continue;
            }
            // Null for screens that need no extras; those get a bare explicit intent.
            Function<Class<?>, Intent> build = intents.get(name);
            String fault;
            // Anything thrown while refilling containers, building the intent or running the
            // lifecycle becomes this screen's fault, and the loop goes on to the next screen.
            try {
                // Refilled before every screen, since a launcher screen opened earlier in the loop
                // replaces the static containers with new ones.
                signUpSteps();
                // The builder runs only now, so side effects such as publishing an app, inserting
                // a remind or setting a call session happen just before the screen that needs
                // them.
                Intent intent = build != null ? build.apply(cls) : new Intent(context, cls);
                fault = open(cls, intent, name);
            } catch (Throwable t) {
                fault = describe(t);
            }
            if (fault != null) {
                failures.add(name + ": " + fault);
            }
        }
        // One assertion covers all screens: its message gives the count and one line per failing
        // screen, and it fails only when the list is not empty.
        assertTrue(failures.size() + " screens fail:\n" + String.join("\n", failures), failures.isEmpty());
    }

    /** Opens one screen; null when it opens and shows content or hands on, else what is wrong. */
    private String open(Class<?> cls, Intent intent, String name) throws Exception {
        Activity activity;
        ActivityController<? extends Activity> controller;
        // Clears dialogs left by the previous screen, so getLatestDialog below can only return one
        // that this screen showed.
        ShadowDialog.reset();
        // Empties the application's queue of started activities as well, so handedOn reflects only
        // this screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        controller = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent);
        // Compared by simple name against TAB_PAGES.
        if (TAB_PAGES.contains(cls.getSimpleName())) {
            // Set on the activity that is built but not yet created, so the page already has its
            // tab host as parent when setup runs onCreate.
            shadowOf(controller.get()).setParent(tabs);
        }
        // setup runs create, start, postCreate, resume and visible in order.
        activity = controller.setup().get();
        // Lets posted work and background tasks finish before the screen is judged; without this,
        // content that loads asynchronously would look missing.
        idle();
        // A started activity can be recorded on the activity's shadow or on the application's
        // shadow, depending on which context started it; either one counts as handing on.
        boolean handedOn = shadowOf(activity).peekNextStartedActivity() != null
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        Dialog dialog = ShadowDialog.getLatestDialog();
        String fault = null;
        // A finishing screen passes when it handed on or set RESULT_OK. For example, a finish that
        // leaves the result code at RESULT_CANCELED (0) and starts nothing fails.
        if (activity.isFinishing()) {
            if (!handedOn && shadowOf(activity).getResultCode() != Activity.RESULT_OK) {
                fault = "finishes at once";
            }
        } else if (!shows(activity, name) && !handedOn && (dialog == null || !dialog.isShowing())) {
            fault = "shows nothing";
        }
        // the ringing screen of a group call is left only by an answer: refusing stops its ring timer
        if (name.equals("ui.GVoIPRemindActivity") && !activity.isFinishing()) {
            // The click comes after the verdict, so it cannot change the result for this screen.
            activity.findViewById(R.id.phone_reject_calling).performClick();
        }
        // Runs onPause, onStop and onDestroy before the next screen opens, even when a fault was
        // found.
        controller.pause().stop().destroy();
        return fault;
    }

    /** Takes the screen's picture at 480x800 and looks in it for a text or a picture. */
    private boolean shows(Activity activity, String name) {
        // The shot is taken before the check, so a screen that shows nothing still leaves a
        // picture to look at.
        Start.shot(activity, "every/" + name);
        // The search starts at the decor view, so anything in the window counts, not just the
        // content view.
        return showsContent(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first search that stops at the first visible leaf with content: a TextView with text
     * or a non-empty hint, an ImageView with a drawable, or a WebView that was given a URL. A view
     * that is not VISIBLE hides its whole subtree, and a view with zero width or height counts as
     * nothing.
     */
    private static boolean showsContent(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Robolectric's web view loads nothing and takes no size: the page it was given counts.
        if (view instanceof WebView) {
            // Checked before the size test, because the web view has zero size and would otherwise
            // be dropped; its children are never searched.
            return shadowOf((WebView) view).getLastLoadedUrl() != null;
        }
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return false;
        }
        // A hint counts, so an empty input box that shows a hint passes. getHint may return null,
        // so null is tested before the length.
        if (view instanceof TextView && (((TextView) view).getText().length() > 0
                || ((TextView) view).getHint() != null && ((TextView) view).getHint().length() > 0)) {
            return true;
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsContent(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Lets the screen's first work run: the main looper, its background tasks and the stand-in. */
    private static void idle() throws InterruptedException {
        // and (a few seconds at most) until the background tasks that the screen started are done
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // && binds tighter than ||, so the loop runs at least 10 rounds and at most 250, and
        // between those it stops once the pool has no active thread and no queued task. Each round
        // advances the looper by 20 ms and sleeps 20 ms, so the looper moves 0.2 s at least and
        // 250 × 20 ms = 5 s at most.
        for (int i = 0; i < 10 || i < 250 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            // idleFor moves the paused main looper's clock forward and runs the messages that fall
            // due; the sleep gives pool threads real time to finish and post back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * Reports the innermost cause, since wrapping exceptions say little. The self-reference test
     * ends the walk at a throwable that names itself as cause. The first frame in the program's
     * own packages is added, as in "NullPointerException at SomeActivity.onCreate(...)", and the
     * bare cause is returned when no frame is the program's.
     */
    private static String describe(Throwable t) {
        Throwable cause = t;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        for (StackTraceElement element : cause.getStackTrace()) {
            if (element.getClassName().startsWith("com.xiaomi")) {
                return cause + " at " + element;
            }
        }
        return cause.toString();
    }

    /** Signs in, with a friend, a stranger, an empty address book and a picture on the device. */
    private void signIn() throws Exception {
        // Three accounts with distinct phone numbers and the same password, which logIn below uses
        // for the user.
        me = Start.newUser("Me", "13800000001", "secret");
        friend = Start.newUser("Alice", "13800000002", "secret");
        stranger = Start.newUser("Bob", "13800000003", "secret");
        // The stranger is befriended only with the friend, so the user and the stranger have the
        // friend in common; CommonFriendActivity is opened with the stranger's jid.
        Start.server().store.befriend(me, friend);
        Start.server().store.befriend(stranger, friend);
        // Created on the server before login; syncGroups after login brings it into the local
        // store, and its guid is kept for the group screens.
        group = Start.server().part(GroupsPart.class).createGroup("Hikers", me, friend).guid;
        // the device: a mounted card with room
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 blocks for the card, with 50000 free and 50000 available, so screens
        // that check free space find room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // Installed before logIn, so it is in place when the first screen opens.
        PhoneContacts.install();
        tabs = Start.logIn(me, "secret");
        GroupManager.getInstance(context).syncGroups();
        // The big group is stored only on the device, with the extended buddy type; the group call
        // invitation names it.
        CallTest.storeBuddy(BIG_GROUP, "Climbers", BuddyEntry.TYPE_EXTENDED);
        image = new File(context.getFilesDir(), "picture.png");
        // A 64×48 bitmap filled with a single colour; PNG is lossless, so the quality of 100 has
        // no effect.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(60, 120, 200));
        // try-with-resources closes the stream, so the file is complete before any screen reads
        // it.
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * What the sign-up steps before each step screen leave for it: the two launchers' register
     * containers, as their account-creating tasks fill them (each launcher starts a new one).
     */
    private void signUpSteps() throws Exception {
        // Both containers are nested classes reached by name through reflection. Each gets an
        // account, the user's name and phone, and then replaces its launcher's static field.
        Class<?> common = Class.forName("com.xiaomi.channel.common.account.ui.CommonLoginLauncherActivity$RegisterContainer");
        Object commonContainer = ReflectionHelpers.callConstructor(common);
        // The password goes in as Store.md5 of the text password, the same hash the channel
        // container gets below.
        XMAccount account = new XMAccount(me.id, Store.md5("secret"), me.id, me.nickname, "device", null);
        ReflectionHelpers.callInstanceMethod(commonContainer, "setNewAccount",
                ReflectionHelpers.ClassParameter.from(XMAccount.class, account),
                ReflectionHelpers.ClassParameter.from(long.class, 0L));
        ReflectionHelpers.setField(commonContainer, "name", me.nickname);
        ReflectionHelpers.setField(commonContainer, "phone", me.phone);
        ReflectionHelpers.setStaticField(Class.forName("com.xiaomi.channel.common.account.ui.CommonLoginLauncherActivity"),
                "registerContainer", commonContainer);
        Class<?> channel = Class.forName("com.xiaomi.channel.ui.ChannelLauncherActivity$RegisterContainer");
        Object channelContainer = ReflectionHelpers.callConstructor(channel);
        // The channel launcher's container takes an AccountInfo built from phone, hashed password,
        // id, nickname and a token, where the common one took an XMAccount.
        ReflectionHelpers.callInstanceMethod(channelContainer, "setAccount",
                ReflectionHelpers.ClassParameter.from(AccountInfo.class,
                        new AccountInfo(me.phone, Store.md5("secret"), me.id, me.nickname, "", "token")),
                ReflectionHelpers.ClassParameter.from(long.class, 0L));
        ReflectionHelpers.setField(channelContainer, "name", me.nickname);
        ReflectionHelpers.setField(channelContainer, "phone", me.phone);
        ReflectionHelpers.setStaticField(com.xiaomi.channel.ui.ChannelLauncherActivity.class, "registerContainer",
                channelContainer);
    }

    /**
     * Plain explicit intent for the given class; every builder starts from it.
     */
    private Intent intent(Class<?> cls) {
        return new Intent(context, cls);
    }

    /** The intents that the program's callers build, by class name under com.xiaomi.channel. */
    private Map<String, Function<Class<?>, Intent>> callerIntents() {
        // Values are builders, not intents, so each runs only when its screen is about to open; a
        // builder that throws counts as that screen's fault.
        Map<String, Function<Class<?>, Intent>> m = new HashMap<String, Function<Class<?>, Intent>>();
        // Web pages and URLs in the extras point at the test server's HTTP host.
        String url = "http://" + ChannelTestApplication.server().httpHost() + "/";
        // Read once, after login. Every builder that uses friendEntry, myDetail or friendDetail
        // shares these objects, and a null here would fail only the screens whose builders use it.
        BuddyEntry friendEntry = BuddyCache.getByAccount(friend.jid(), context);
        BuddyEntryDetail myDetail = WifiMessage$Buddy.getOwnerDetailFromContext(context);
        BuddyEntryDetail friendDetail = WifiMessage$Buddy.getDetailByAccount(friend.jid(), context);
        // File URI of the picture that signIn wrote, shared by the picture screens below.
        Uri picture = Uri.fromFile(image);

        // The common library's sign-in: an app opens its launcher with its name.
        m.put("common.account.ui.CommonLoginLauncherActivity", c -> intent(c)
                .putExtra("app_name", "Channel").putExtra("privacy_url", url).putExtra("login_type", 2));
        m.put("common.account.ui.FindPwdInputActivity", c -> intent(c).putExtra("find_pwd_approach", 0));
        m.put("common.account.ui.WebViewActivity", c -> intent(c).setData(Uri.parse(url)));
        // Find-password screens: the bind info that the server sent for the typed id.
        m.put("common.account.ui.MiidBindInfoActivity", c -> intent(c).putExtra("bind_info", commonBindInfo(me.id)));
        // The channel's own BindInfo, filled by parseResponse; the common library's screen above
        // gets the common BindInfo class instead.
        m.put("ui.MiidBindInfoActivity", c -> intent(c).putExtra("bind_info", bindInfo(me.id)));
        m.put("ui.FindPwdInputActivity", c -> intent(c).putExtra("find_pwd_approach", 0));

        // Controls: the name card, the friend lists and the settings open these.
        m.put("common.controls.AddFriendActivity", c -> intent(c).putExtra("account", stranger.id)
                .putExtra("nick", stranger.nickname).putExtra("type", 5).putExtra("refer", "b"));
        m.put("common.controls.BackgroundSelectActivity", c -> intent(c)
                .putExtra("extra_background_size_type", 2));
        m.put("common.controls.BindAccessActivity", c -> intent(c).putExtra("ext_type", "EM")
                .putExtra("ext_entry", myDetail.entry));
        m.put("common.controls.CompleteDetailsInfoActivity", c -> intent(c).putExtra("department_name", "Physics"));
        m.put("common.controls.GuideFindBlurActivity", c -> intent(c).putExtra("type", 1)
                .putExtra("extra_title", R.string.lK).putExtra("extra_default", ""));
        m.put("common.controls.GuideFindUniversityControlActivity", c -> intent(c)
                .putExtra("extra_title", R.string.namecard_change_university));
        // The friend's detail goes under the bed key, with avatar index 0.
        m.put("common.controls.HDAvatarViewActivity", c -> intent(c).putExtra("bed", friendDetail)
                .putExtra("avatar_index", 0));
        m.put("common.controls.PreviewBackgroundActivity", c -> intent(c).putExtra("extra_current_tab", 0)
                .putExtra("extra_current_index", 0).putExtra("extra_current_size_type", 2));
        m.put("common.controls.WebShareActivity", c -> intent(c).putExtra("share_url", url));
        m.put("common.debugutils.DebugActivity", c -> intent(c)
                .putExtra("debug_text", "----- Search Keys -----\nalice\n---------\n"));

        // Name cards and SNS.
        m.put("common.namecard.CommonFriendActivity", c -> intent(c).putExtra("stranger_id", stranger.jid()));
        m.put("common.namecard.NameCardActivity", c -> intent(c).putExtra("account", friend.jid())
                .putExtra("refer", "c"));
        // The owner's detail that callerIntents read once; the theme screen below gets the same
        // object.
        m.put("common.namecard.mycard.MyCardActivity", c -> intent(c).putExtra("MY_BED", myDetail));
        m.put("common.namecard.mycard.MyCardChooseThemeActivity", c -> intent(c).putExtra("MY_BED", myDetail)
                .putExtra("currentThemeIndex", 0));
        m.put("common.sns.SnsBindSettingsActivity", c -> intent(c).putExtra("BED", myDetail));
        m.put("common.sns.SnsOAuthAndBindActivity", c -> intent(c).putExtra("extra_bind_type", "SINA_WEIBO"));
        m.put("common.sns.SnsProfileWebViewActivity", c -> intent(c).putExtra("url", url)
                .putExtra("screenName", "alice"));
        // The bind screens open the SNS settings only for a type that the owner has bound.
        m.put("common.sns.SnsSettingsActivity", c -> intent(c).putExtra("BED", boundTo("SINA_WEIBO"))
                .putExtra("SNS_TYPE", "SINA_WEIBO"));
        // Both bind screens take the same bind type that boundTo gives the settings screen.
        m.put("sns.SnsBindActivity", c -> intent(c).putExtra("extra_bind_type", "SINA_WEIBO"));
        m.put("sns.SnsBindLoadingActivity", c -> intent(c).putExtra("extra_bind_type", "SINA_WEIBO"));

        // Nearby, points and apps.
        m.put("lbs.NearbyListActivity", c -> intent(c).putExtra("extra_nearby_user_data", new NearbyListActivity.Data())
                .putExtra("extra_position", geoPoint(39.9, 116.4)));
        // The loading screen gets only a flag; the list screen above gets an empty data object and
        // a position.
        m.put("lbs.NearbyLoadingActivity", c -> intent(c).putExtra("EXTRA_LOADING_NEARBY", true));
        // My points screen opens the rules page of the API host.
        m.put("mili.GetMiliRulesActivity", c -> intent(c).putExtra("url", url + "v3/mili/rules"));
        m.put("openApp.OpenAppWebView", c -> intent(c).putExtra("share_url", url).putExtra("key_type", 1));
        // The me tab's add-app cell fetches the app list before it opens the list.
        m.put("ui.OpenAppListInfoActivity", c -> {
            // The app is published on the server before the list is fetched, so the fetch has
            // something to return.
            Start.server().part(AppsPart.class).publish("2001", "Vote", "Ask friends to vote");
            OpenAppManager.updateOpenAppList(context);
            // The builder waits until messageApps is filled before it returns the intent, so the
            // screen opens with the list already in place.
            Start.waitFor("the app list", () -> !OpenAppManager.messageApps.isEmpty());
            return intent(c).putExtra("center_type", 103);
        });

        // Chats with the friend.
        m.put("ppl.PPLComposeActivity", c -> intent(c).putExtra("buddyIdFromIntent", friendEntry.rowId));
        m.put("sinasixin.SinaComposeActivity", c -> intent(c).putExtra("sinaID", "1001")
                .putExtra("sinaNick", "alice").putExtra("sinaIcon", ""));
        m.put("sixin.SixinComposeActivity", c -> intent(c).putExtra("target_id", friend.id)
                .putExtra("from_kind", true).putExtra("target_name", friend.nickname));
        m.put("ui.ComposeMessageActivity", c -> intent(c).putExtra("account_name", friend.jid()));
        // The buddy_id extra is an int, so the long row id is narrowed; a row id above
        // Integer.MAX_VALUE would wrap.
        m.put("ui.PopMessageActivity", c -> intent(c).putExtra("buddy_id", (int) friendEntry.rowId)
                .putExtra("received_time", System.currentTimeMillis()));
        m.put("ui.AudioCallActivity", c -> intent(c).putExtra("buddy_account", friend.jid())
                .putExtra("is_caller_mode", true).putExtra("is_enable_video", false));
        // A group call's invitation: the session is set before the ringing screen opens.
        m.put("ui.GVoIPRemindActivity", c -> {
            // Set on the model instance before the screen opens and never cleared afterwards.
            VoipDataModel.getInstance().sessionId = "session1";
            return intent(c).putExtra("buddy_account", friend.jid()).putExtra("group_account", BIG_GROUP);
        });
        m.put("ui.RemindActivity", c -> intent(c).putExtra("is_show_recipient_activity", false)
                .putExtra("target_account_name", friend.jid()));
        m.put("ui.RemindSetTimeActivity", c -> intent(c).putExtra("remind_content_type", 0)
                .putExtra("remind_text_content", "Call Alice").putExtra("is_show_recipient_activity", false)
                .putExtra("target_account_name", friend.jid()));
        // A remind of the friend's, stored as its arrival or its alarm finds it.
        m.put("ui.PopRemindActivity", c -> intent(c).setData(ContentUris.withAppendedId(WifiMessage$Remind.CONTENT_URI,
                WifiMessage$Remind.insertRemindForBuddy(1L, System.currentTimeMillis() + 3600000L, "Call Alice",
                        friendEntry.rowId, 0L, 0L, friend.jid(), context)))
                .putExtra("pop_remind_type", 1));

        // Pictures, voice and text that the chat and the wall hand to these screens.
        m.put("ui.AudioRecordActivity", c -> intent(c).putExtra("extra_skip_description", true));
        // The compose, preview and viewer screens all get the same picture URI as data.
        m.put("ui.ComposeImageActivity", c -> intent(c).setData(picture));
        // setDataAndType sets URI and MIME type together; setting them separately would clear the
        // one set first.
        m.put("ui.ImageViewAndDownloadActivity", c -> intent(c).setDataAndType(picture, "image/png")
                .putExtra("ext_doodle", false));
        m.put("ui.ShowPicToSubmitOrCancel", c -> intent(c).setData(picture));
        // The strings are resolved to text here, while the recipients list below is given resource
        // ids as ints.
        m.put("ui.FloatInputActivity", c -> intent(c).putExtra("extra_char_limit", 140)
                .putExtra("extra_title", context.getString(R.string.wall_publish_new_wall))
                .putExtra("extra_btn_text", context.getString(R.string.publish))
                .putExtra("extra_hint_text", context.getString(R.string.wall_post_edit_hint)));
        m.put("ui.RecipientsListActivity", c -> intent(c).putExtra("recipient_type", 2)
                .putExtra("title", R.string.send_sms).putExtra("subtitle", R.string.select_contact_friends));
        // Parallel arrays of equal length, one mode for each selected type.
        m.put("ui.RecipientsSelectActivity", c -> intent(c).putExtra("extra_selected_types", new int[] {2, 5, 4})
                .putExtra("extra_selected_modes", new int[] {1, 1, 1}));

        // Friends, invitations and the wall.
        // The contacts task keeps the mail contacts that it found before it opens their list.
        m.put("ui.InviteEmailFriendListActivity", c -> {
            MatchedContact contact = new MatchedContact();
            contact.name = "Carol";
            contact.email = "carol@mail.example";
            // The found contacts are written straight to the task's static array, so the screen
            // finds them without the task running; the array stays set for later screens.
            ReflectionHelpers.setStaticField(FindExternalContactsTask.class, "contactInfos", new MatchedContact[] {contact});
            return intent(c).putExtra("key_account_name", "me@mail.example")
                    .putExtra("key_password", "secret").putExtra("key_main_action", 1).putExtra("key_sns_type", 1);
        });
        m.put("ui.InvitePhoneContactsActivity", c -> intent(c).putExtra("SNS_TYPE", "PH"));
        m.put("ui.InviteSnsFriendListActivity", c -> intent(c).putExtra("SNS_TYPE", "SINA_WEIBO"));
        m.put("ui.RelationalFriendActivity", c -> intent(c).putExtra("extra_friend_type", 0)
                .putExtra("extra_query_keyword", ""));
        // The same coordinates as the nearby position, passed here as two doubles.
        m.put("ui.ShakeHandsListActivity", c -> intent(c).putExtra("ext_lati", 39.9).putExtra("ext_long", 116.4));
        // Each call makes a new wall item, so the like list and the detail screen do not share
        // one.
        m.put("ui.LikeListActivity", c -> intent(c).putExtra("ext_ori_itm", wallItem()));
        m.put("ui.WallDetailActivity", c -> intent(c).putExtra("extra_from", 1).putExtra("ext_ori_itm", wallItem())
                .putExtra("ext_show_reply", true));
        m.put("ui.PersonalWallListActivity", c -> intent(c).putExtra("extra_uuids", new String[] {me.id}));
        m.put("ui.NotificationCenterBatchHandleActivity", c -> intent(c)
                .putExtra("extra_notification_msg_type", 1107));
        m.put("ui.PreferencesActivity", c -> intent(c));
        // Opened as the launcher icon opens it, with ACTION_MAIN and the LAUNCHER category.
        m.put("ui.ChannelLauncherActivity", c -> intent(c).setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER));

        // Groups.
        m.put("ui.GroupManagerActivity", c -> intent(c).putExtra("g_id", group));
        m.put("ui.SelectGroupMemberActivity", c -> intent(c).putExtra("group_id", group));
        m.put("ui.bigGroup.BigGroupMemberActivity", c -> intent(c).putExtra("big_group_id", "group2@muc.xiaomi.com"));
        m.put("ui.bigGroup.GroupSettingActivity", c -> intent(c).putExtra("group_Id", "group2@muc.xiaomi.com"));
        m.put("ui.bigGroup.MucComposeMessageActivity", c -> intent(c).putExtra("account_name", "group2@muc.xiaomi.com"));
        return m;
    }

    /**
     * The server's answer: field R holds a JSON string that itself encodes an array of one
     * binding, hence the doubled escapes.
     */
    private static final String BIND_ANSWER =
            "{\"S\":\"Err\",\"R\":\"[{\\\"externalId\\\":\\\"me@mail.example\\\",\\\"type\\\":\\\"EM\\\"}]\"}";

    /** Bind info as the find-password screens read it from the server's answer. */
    private static BindInfo bindInfo(String id) {
        // The channel BindInfo is built for the given id and filled from the shared answer.
        BindInfo info = new BindInfo(id);
        try {
            info.parseResponse(BIND_ANSWER);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return info;
    }

    private static com.xiaomi.channel.common.account.BindInfo commonBindInfo(String id) {
        com.xiaomi.channel.common.account.BindInfo info = new com.xiaomi.channel.common.account.BindInfo(id);
        try {
            // The common class reads the same answer through parseBindings.
            info.parseBindings(BIND_ANSWER);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return info;
    }

    /** The owner's detail with a binding of the given SNS type, as binding leaves it. */
    private BuddyEntryDetail boundTo(String type) {
        // Read when the builder runs, not once with myDetail, and then changed in place.
        BuddyEntryDetail detail = WifiMessage$Buddy.getOwnerDetailFromContext(context);
        try {
            // Sets the entry's external ids to a one-element array: the given type, bound, with
            // flags 1.
            detail.entry.setExternalIds(new org.json.JSONArray().put(new org.json.JSONObject().put("bind_type", type)
                    .put("contact_value", "me_weibo").put("binded", true).put("flags", 1)).toString());
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return detail;
    }

    /** A position as the nearby search keeps it. */
    private static java.io.Serializable geoPoint(double latitude, double longitude) {
        try {
            // Built by class name through reflection and returned as Serializable, which putExtra
            // accepts.
            return ReflectionHelpers.callConstructor(
                    Class.forName("com.xiaomi.channel.lbs.NearbyGeoPoint").asSubclass(java.io.Serializable.class),
                    ReflectionHelpers.ClassParameter.from(double.class, latitude),
                    ReflectionHelpers.ClassParameter.from(double.class, longitude));
        } catch (ClassNotFoundException e) {
            // Wrapped unchecked for the same reason as in bindInfo, so the builder lambda can
            // throw it.
            throw new IllegalStateException(e);
        }
    }

    /** A post of the friend's, as the wall list holds it. */
    private WallUtils$WallItemData wallItem() {
        // A post by the friend, with id 1 and the current time as its post time.
        WallUtils$WallItemData item = new WallUtils$WallItemData();
        item.id = 1;
        item.actId = "act1";
        item.content = "Hello from Alice";
        item.posterNick = friend.nickname;
        item.posterUuid = friend.id;
        item.postTime = System.currentTimeMillis();
        return item;
    }
}
