package com.xiaomi.channel.openApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.providers.WifiMessage$OpenApp2;
import com.xiaomi.channel.providers.WifiMessage$Sms;
import com.xiaomi.channel.ui.ChannelLauncherActivity;
import com.xiaomi.channel.ui.OpenAppListInfoActivity;
import com.xiaomi.channel.mili.PointsTest;
import com.xiaomi.channel.ui.MeActivity;
import com.xiaomi.channel.util.Constants;
import com.xiaomi.channel_mface.R;

import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Store;
import standin.Xmpp;

@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class, qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenAppsTest {

    @After
    public void closeScreens() {
        Start.closeAll();
    }

    /**
     * Signs in on a device in China (where the app center shows) with its SD card, opens the me
     * tab, and fetches the app list as the sync does when the server says that the apps changed.
     */
    static MeActivity signInWithApps(Store.Account user) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 18, 1 << 18, 1 << 18);
        MeActivity me = PointsTest.meTab(user);
        OpenAppManager.updateOpenAppList(me);
        Start.waitFor("the app list", () -> OpenAppManager.messageApps.size() == 2);
        return me;
    }

    @Test
    public void theListShowsTheServersAppsAndAnAppInstallsAndOpens() {
        Store.Account alice = Start.newUser("Alice", "13800000001", "secret1");
        MeActivity me = signInWithApps(alice);

        PointsTest.cell(me, me.getString(R.string.me_add_app)).performClick();
        OpenAppListInfoActivity list = Start.waitForScreen(OpenAppListInfoActivity.class);
        ListView rows = list.getListView();
        Start.shot(list, "app_center");
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Vote", ((TextView) rows.getChildAt(0).findViewById(R.id.app_name)).getText().toString());

        rows.getChildAt(0).findViewById(R.id.install_btn).performClick();
        File page = new File(Constants.htmlDir + "/2001/index.html");
        Start.waitFor("the app installed", () -> page.isFile() && OpenAppManager.installedMessageApps.size() == 1);

        // the app's shortcut on the home screen (ShortcutCreateClickListener)
        me.startActivity(new Intent(me, ChannelLauncherActivity.class).putExtra("from_shortcut", 4)
                .putExtra("from_shortcut_appid", "2001"));
        OpenAppWebView web = Start.waitForScreen(OpenAppWebView.class);
        WebView view = web.webView;
        assertEquals("file://" + page.getAbsolutePath(), shadowOf(view).getLastLoadedUrl());
        // the page asks for its script
        new OpenAppWebViewClient2(web).shouldOverrideUrlLoading(view, "mlclient://init?id=2001");
        assertTrue(shadowOf(view).getLastLoadedUrl(),
                shadowOf(view).getLastLoadedUrl().contains("M.clientInstance = new Client()"));
    }

    @Test
    public void anAppsCardGoesToAFriendWithItsContentAndArrives() throws Exception {
        Store.Account alice = Start.newUser("Alice", "13800000001", "secret1");
        Store.Account bob = Start.newUser("Bob", "13800000002", "secret2");
        Start.server().store.befriend(alice, bob);
        List<Element> toBob = new CopyOnWriteArrayList<Element>();
        Start.server().xmpp.addHandler((session, stanza) -> {
            if (bob.jid().equals(Xmpp.bareJid(stanza.getAttribute("to")))) {
                toBob.add(stanza);
            }
            return false;
        });
        MeActivity me = signInWithApps(alice);

        // the Vote page in the chat with Bob asks the app's API to send its card
        // (M.clientInstance.invoke("api", ...) in ct/client.js)
        String api = "http://" + NetworkEndpoints.API_HOST + "/v3/app/2001/send?to=" + bob.id
                + "&title=Lunch&text=Noon&data=poll1";
        OpenAppBridge.dispatchUri(Uri.parse("miliao://resource/api?id=1&type=2&url=" + Uri.encode(api)), me);
        Start.waitFor("the card passed on to Bob", () -> !toBob.isEmpty());
        Element sent = toBob.get(0);
        long id = Long.parseLong(sent.getAttribute("id"));
        Cursor stored = me.getContentResolver().query(WifiMessage$Sms.CONTENT_URI, new String[] { "type", "is_inbound" },
                "_id = ?", new String[] { String.valueOf(id) }, null);
        assertTrue(stored.moveToFirst());
        assertEquals(27, stored.getInt(0));
        assertEquals(0, stored.getInt(1));
        stored.close();
        Element card = Xmpp.child(sent, "application2");
        assertEquals("2001", card.getAttribute("id"));
        assertEquals("Lunch", Xmpp.child(card, "title").getTextContent());
        assertEquals("Noon", Xmpp.child(card, "text").getTextContent());
        assertEquals("poll1", Xmpp.child(card, "action").getAttribute("data"));

        // Bob's client passes a card on to Alice in the same way
        Element back = (Element) sent.cloneNode(true);
        back.setAttribute("to", alice.jid());
        back.setAttribute("id", "bob1");
        Element backCard = Xmpp.child(back, "application2");
        backCard.setAttribute("from", bob.jid());
        backCard.setAttribute("to", alice.jid());
        Start.server().xmpp.sendFrom(bob.jid(), Xmpp.toXml(back));
        Start.waitFor("the card from Bob", () -> {
            Cursor c = me.getContentResolver().query(WifiMessage$Sms.CONTENT_URI, new String[] { "application_mes_id" },
                    "type = 27 AND is_inbound = 1", null, null);
            boolean arrived = c.moveToFirst()
                    && "Lunch".equals(WifiMessage$OpenApp2.getOpenApp(c.getLong(0), me).title);
            c.close();
            return arrived;
        });
    }

    @Test
    public void anEntryWithoutAppIdIsSkippedAndTheOthersAreStored() throws Exception {
        new FetchOpenAppListTask(RuntimeEnvironment.getApplication()).parseResponse("{\"result\":\"ok\",\"data\":{\"ts\":5,\"update\":["
                + "{\"app_name\":\"Broken\",\"context\":\"m\",\"package_type\":\"incr\"},"
                + "{\"app_id\":\"3001\",\"app_name\":\"Quiz\",\"context\":\"m\",\"package_type\":\"incr\"}]}}");
        assertEquals(1, OpenAppManager.messageApps.size());
        assertEquals("3001", OpenAppManager.messageApps.get(0).appId);
    }
}
