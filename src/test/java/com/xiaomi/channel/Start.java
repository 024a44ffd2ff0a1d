/*
 * Drives the program's screens the way the Android system would, on Robolectric's main looper, and
 * offers helpers that act as other clients of the test servers. The screens opened so far live on
 * a stack of controllers, with a request code for each one at the same index. step() moves the
 * looper clock on, turns every started intent into a new screen on top and closes finished
 * screens. When a screen closes, step() resumes the one below it and hands back the closed
 * screen's result. waitFor() repeats step() until a condition holds. launch() must come first,
 * because it clears the stack that everything else reads.
 */
package com.xiaomi.channel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.channel.common.account.XMAccount;
import com.xiaomi.channel.common.account.XMAccountManager;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.ui.ChannelLauncherActivity;
import com.xiaomi.channel.ui.IntroductionActivity;
import com.xiaomi.channel.ui.LoginActivity;
import com.xiaomi.channel.ui.WelcomeRegisterOrLoginActivity;
import com.xiaomi.channel.ui.XMTabActivity;
import com.xiaomi.channel_mface.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.Store;

/**
 * The program as its users start it, for the tests: the launcher from its MAIN/LAUNCHER intent and
 * the screens that follow, each started as the system would (for a result, with the result handed
 * back when it finishes), against the stand-in servers that ChannelTestApplication started.
 */
public class Start {
    /**
     * waitFor gives up after this much wall-clock time, polling about every 20 ms.
     */
    private static final long TIMEOUT_MILLIS = 20000;

    /** The screens open now, the first at the bottom; with the request code each was started with. */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
    private static final List<Integer> requestCodes = new ArrayList<Integer>();
    /**
     * Start-for-result records drained from the top screen that do not yet match a started intent;
     * step() removes each one once it pairs it with its intent.
     */
    private static final List<ShadowActivity.IntentForResult> forResults = new ArrayList<ShadowActivity.IntentForResult>();

    public static StandInServer server() {
        return ChannelTestApplication.server();
    }

    /** A file that a friend's client uploads to the file host, as the program uploads its own; its resource id. */
    public static String uploadAs(Store.Account friend, byte[] data, String name) throws Exception {
        // The file name goes into the query; uploadAs below adds the token to that query, and the
        // resource id comes from the answer's "resid".
        return uploadAs(friend, "upload?st=2&fn=" + name, data, name).getString("resid");
    }

    /** A file or a block of one that a friend's client sends to the file host's path (with its query); the answer's R. */
    public static org.json.JSONObject uploadAs(Store.Account friend, String path, byte[] data, String name) throws Exception {
        // The friend needs a fresh token before it can be put into the URL.
        server().store.issueTokens(friend);
        // "&token=" is appended directly, so the path must already contain a query that begins
        // with "?".
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL("http://" + server().httpHost()
                + "/mms/user/" + friend.id + "/" + path + "&token=" + friend.token).openConnection();
        post.setDoOutput(true);
        // The boundary "*****" declared here must match the delimiters written into the body
        // below.
        post.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
        try (java.io.OutputStream out = post.getOutputStream()) {
            out.write(("--*****\r\nContent-Disposition: form-data; name=\"uploadfile0\";filename=\"" + name + "\"\r\n\r\n")
                    .getBytes("UTF-8"));
            out.write(data);
            out.write("\r\n--*****--\r\n".getBytes("UTF-8"));
        }
        // If the host answers with an error status, getInputStream throws, and the test fails
        // there instead of parsing an error body.
        String answer = new String(post.getInputStream().readAllBytes(), "UTF-8");
        // Throws if the answer is not JSON or has no "R" object.
        return new org.json.JSONObject(answer).getJSONObject("R");
    }

    /** The friend's pad, bound at the push stand-in with what it can do (client_attrs) while the socket is open. */
    public static java.net.Socket bindPad(Store.Account friend, String attrs) throws Exception {
        server().store.issueTokens(friend);
        // The caller owns this socket; the friend stays bound only while it is open, so the caller
        // must close it to unbind.
        java.net.Socket pad = new java.net.Socket("127.0.0.1", server().xmpp.port());
        // The stream element is opened and never closed, which keeps the session alive for the
        // binding.
        pad.getOutputStream().write(("<stream:stream><iq id='b1' type='set' from='" + friend.jid() + "/pad'><bind xmlns='xm'"
                + " chid='1' token='" + friend.token + "'><client_attrs " + attrs + "/></bind></iq>").getBytes("UTF-8"));
        waitFor("the friend's pad bound", () -> server().xmpp.isBound(friend.jid()));
        return pad;
    }

