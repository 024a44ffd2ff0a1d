/*
 * Robolectric tests of the app center and of the web apps it installs. Each test publishes apps on
 * the test server, signs a user in and drives the real screens with clicks and waits.
 * signInWithApps prepares the storage and the two published apps that five of the six tests share.
 * closeScreens ends every test by closing the screens it opened. Installed apps are checked
 * through their web view: the view's client receives the page's calls as URLs and answers by
 * loading script into the page. Other tests cover list changes from a background thread, an app
 * card in a chat, a paused chat tool and the parsing of a fetched app list.
 */
package com.xiaomi.channel.openApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.sync.SyncManager;
import com.xiaomi.channel.ui.ComposeMessageActivity;
import com.xiaomi.channel.ui.OpenAppListInfoActivity;
import com.xiaomi.channel.mili.PointsTest;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.ui.MeActivity;
import com.xiaomi.channel.util.Constants;
import com.xiaomi.channel_mface.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import standin.AppsPart;
import standin.Store;

/**
 * The fixed screen qualifiers keep the list rows and the screenshots that Start.shot takes at one
 * size, and native graphics mode makes those screenshots draw real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class, qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenAppsTest {

    @After
    public void closeScreens() {
        // Without this, a screen left open by one test could still be on top when the next test
        // waits for its own screens.
        Start.closeAll();
    }

    /** Signs in on a device in China (where the app center shows) with its SD card, once two apps are published. */
    static MeActivity signInWithApps(Store.Account user) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 262144 blocks (1 << 18) for the card, all free and all available. At
        // ShadowStatFs's 4096-byte block size that is 1 GiB, so an app's download is not refused
        // for lack of room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 18, 1 << 18, 1 << 18);
        // Both apps are published before the user signs in, so the sync that the sign-in starts
        // fetches them.
        AppsPart apps = Start.server().part(AppsPart.class);
        apps.publish("2001", "Vote", "Ask friends to vote");
        apps.publish("2002", "Draw and guess", "Draw a word for a friend to guess");
        MeActivity me = PointsTest.meTab(user);
        // Returning earlier would let callers open the app center before the sync has fetched the
        // published apps.
        Start.waitFor("the app list that the sync fetched", () -> SyncManager.getOpenTime(me) > 0);
        return me;
    }

    @Test
    public void theListShowsTheServersAppsAndAnInstalledAppOpensAndCallsTheApi() {
        Store.Account alice = Start.newUser("Alice", "13800000001", "secret1");
        Start.newUser("Bob Lee", "13800000002", "secret2");
        MeActivity me = signInWithApps(alice);

        // The me tab's add-app cell is found by its label text and opens the app center.
        PointsTest.cell(me, me.getString(R.string.me_add_app)).performClick();
        OpenAppListInfoActivity list = Start.waitForScreen(OpenAppListInfoActivity.class);
        ListView rows = list.getListView();
        Start.shot(list, "app_center");
        // Exactly the two apps published in signInWithApps are listed, and the first row is the
        // first one published.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Vote", ((TextView) rows.getChildAt(0).findViewById(R.id.app_name)).getText().toString());

        // The second row is "Draw and guess" (id 2002), whose install writes its pages under
        // Constants.htmlDir/2002.
        rows.getChildAt(1).findViewById(R.id.install_btn).performClick();
        File index = new File(Constants.htmlDir + "/2002/index.html");
        // The file check alone is not enough: the network manager may still hold the "2002" task
        // after the index page exists, so both conditions must hold.
        Start.waitFor("the app installed", () -> index.isFile() && !AppGlobals.networkManager.hasTask("2002"));
        // the me tab shows the app once the refresh after the install has reached it
        Start.waitFor("the app's cell", () -> PointsTest.cell(me, "Draw and guess") != null);
        PointsTest.cell(me, "Draw and guess").performClick();
        WebView view = Start.waitForScreen(OpenAppWebView.class).webView;
        // Opening the app loads its installed index page from local storage by its file URL.
        assertEquals("file://" + index.getAbsolutePath(), shadowOf(view).getLastLoadedUrl());

        // the page's calls, as ct/client.js makes them
        WebViewClient page = shadowOf(view).getWebViewClient();
        // The page's init call, with the app id. The client answers by loading script that creates
        // the page's client object, which the next assertion finds in the last loaded URL.
        page.shouldOverrideUrlLoading(view, "mlclient://init?id=2002");
        assertTrue(shadowOf(view).getLastLoadedUrl().contains("M.clientInstance = new Client()"));
        // The search goes to the API host for Alice's own id, with "Bob Lee" encoded as the query.
        // Bob Lee was created above, so the search has a user to find.
        String api = "http://" + NetworkEndpoints.API_HOST + "/v3/user/" + alice.id + "/search?query=" + Uri.encode("Bob Lee");
        // The call carries its callback id 7 and the encoded API URL. The answer reaches the page
        // as a loaded URL that holds the result, so the wait looks for Bob's name in it.
        page.shouldOverrideUrlLoading(view, "miliao://resource/api?id=7&type=2&url=" + Uri.encode(api));
        Start.waitFor("the answer in the page", () -> shadowOf(view).getLastLoadedUrl().contains("Bob Lee"));
    }

    @Test
    public void aPageListeningToTheNetworkHearsThatTheConnectionWasLost() {
        Store.Account alice = Start.newUser("Alice", "13800000001", "secret1");
        MeActivity me = signInWithApps(alice);
        PointsTest.cell(me, me.getString(R.string.me_add_app)).performClick();
        Start.waitForScreen(OpenAppListInfoActivity.class).getListView().getChildAt(1).findViewById(R.id.install_btn).performClick();
        File index = new File(Constants.htmlDir + "/2002/index.html");
        Start.waitFor("the app installed", () -> index.isFile() && !AppGlobals.networkManager.hasTask("2002"));
        Start.waitFor("the app's cell", () -> PointsTest.cell(me, "Draw and guess") != null);
        PointsTest.cell(me, "Draw and guess").performClick();
        OpenAppWebView screen = Start.waitForScreen(OpenAppWebView.class);
        WebView view = screen.webView;
        WebViewClient page = shadowOf(view).getWebViewClient();
        page.shouldOverrideUrlLoading(view, "mlclient://init?id=2002");
        // Registers the page as a network listener with callback id 8. The client answers at once
        // with "1" while a network is active.
        page.shouldOverrideUrlLoading(view, "miliao://resource/network_listener?id=8");
        Start.waitFor("the connection in the page", () -> shadowOf(view).getLastLoadedUrl()
                .contains("fire(\"8\",\"network_listener\",\"change\",\"1\")"));

        ConnectivityManager connectivity = (ConnectivityManager) me.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next broadcast makes the listener report "0" for callback 8.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // as a device hands the change to a receiver that a screen registered: with the screen
        // as its context
        OpenAppBridge.networkReceiver.onReceive(screen, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Start.waitFor("the lost connection in the page", () -> shadowOf(view).getLastLoadedUrl()
                .contains("fire(\"8\",\"network_listener\",\"change\",\"0\")"));
    }

    @Test
    public void aListChangeFromADownloadThreadReachesTheRowsOnTheUiThread() throws Exception {
        Store.Account alice = Start.newUser("Alice", "13800000001", "secret1");
        MeActivity me = signInWithApps(alice);
        PointsTest.cell(me, me.getString(R.string.me_add_app)).performClick();
        OpenAppListInfoActivity list = Start.waitForScreen(OpenAppListInfoActivity.class);
        ListView rows = list.getListView();
        assertEquals(2, rows.getCount());

        // as a finished update's callback does on the download thread; an app is added, which a
        // sign-in fetch still under way does not undo
        Thread download = new Thread(() -> {
            // Copies app 2001's stored entry and gives it the new id 2003, so the update adds a
            // third app instead of changing one.
            OpenAppInfo added = WifiMessage.OpenAppList.getOpenAppInfo(list, "2001");
            added.appId = "2003";
            WifiMessage.OpenAppList.updateApps(Collections.singletonList(added), list);
            OpenAppManager.refresh(list);
        });
        download.start();
        download.join();
        // Right after the thread ends, the adapter's count still equals the count the list view
        // knows. The change made off the UI thread has not yet reached the adapter the view shows.
        assertEquals(rows.getCount(), rows.getAdapter().getCount());
        // Once the UI thread runs what the refresh posted, the list view and its adapter both show
        // 3 rows: the 2 published apps plus 2003.
        Start.step();
        assertEquals(3, rows.getCount());
        assertEquals(3, rows.getAdapter().getCount());
    }

    @Test
    public void aFriendsAppCardShowsInTheChatAndOffersItsApp() throws Exception {
        Store.Account alice = Start.newUser("Alice", "13800000001", "secret1");
        Store.Account bob = Start.newUser("Bob", "13800000002", "secret2");
        // Only a friend's chat is opened here, so Alice and Bob are made friends before the card
        // arrives.
        Start.server().store.befriend(alice, bob);
        MeActivity me = signInWithApps(alice);
        me.startActivity(ComposeMessageActivity.createIntent(me, bob.jid()));
        ComposeMessageActivity chat = Start.waitForScreen(ComposeMessageActivity.class);
        // Bob's client passes a card on
        Start.server().xmpp.sendFrom(bob.jid(), "<message type='chat' id='bob1' to='" + alice.jid() + "'><body>Kitten</body>"
                + "<application2 xmlns='xm:openapi' id='2002' name='Draw and guess' from='" + bob.jid() + "' to='" + alice.jid()
                + "'><title>Guess</title><action link='open_app'/></application2></message>");
        ListView rows = (ListView) chat.findViewById(android.R.id.list);
        Start.waitFor("the card", () -> {
            Start.shot(chat, "app_card");
            // The bubble's source text ends with the app's name, so the card is recognised even if
            // text comes before the name.
            return rows.getChildCount() > 0 && ((TextView) rows.getChildAt(0).findViewById(R.id.bubble_openapp_source))
                    .getText().toString().endsWith("Draw and guess");
        });
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        // Tapping the card opens a dialog that names the card's app, taken from the card's id
        // 2002.
        assertEquals("Draw and guess", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.app_name)).getText().toString());
    }

    @Test
    public void aChatToolWhoseDownloadStoppedShowsAsPausedInTheChatsMenu() throws Exception {
        Store.Account alice = Start.newUser("Alice", "13800000001", "secret1");
        Store.Account bob = Start.newUser("Bob", "13800000002", "secret2");
        Start.server().store.befriend(alice, bob);
        // A third app, published with an extra fourth argument. It is the first row of the
        // catalogue opened below with center type 100.
        Start.server().part(AppsPart.class).publish("2004", "Dice", "Roll a die in the chat", "t");
        MeActivity me = signInWithApps(alice);
        // the chat tools' catalogue, as the add cell of the chat's menu opens it; the download
        // stops as the connection is lost
        ConnectivityManager connectivity = (ConnectivityManager) me.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored once the download has stopped.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        me.startActivity(new Intent(me, OpenAppListInfoActivity.class).putExtra(OpenAppListInfoActivity.EXTRA_CENTER_TYPE, 100));
        Start.waitForScreen(OpenAppListInfoActivity.class).getListView().getChildAt(0).findViewById(R.id.install_btn).performClick();
        // Waits until a task for 2004 is still held but no longer active, which is how a stopped
        // download shows in the network manager.
        Start.waitFor("the download stopped", () -> AppGlobals.networkManager.hasTask("2004")
                && !AppGlobals.networkManager.isActive("2004"));
        // The network is restored, so tapping the paused cell later can go on with the download.
        shadowOf(connectivity).setActiveNetworkInfo(network);

        me.startActivity(ComposeMessageActivity.createIntent(me, bob.jid()));
        ComposeMessageActivity chat = Start.waitForScreen(ComposeMessageActivity.class);
        ArrayList<View> more = new ArrayList<View>();
        // The chat's more button is found by its label text.
        chat.getWindow().getDecorView().findViewsWithText(more, chat.getString(R.string.attach_more), View.FIND_VIEWS_WITH_TEXT);
        more.get(0).performClick();
        // Runs the pending UI work so that the menu dialog is shown before it is read.
        Start.step();
        android.view.ViewGroup grid = ShadowDialog.getLatestDialog().findViewById(R.id.mi_apps_grid);
        String cells = Start.texts(grid);
        // On failure, the assertion message lists the grid's texts.
        assertTrue(cells, cells.contains(chat.getString(R.string.app_paused)));
        // tapping the paused cell goes on with the download
        PointsTest.cell(grid, chat.getString(R.string.app_paused)).performClick();
        // Any of the three states counts: the resumed download may already be running, done, or
        // cleared from the manager by the time the check runs.
        Start.waitFor("the download going on", () -> AppGlobals.networkManager.isActive("2004")
                || AppGlobals.networkManager.isComplete("2004") || !AppGlobals.networkManager.hasTask("2004"));
    }

    @Test
    public void anEntryWithoutAppIdIsSkippedAndTheOthersAreStored() throws Exception {
        // Two update entries arrive and only the second carries an app_id. The first must be
        // dropped while the second is still stored: 2 entries in, 1 app stored, with id "3001".
        new FetchOpenAppListTask(RuntimeEnvironment.getApplication()).parseResponse("{\"result\":\"ok\",\"data\":{\"ts\":5,\"update\":["
                + "{\"app_name\":\"Broken\",\"context\":\"m\",\"package_type\":\"incr\"},"
                + "{\"app_id\":\"3001\",\"app_name\":\"Quiz\",\"context\":\"m\",\"package_type\":\"incr\"}]}}");
        assertEquals(1, OpenAppManager.messageApps.size());
        assertEquals("3001", OpenAppManager.messageApps.get(0).appId);
    }
}
