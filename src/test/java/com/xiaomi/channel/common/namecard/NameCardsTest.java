/*
 * Runs the name-card screens end to end against the server store reached through Start.server().
 * Each test starts signed in as Me with Alice as a friend, opens screens by intent or click, and
 * polls with Start.waitFor while fetches run on background threads. Screenshots go through
 * Start.shot, QR codes are read back with ZXing, and settle drains the AsyncTask pool so that no
 * test's fetch writes into the next. The helpers find adapter rows by type, pull the QR bitmap out
 * of a view tree, decode it and turn it into a camera frame.
 */
package com.xiaomi.channel.common.namecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.StartTest;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.controls.BindAccessPhoneActivity;
import com.xiaomi.channel.common.controls.CompleteDetailsInfoActivity;
import com.xiaomi.channel.common.controls.FindCityActivity;
import com.xiaomi.channel.common.controls.GuideFindBlurActivity;
import com.xiaomi.channel.common.controls.HDAvatarViewActivity;
import com.xiaomi.channel.common.controls.advancedlistviews.PullDownRefreshListView;
import com.xiaomi.channel.common.controls.wheel.WheelView;
import com.xiaomi.channel.common.namecard.mycard.MyCardActivity;
import com.xiaomi.channel.common.namecard.mycard.MyCardChooseThemeActivity;
import com.xiaomi.channel.common.namecard.mycard.ThemeUtils;
import com.xiaomi.channel.common.namecard.mycard.barcodescanner.CaptureActivity;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.ui.IntroductionActivity;
import com.xiaomi.channel.ui.XMTabActivity;
import com.xiaomi.channel_mface.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

import standin.Store;