    /** A user at the stand-in, as sign-up makes one, with that password. */
    public static Store.Account newUser(String name, String phone, String password) {
        Store.Account user = server().store.create(name, phone);
        // The store keeps the MD5 of the password, so the program's log-in with the plain password
        // matches it.
        user.passwordHash = Store.md5(password);
        return user;
    }

    /** Puts a SIM card of mainland China with that number in the device. */
    public static void simCard(String number) {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimCountryIso("cn");
        shadowOf(phone).setLine1Number(number);
    }

    /** Opens the launcher from its MAIN/LAUNCHER intent, as the home screen does. */
    public static ChannelLauncherActivity launch() {
        // a background task that dies says so, as it would in the device's log
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("uncaught in " + thread.getName());
            e.printStackTrace();
        });
        // Screens left from an earlier test would otherwise count as the top or as the screen
        // below the launcher.
        forgetScreens();
        // the account is read from storage as a new process reads it, not from what an earlier
        // test's threads left in its cache
        XiaoMiJID.reset();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), ChannelLauncherActivity.class);
        // Request code -1 means the launcher hands no result back to anything below it.
        return open(Robolectric.buildActivity(ChannelLauncherActivity.class, main), -1);
    }

    /** Forgets the open screens, as a new process has none. */
    static void forgetScreens() {
        // The three lists are cleared together so that screens and requestCodes stay aligned by
        // index.
        screens.clear();
        requestCodes.clear();
        forResults.clear();
    }

    /** Stores a signed-in account (10086, "me") as log-in does, for the tests of single screens. */
    public static void storeAccount(Context context) {
        XMAccount account = new XMAccount("user", "hash", "10086", "me", "device", null);
        // Giving the account a session and token makes it count as signed in for the screens that
        // read it.
        account.setSession("sid", "token");
        new XMAccountManager(context).saveAccount(account);
        // Clears the cached identity so the account saved just above is the one read next.
        XiaoMiJID.reset();
    }

    /**
     * Logs in from the launcher through the log-in screen and the steps after it, up to the tab
     * screen, and waits until the push channel is bound at the stand-in.
     */
    public static XMTabActivity logIn(Store.Account user, String password) {
        // tapLogIn launches first, so any earlier stack is forgotten before logging in.
        tapLogIn(user, password);
        IntroductionActivity intro = waitForScreen(IntroductionActivity.class);
        intro.findViewById(R.id.introduction_enter).performClick();
        XMTabActivity tabs = waitForScreen(XMTabActivity.class);
        // Reaching the tab screen does not mean the background channel is connected yet, so this
        // waits for the server's side as well.
        waitFor("the push channel bound", () -> server().xmpp.isBound(user.jid()));
        return tabs;
    }

    /** From the launcher, types the user's id and password on the log-in screen and taps log-in. */
    public static LoginActivity tapLogIn(Store.Account user, String password) {
        launch();
        // The welcome screen comes before the log-in screen when no account is stored.
        waitForScreen(WelcomeRegisterOrLoginActivity.class).findViewById(R.id.login_btn).performClick();
        LoginActivity login = waitForScreen(LoginActivity.class);
        ((EditText) login.findViewById(R.id.my_account)).setText(user.id);
        ((EditText) login.findViewById(R.id.my_password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return login;
    }

    /** Closes the open screens, the top one first, as a user leaving the program does. */
    public static void closeAll() {
        // The count is fixed at the starting size, so screens opened while others finish cannot
        // keep the loop going forever; it also stops early once the stack is empty.
        for (int i = screens.size(); i > 0 && top() != null; i--) {
            top().finish();
            // The finished screen is only removed inside step(), which also resumes the screen
            // below.
            step();
        }
    }

    /** The screen on top now. */
    public static Activity top() {
        // Returns null on an empty stack, so waitForScreen's isInstance check is then false
        // instead of throwing.
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    /** Lets the program run until a screen of that class is on top, and returns it. */
    public static <T extends Activity> T waitForScreen(Class<T> type) {
        waitFor(type.getSimpleName() + " on top", () -> type.isInstance(top()));
        return type.cast(top());
    }

    /**
     * Lets the program run (the main looper, the background threads and the stand-in) until the
     * condition holds; screens started meanwhile open, and finished ones hand back their result.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Time is measured on the wall clock rather than the looper's clock, because background
        // threads and the servers run in real time.
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (true) {
            // Stepping comes before the check, so every call runs the program at least once and
            // pending screens are opened before the condition is read.
            step();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a condition that first holds on the
            // last step still passes.
            if (System.currentTimeMillis() > end) {
                // where the program's threads are, for the one who reads the failure
                for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                    StringBuilder frames = new StringBuilder();
                    for (StackTraceElement frame : t.getValue()) {
                        frames.append("\n    at ").append(frame);
                    }
                    // Only threads with a frame from the program's own packages are printed, which
                    // leaves out the JVM's and the test framework's threads.
                    if (frames.indexOf("com.xiaomi") >= 0) {
                        System.err.println("thread " + t.getKey().getName() + frames);
                    }
                }
                throw new AssertionError("waited " + TIMEOUT_MILLIS + " ms for " + what + "; on top: " + top());
            }
            try {
                // Gives background threads and the servers real time to make progress between
                // steps.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles the main looper, opens the screens that were started, closes the finished ones. */
    public static void step() {
        // the looper's clock moves on as the real one does, so that delayed work comes due
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Intent started;
        // Each started intent becomes a screen, one at a time; the loop picks up intents that the
        // new screen starts in turn.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (top() != null) {
                // Records must be drained from the screen that started them, which is the top
                // screen before the new one is pushed.
                for (ShadowActivity.IntentForResult r; (r = shadowOf(top()).getNextStartedActivityForResult()) != null;) {
                    forResults.add(r);
                }
            }
            int requestCode = -1;
            for (ShadowActivity.IntentForResult r : forResults) {
                // Matching is by identity, so this relies on both queues holding the same Intent
                // object. An unmatched intent gets -1, and its screen hands back no result.
                if (r.intent == started) {
                    forResults.remove(r);
                    requestCode = r.requestCode;
                    break;
                }
            }
            startScreen(started, requestCode);
            // Runs the work posted by the new screen's creation before the next started intent is
            // handled.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Walking from the top down means a removal never shifts an index that has not been
        // visited yet. For example, with [A, B, C] where B and C are finishing, C is closed first
        // and B is skipped for resuming. Then B is closed, and A is restarted and given B's
        // result.
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity activity = screens.get(i).get();
            if (activity.isFinishing()) {
                close(i);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void startScreen(Intent intent, int requestCode) {
        // An intent without an explicit component opens no screen here and is dropped.
        if (intent.getComponent() == null) {
            return;
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // a singleTop screen on top takes the intent itself
        if (top() != null && top().getClass() == type && top().getPackageManager().resolveActivity(intent, 0)
                .activityInfo.launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP) {
            screens.get(screens.size() - 1).newIntent(intent);
            return;
        }
        if (!screens.isEmpty()) {
            ActivityController<? extends Activity> below = screens.get(screens.size() - 1);
            // A screen below that is already finishing is skipped, because close() will tear it
            // down on the next step.
            if (!below.get().isFinishing()) {
                below.pause().stop();
            }
        }
        open(Robolectric.buildActivity(type, intent), requestCode);
    }

    private static <T extends Activity> T open(ActivityController<T> controller, int requestCode) {
        // The screen is pushed before create, so top() already returns it while it is being
        // created, and screens it starts there are recorded from it.
        screens.add(controller);
        requestCodes.add(requestCode);
        controller.create();
        // a screen that finishes in onCreate goes on to onDestroy alone, as on a device
        if (!controller.get().isFinishing()) {
            // The stages follow the platform's order through to the screen being visible and the
            // top resumed one, and they attach its window, which close() tests later.
            controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        }
        return controller.get();
    }

    private static void close(int index) {
        ActivityController<? extends Activity> controller = screens.remove(index);
        int requestCode = requestCodes.remove(index);
        Activity activity = controller.get();
        // Only a screen that was made visible has an attached window and was resumed; one that
        // finished in onCreate goes straight to destroy.
        if (activity.getWindow().getDecorView().isAttachedToWindow()) {
            controller.pause().stop();
        }
        controller.destroy();
        // The screen below is resumed only when the closed one was on top, meaning its index now
        // equals the stack size, and only if there is a screen below at all.
        if (index > 0 && index == screens.size()) {
            ActivityController<? extends Activity> below = screens.get(index - 1);
            if (!below.get().isFinishing()) {
                // The order restart, result, resume matches the platform, where onActivityResult
                // comes before onResume.
                below.restart();
                if (requestCode >= 0) {
                    shadowOf(below.get()).callOnActivityResult(requestCode, shadowOf(activity).getResultCode(),
                            shadowOf(activity).getResultIntent());
                }
                below.resume();
            }
        }
    }

    /** The texts of the view and of the views in it, each followed by "|". */
    public static String texts(View view) {
        // A TextView, which includes buttons and edit fields, is not descended into. A layout
        // holding a TextView "Hi" and a Button "OK" gives "Hi|OK|", and any other leaf view gives
        // nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Draws the screen at 480x800 into target/screens/NAME.png (the test needs GraphicsMode NATIVE). */
    public static void shot(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        // The size is forced to exactly 480x800, whatever the layout asks for, so every shot is
        // the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The path is relative to the working directory, and a shot with the same name replaces
        // the earlier one.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