/** Name cards from the start: a friend's card, the user's own card with its themes and QR code, the scan screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class, qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NameCardsTest {
    /**
     * The signed-in account, whose card and settings the tests change and read back at the server
     * store.
     */
    private Store.Account me;
    /**
     * Me's friend, whose card is opened and who logs in on the same client in the last test.
     */
    private Store.Account alice;
    /**
     * The tab screen returned by logging in, needed again when logging off.
     */
    private XMTabActivity tabs;

    @Before
    public void signIn() {
        me = Start.newUser("Me", "13800000001", "secret1");
        me.signature = "My own words";
        alice = Start.newUser("Alice", "13800000002", "secret2");
        alice.signature = "Alice signs here";
        // Sex 2 is shown as Female on her card, as the first test asserts.
        alice.sex = 2;
        Start.server().store.befriend(me, alice);
        // Logging in last puts the friends and signatures above in place before the client first
        // loads anything.
        tabs = Start.logIn(me, "secret1");
    }

    /** Lets the background work that the test started end, so that none of it reaches the next test. */
    @After
    public void settle() {
        // The default AsyncTask executor is a ThreadPoolExecutor, so its active count and queue
        // tell when all started tasks are done.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Start.waitFor("the background tasks done", () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
    }

    // A friend's card shows what the stand-in holds of her: her signature, her id and sex under their
    // labels, and our friends in common.
    @Test
    public void friendsCardShowsTheStandInsData() {
        for (String name : new String[] {"Bob", "Carol"}) {
            // Phone numbers differ by name length: Bob gives 13900000003 and Carol 13900000005.
            Store.Account common = Start.newUser(name, "1390000000" + name.length(), "secret3");
            Start.server().store.befriend(me, common);
            Start.server().store.befriend(alice, common);
        }
        // The account extra names whose card opens; without it the card is the user's own, as
        // later tests use.
        Start.top().startActivity(new Intent(Start.top(), NameCardActivity.class).putExtra("account", alice.jid()));
        NameCardActivity card = Start.waitForScreen(NameCardActivity.class);
        View screen = card.getWindow().getDecorView();
        Start.waitFor("her signature shown", () -> Start.texts(screen).contains("Alice signs here"));
        // Label and value are adjacent entries in Start.texts, each followed by a bar; the failure
        // message prints the whole text.
        assertTrue(Start.texts(screen), Start.texts(screen).contains(card.getString(ResourceIds.label_account_id) + "|" + alice.id + "|")
                && Start.texts(screen).contains(card.getString(ResourceIds.label_sex) + "|Female|"));
        // Both are friends of both users, listed in this order and joined with a comma.
        Start.waitFor("the friends in common", () -> Start.texts(screen).contains("Bob, Carol"));
        Start.shot(card, "namecard-friend");
    }

    // A further page of the friends in common asked for while offline ends, its footer gone; back
    // online a refresh shows a friend in common made meanwhile.
    @Test
    public void friendsInCommonRefreshAfterAnOfflineLoad() {
        Store.Account bob = Start.newUser("Bob", "13900000003", "secret3");
        Start.server().store.befriend(me, bob);
        Start.server().store.befriend(alice, bob);
        Start.top().startActivity(new Intent(Start.top(), NameCardActivity.class).putExtra("account", alice.jid()));
        NameCardActivity card = Start.waitForScreen(NameCardActivity.class);
        Start.waitFor("the friends in common", () -> Start.texts(card.getListView()).contains("Bob"));
        // Builds the adapter's view for the row of type 31 and clicks it, which opens the
        // friends-in-common list.
        card.adapter.getView(row(card, 31), null, card.getListView()).performClick();
        CommonFriendActivity common = Start.waitForScreen(CommonFriendActivity.class);
        // Only Bob is in common at first.
        Start.waitFor("Bob listed", () -> common.state.friends.size() == 1);
        ConnectivityManager connectivity = (ConnectivityManager) common.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the same network can be restored after the offline step.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No active network makes the client see itself offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // the list comes to rest at its end
        common.onScrollStateChanged(common.getListView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Start.waitFor("told offline", () -> common.getString(ResourceIds.network_unavailable).equals(ShadowToast.getTextOfLatestToast()));
        // The load-more footer is hidden once the offline load gives up.
        assertEquals(View.GONE, common.footerView.getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Carol becomes a friend of both after the first list was loaded, so only a fresh fetch
        // can show her.
        Store.Account carol = Start.newUser("Carol", "13900000004", "secret4");
        Start.server().store.befriend(me, carol);
        Start.server().store.befriend(alice, carol);
        ((PullDownRefreshListView) common.getListView()).startRefresh();
        Start.waitFor("Carol listed too", () -> common.state.friends.size() == 2);
    }

    // A gallery picture added on the own card is the avatar: at the stand-in, whose cards show it
    // to friends, full size and on the me tab.
    @Test
    public void aPickedPictureIsTheAvatar() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers a handler for the image-pick intent so the app finds an activity to start; its
        // result is delivered by hand below.
        shadowOf(Start.top().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), new ResolveInfo());
        File picture = new File(Start.top().getFilesDir(), "me.jpg");
        Bitmap blue = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // A 64 x 64 solid blue JPEG at quality 90, later recognised by its blue channel.
        blue.compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(picture));
        XMTabActivity tabs = (XMTabActivity) Start.top();
        // Tab 4 holds the basic_avatar view clicked next.
        tabs.getTabHost().setCurrentTab(4);
        ImageView avatar = (ImageView) tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.basic_avatar);
        avatar.performClick();
        NameCardActivity own = Start.waitForScreen(NameCardActivity.class);
        ViewGroup avatars = (ViewGroup) own.findViewById(IdRes.avatar_row_first);
        // The first avatar slot opens a choice dialog, whose item 1 leads to the gallery pick.
        avatars.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Returns the picture's file URI as the pick activity's result.
        shadowOf(own).receiveResult(shadowOf(own).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // Done once the server account's icon is a .jpg and the avatar row has two children.
        Start.waitFor("the avatar at the stand-in and on the card", () -> me.icon.endsWith(".jpg") && avatars.getChildCount() == 2);
        // Item 0 of the same dialog opens the full-size viewer.
        avatars.getChildAt(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        HDAvatarViewActivity full = Start.waitForScreen(HDAvatarViewActivity.class);
        // The screenshot is retaken on each poll until its middle is blue; on the 480 x 800 mdpi
        // screen of the config the middle is at 240, 400.
        Start.waitFor("shown full size", () -> {
            Start.shot(full, "namecard-avatar");
            return blue(BitmapFactory.decodeFile("target/screens/namecard-avatar.png"), 240, 400);
        });
        // Closing both screens returns to the me tab.
        full.finish();
        own.finish();
        // The tab's avatar view must hold a bitmap whose pixel at 32, 32 is blue.
        Start.waitFor("shown on the me tab", () -> avatar.getDrawable() instanceof BitmapDrawable
                && blue(((BitmapDrawable) avatar.getDrawable()).getBitmap(), 32, 32));
    }

    // The user's own card opens from the own name card: name, signature and a QR code that leads
    // back to the user; a second theme chosen is kept; the scan screen reads a QR code in the
    // camera's picture and opens the card it names.
    @Test
    public void myCardShowsNameSignatureAndQrKeepsTheThemeAndItsCodeOpensTheCard() throws Exception {
        // No account extra, so the own card opens.
        Start.top().startActivity(new Intent(Start.top(), NameCardActivity.class));
        NameCardActivity own = Start.waitForScreen(NameCardActivity.class);
        assertTrue(own.isSelfCard());
        // Polls until the fetched signature is the one set at the server.
        Start.waitFor("the own card fetched", () -> "My own words".equals(own.buddyDetail.entry.signature));
        // The title bar's right button on the own card opens MyCardActivity.
        own.titleBar.findViewById(IdRes.rightButton).performClick();
        MyCardActivity card = Start.waitForScreen(MyCardActivity.class);
        ViewGroup container = (ViewGroup) card.findViewById(IdRes.mycard_container);
        Start.waitFor("the QR code drawn", () -> qr(container) != null);
        Start.shot(card, "namecard-mine");
        // Name and then signature are the first texts of the card.
        assertTrue(Start.texts(container), Start.texts(container).startsWith("Me|My own words|"));
        // The QR text carries a theme number, 1 for the first theme, and the user id after the
        // hash.
        assertEquals("http://mili.im/card/1#" + me.id, read(qr(container)));

        card.findViewById(IdRes.mycard_theme_button).performClick();
        MyCardChooseThemeActivity themes = Start.waitForScreen(MyCardChooseThemeActivity.class);
        ((Gallery) themes.findViewById(IdRes.mycard_theme_gallery)).setSelection(1);
        Start.shot(themes, "namecard-themes");
        themes.findViewById(IdRes.mycard_theme_confirm).performClick();
        // Picking gallery item 1, the second theme, changes the theme number in the QR text from 1
        // to 2 once the card is back on top.
        Start.waitFor("the card in the second theme", () -> Start.top() == card && qr(container) != null
                && read(qr(container)).equals("http://mili.im/card/2#" + me.id));
        // The stored theme index is zero-based, 1 for the second theme.
        assertEquals(1, ThemeUtils.getThemeIndex(card));

        // the phone has a camera with autofocus, which the scan screen needs
        shadowOf(card.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(card.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        card.findViewById(IdRes.mycard_scan_button).performClick();
        CaptureActivity scan = Start.waitForScreen(CaptureActivity.class);
        Start.shot(scan, "namecard-scan");
        // Calls the surface callback by hand with the holder of the private surfaceView, which
        // opens the camera.
        scan.surfaceCreated(((SurfaceView) ReflectionHelpers.getField(scan, "surfaceView")).getHolder());
        // The camera the scan screen opened, read from its private field.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        // Reports a successful focus before a preview frame is fed.
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        // Feeds one preview frame holding the card's QR bitmap, sized to the camera's preview
        // size.
        shadowOf(camera).invokePreviewCallback(frame(qr(container), camera.getParameters().getPreviewSize()));
        NameCardActivity scanned = Start.waitForScreen(NameCardActivity.class);
        // The scanned card opens for the account id that the QR code carried.
        assertEquals(JIDUtils.toXiaomiJid(me.id), scanned.getIntent().getStringExtra("account"));
    }

    // A phone bound from the own card with the code that the service sent it shows on the card.
    @Test
    public void aPhoneBoundFromMyCardWithItsCodeShowsOnIt() {
        // With no phone the card's external ids are an empty JSON array, which the wait below
        // checks.
        me.phone = "";
        Start.top().startActivity(new Intent(Start.top(), NameCardActivity.class));
        NameCardActivity card = Start.waitForScreen(NameCardActivity.class);
        Start.waitFor("the own card fetched", () -> "[]".equals(card.buddyDetail.entry.getExternalIds()));
        // performItemClick counts header rows while row gives an adapter index, so the header
        // count is added.
        card.getListView().performItemClick(null, row(card, 14) + card.getListView().getHeaderViewsCount(), 0);
        BindAccessPhoneActivity bind = Start.waitForScreen(BindAccessPhoneActivity.class);
        ((EditText) bind.findViewById(IdRes.phone_input)).setText("2025550188");
        // Asks for a code to that number; the dialog that follows has an EditText for it.
        bind.findViewById(IdRes.next_button).performClick();
        Start.waitFor("the code asked for", () -> shadowOf(getLatestAlertDialog()).getView() instanceof EditText);
        ((EditText) shadowOf(getLatestAlertDialog()).getView()).setText(me.verificationCode);
        getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the phone is bound, the next dialog is a plain message without a custom view.
        Start.waitFor("the phone bound", () -> shadowOf(getLatestAlertDialog()).getView() == null);
        // Its positive button closes it and returns to the card.
        getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.waitForScreen(NameCardActivity.class);
        Start.shot(card, "namecard-phone-bound");
        // The bound number is shown with a +1 prefix.
        assertTrue(Start.texts(card.getListView()).contains("+12025550188"));
    }

    // On the own card a city picked from the list is kept at the stand-in and shown; the company
    // search finds the companies in others' profiles by a part of their names.
    @Test
    public void cityAndCompanySearch() {
        // Three companies in Alice's profile, two of whose names contain mi in some case.
        alice.settings.put("com", "[{\"name\":\"Mi Phones\"},{\"name\":\"Bakery\"},{\"name\":\"Mi Wifi\"}]");
        Start.top().startActivity(new Intent(Start.top(), NameCardActivity.class));
        NameCardActivity own = Start.waitForScreen(NameCardActivity.class);
        // the card's fetch, which would put back the detail it read before the city was kept
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Start.waitFor("the own card fetched", () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        // Row type 5 opens the city list; the header count is added as above.
        own.getListView().performItemClick(null, row(own, 5) + own.getListView().getHeaderViewsCount(), 0);
        ListView cities = Start.waitForScreen(FindCityActivity.class).getListView();
        // Two taps, at position 0 and then 1, pick the city that the next wait expects.
        cities.performItemClick(null, 0, 0);
        cities.performItemClick(null, 1, 0);
        Start.waitFor("the city kept and shown", () -> "Beijing - Xicheng".equals(me.settings.get("city"))
                && "Beijing - Xicheng".equals(own.adapter.getItem(row(own, 5)).label.second));
        // Row type 30 opens a dialog whose item 1 leads to the company search.
        own.adapter.getView(row(own, 30), null, own.getListView()).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Activity search = Start.waitForScreen(GuideFindBlurActivity.class);
        ((TextView) search.findViewById(IdRes.search_input)).setText("mi");
        ListView found = (ListView) search.findViewById(android.R.id.list);
        // The search ignores case: mi matches both Mi names but not Bakery, and the three rows put
        // the matches at positions 1 and 2.
        Start.waitFor("two companies found", () -> found.getCount() == 3 && "Mi Phones".equals(found.getItemAtPosition(1))
                && "Mi Wifi".equals(found.getItemAtPosition(2)));
        Start.shot(search, "namecard-company");
    }

    // A company added on the own card (the typed name, then its years) is kept at the stand-in with
    // its years and shows on a friend's view of the card, opened from her client.
    @Test
    public void aCompanyAddedOnMyCardShowsToAFriend() throws Exception {
        Start.top().startActivity(new Intent(Start.top(), NameCardActivity.class));
        NameCardActivity own = Start.waitForScreen(NameCardActivity.class);
        own.adapter.getView(row(own, 30), null, own.getListView()).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        GuideFindBlurActivity search = Start.waitForScreen(GuideFindBlurActivity.class);
        ((TextView) search.findViewById(IdRes.search_input)).setText("Harbor Robotics");
        // The header link takes the typed name as a new company.
        search.findViewById(IdRes.header_link).performClick();
        CompleteDetailsInfoActivity years = Start.waitForScreen(CompleteDetailsInfoActivity.class);
        ((WheelView) years.findViewById(IdRes.start_year_wheel)).setCurrentItem(40);
        // Confirm is enabled because a start year was set on the wheel above.
        years.findViewById(IdRes.confirm_button).performClick();
        // getOrDefault gives an empty string while the setting is absent, so the check never meets
        // null.
        Start.waitFor("the company kept", () -> me.settings.getOrDefault("com", "").contains("Harbor Robotics"));
        JSONObject company = new JSONArray(me.settings.get("com")).getJSONObject(0);
        // The kept start year is four digits.
        assertTrue(company.toString(), company.optString("start").matches("\\d{4}"));
        own.finish();
        StartTest.logOff(tabs, me);
        // logging in over another account is confirmed
        Start.tapLogIn(alice, "secret2");
        // A ProgressDialog may be the latest dialog while logging in, so the wait passes over it
        // until the warning shows.
        Start.waitFor("the warning", () -> getLatestAlertDialog() != null && getLatestAlertDialog().isShowing()
                && !(getLatestAlertDialog() instanceof ProgressDialog));
        getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Alice's log-in passes the introduction screen before the tabs.
        Start.waitForScreen(IntroductionActivity.class).findViewById(R.id.introduction_enter).performClick();
        Start.waitForScreen(XMTabActivity.class);
        // Opens Me's card from Alice's client.
        Start.top().startActivity(new Intent(Start.top(), NameCardActivity.class).putExtra("account", me.jid()));
        NameCardActivity card = Start.waitForScreen(NameCardActivity.class);
        Start.waitFor("the company on her view", () -> Start.texts(card.getListView()).contains("Harbor Robotics"));
        Start.shot(card, "namecard-company-to-a-friend");
    }

    /**
     * Above 200 rather than exactly 255, since the blue picture went through JPEG and scaling.
     */
    private static boolean blue(Bitmap picture, int x, int y) {
        return Color.blue(picture.getPixel(x, y)) > 200;
    }

    /**
     * Index of the first adapter item of the given type; it scans from 0 with no upper bound, so
     * the type must be present.
     */
    private static int row(NameCardActivity card, int type) {
        int i = 0;
        while (card.adapter.getItem(i).type != type) {
            i++;
        }
        return i;
    }

    /** The QR code's picture on the card, once drawn. */
    private static Bitmap qr(View view) {
        // The first ImageView holding a BitmapDrawable, searched depth-first; null while none is
        // drawn yet, which lets the waits retry.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Bitmap found = qr(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Decodes the bitmap's ARGB pixels with the ZXing QR reader; any failure gives an empty
     * string, so a condition comparing the text just stays false.
     */
    private static String read(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
                    .getText();
        } catch (Exception e) {
            return "";
        }
    }

    /** A camera preview frame (NV21) of a white page with the picture in its middle. */
    private static byte[] frame(Bitmap picture, Camera.Size size) {
        // NV21 holds a full-size luma plane and a half-size chroma plane: a 640 x 480 preview
        // needs 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // All 255 makes the page white around the picture.
        java.util.Arrays.fill(frame, (byte) 255);
        // Centres the picture: with a 640-wide preview and a 200-wide picture, left is 220.
        int left = (size.width - picture.getWidth()) / 2;
        int top = (size.height - picture.getHeight()) / 2;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                int p = picture.getPixel(x, y);
                // Only the luma plane is written, with each pixel's green byte taken as its
                // brightness.
                frame[(top + y) * size.width + left + x] = (byte) ((p >> 8) & 0xff);
            }
        }
        return frame;
    }
}
