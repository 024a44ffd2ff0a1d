/*
 * Checks the logged-in tab screen and the pages its tab host shows. It covers the conversations
 * list fed by XMPP messages from the server, the conversations search, the shared title bar, and
 * the me tab's signature, background and miba cell. Each test makes accounts on the server and
 * logs in through Start. The @After method closes every screen so that no activity carries over
 * into the next test. rows and title read the visible views back as plain text for the assertions.
 */
package com.xiaomi.channel.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.mili.PointsTest;
import com.xiaomi.channel_mface.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.SettingsPart;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ChannelTestApplication.class)
public class XMTabActivityTest {
    @After
    public void closeScreens() {
        // Runs after each test, passing or failing.
        Start.closeAll();
    }


    // Two friends write while the user is in the program; the conversations tab lists both chats
    // newest first with their unread counts, and a new message brings its chat to the top.
    @Test
    public void conversationsTabListsTheChatsNewestFirstAndFollowsNewMessages() throws Exception {
        Store.Account alice = Start.newUser("Alice", "13800000001", "secret1");
        Store.Account bob = Start.newUser("Bob", "13800000002", "secret2");
        Store.Account carol = Start.newUser("Carol", "13800000003", "secret3");
        Start.server().store.befriend(alice, bob);
        Start.server().store.befriend(alice, carol);
        XMTabActivity tabs = Start.logIn(alice, "secret1");
        // Right after login the current tab page is the conversations list.
        ConversationListActivity page = (ConversationListActivity) tabs.getLocalActivityManager().getCurrentActivity();

        // Each message arrives over XMPP while the user is in the program. The waits ensure each
        // chat is listed before the next message is sent.
        send(bob, alice, "Hi from Bob");
        Start.waitFor("Bob's chat", () -> rows(tabs, page).size() == 1);
        send(carol, alice, "Hi from Carol");
        Start.waitFor("Carol's chat", () -> rows(tabs, page).size() == 2);
        // Each entry is the chat's subject text and its unread count. Carol's newer chat comes
        // first.
        assertEquals("[Hi from Carol 1, Hi from Bob 1]", rows(tabs, page).toString());

        send(bob, alice, "Bob again");
        // Bob's second message moves his chat above Carol's, shows the new text and raises its
        // unread count to 2.
        Start.waitFor("Bob's chat on top", () -> rows(tabs, page).toString().equals("[Bob again 2, Hi from Carol 1]"));
        Start.shot(tabs, "tabs_conversations");
    }

    // Back from the conversations tab's search, opened with a tap on its search box, closes the
    // search while no view of the page holds the focus.
    @Test
    public void backFromTheConversationsSearchClosesIt() {
        Store.Account alice = Start.newUser("Alice", "13800000001", "secret1");
        XMTabActivity tabs = Start.logIn(alice, "secret1");
        ConversationListActivity page = (ConversationListActivity) tabs.getLocalActivityManager().getCurrentActivity();

        // Tapping the search container enters search mode. onBackPressed is then called directly
        // on the page, not through the tab screen.
        page.findViewById(R.id.clickable_search_container).performClick();
        Start.step();
        assertTrue(page.mSearchMode);
        page.onBackPressed();
        Start.step();
        assertTrue(!page.mSearchMode);
        // Leaving search mode hides the search edit container entirely.
        assertEquals(View.GONE, page.findViewById(R.id.search_edit_container).getVisibility());
    }

    // Each tab's page sets the shared title bar as it opens: its title and its right button.
    @Test
    public void titleBarShowsThePageTitleAndButton() {
        Store.Account alice = Start.newUser("Alice", "13800000001", "secret1");
        XMTabActivity tabs = Start.logIn(alice, "secret1");
        // The title bar belongs to the tab screen, and each page rewrites it as it opens.
        TitleBar titleBar = tabs.getTitleBar();
        assertEquals(tabs.getString(R.string.main_tab_conersation), title(titleBar));
        assertEquals(View.VISIBLE, titleBar.findViewById(R.id.titlebar_right_btn).getVisibility());

        // Tab 4 is the me page; the step lets the tab host start it.
        tabs.getTabHost().setCurrentTab(4);
        Start.step();
        assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof MeActivity);
        assertEquals(tabs.getString(R.string.miworld_system), title(titleBar));
        Start.shot(tabs, "tabs_me");

        // the settings button of the me tab opens the settings, whose restore row opens its screen
        // with its title and button named; the restore runs and closes it
        titleBar.findViewById(R.id.titlebar_right_btn).performClick();
        PreferencesActivity settings = Start.waitForScreen(PreferencesActivity.class);
        // The restore row is clicked through onPreferenceTreeClick with its key, as a tap on that
        // preference would do.
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference(PreferencesActivity.restoreBuddiesKey));
        RestoreContactsActivity restore = Start.waitForScreen(RestoreContactsActivity.class);
        Start.shot(restore, "restore_buddies");
        // The title text is the first child of the title bar's name view.
        assertEquals(tabs.getString(R.string.restore_buddies), ((TextView) restore.titleBar.getNameView().getChildAt(0)).getText().toString());
        assertEquals(tabs.getString(R.string.restore_buddies), restore.loadingButton.getText().toString());
        // The restore runs on the click and closes its screen, leaving the settings on top.
        restore.loadingButton.performClick();
        Start.waitFor("restored", () -> Start.top() == settings);
    }

    // The me tab shows the signature; one typed in its place is kept at the stand-in and shown.
    @Test
    public void meTabSignatureIsEdited() {
        Store.Account alice = Start.newUser("Alice", "13800000001", "secret1");
        // The signature is set on the server before login, so the me tab shows it when it loads.
        alice.signature = "Coffee first";
        XMTabActivity tabs = Start.logIn(alice, "secret1");
        tabs.getTabHost().setCurrentTab(4);
        Activity me = tabs.getLocalActivityManager().getCurrentActivity();
        TextView intro = (TextView) me.findViewById(R.id.intro);
        Start.waitFor("the signature shown", () -> "Coffee first".equals(intro.getText().toString()));
        me.findViewById(R.id.intro_all).performClick();
        // The signature row opens a plain Dialog, not an AlertDialog, so ShadowDialog supplies it.
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(IdRes.input_text)).setText("Tea over coffee");
        input.findViewById(IdRes.send_btn).performClick();
        // The new signature must first reach the account on the server, then appear in the intro
        // view.
        Start.waitFor("the signature kept", () -> "Tea over coffee".equals(alice.signature));
        Start.waitFor("and shown", () -> "Tea over coffee".equals(intro.getText().toString()));
        Start.shot(tabs, "tabs_me_signature");
    }

    // Without the phone's storage the background choice says so and closes, as it opens from
    // the me tab's wallpaper.
    @Test
    public void backgroundChoiceWithoutStorageSaysSo() {
        // This test sets no storage state; unlike mibaDownloadsItsPackage, it does not mount the
        // storage.
        Store.Account alice = Start.newUser("Alice", "13800000001", "secret1");
        XMTabActivity tabs = Start.logIn(alice, "secret1");
        tabs.getTabHost().setCurrentTab(4);
        Start.step();
        // The stretch_image wallpaper opens the background choice. Without storage it closes again
        // at once, leaving the tab screen on top.
        tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.stretch_image).performClick();
        Start.waitFor("the background choice closed", () -> Start.top() == tabs);
        assertEquals(tabs.getString(ResourceIds.backgroundUnavailable), ShadowToast.getTextOfLatestToast());
    }

    // The me tab's Miba cell downloads the package that the service published.
    @Test
    public void mibaDownloadsItsPackage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Any bytes will do; the test checks only that they come back unchanged.
        byte[] apk = "the Miba package".getBytes("UTF-8");
        // The package bytes are published through the server's SettingsPart before the me tab is
        // opened.
        Start.server().part(SettingsPart.class).mibaPackage = apk;
        MeActivity me = PointsTest.meTab(Start.newUser("Alice", "13800000001", "secret1"));
        PointsTest.cell(me, me.getString(R.string.miba)).performClick();
        MibaUpgradeActivity miba = Start.waitForScreen(MibaUpgradeActivity.class);
        Start.shot(miba, "miba_upgrade");
        miba.findViewById(R.id.download).performClick();
        // The download is expected in the external cache directory, under
        // MibaUpgradeActivity.TOPIC_APK_FILE_NAME.
        File downloaded = new File(miba.getExternalCacheDir(), MibaUpgradeActivity.TOPIC_APK_FILE_NAME);
        // The wait ends when the file reaches the full length. Only then is its content compared
        // byte for byte.
        Start.waitFor("the package downloaded", () -> downloaded.length() == apk.length);
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
    }

    /**
     * Sends a chat stanza from the sender's jid with resource "phone", and nextId gives each
     * message its own id. The text goes into the XML as it is, so it must not contain markup
     * characters.
     */
    private static void send(Store.Account from, Store.Account to, String text) throws Exception {
        Start.server().xmpp.sendFrom(from.jid() + "/phone", "<message to='" + to.jid() + "' id='"
                + Start.server().xmpp.nextId() + "' type='chat'><body>" + text + "</body></message>");
    }

    /** The texts of the chats that the conversations tab shows, top to bottom, each with its unread count. */
    private static List<String> rows(XMTabActivity tabs, ConversationListActivity page) {
        // Takes a screenshot on every call, including each poll inside Start.waitFor.
        Start.shot(tabs, "tabs_conversations");
        ListView list = page.getListView();
        List<String> texts = new ArrayList<String>();
        // Only visible children that are ConversationListItem rows are read. A hidden unread badge
        // counts as "0".
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof ConversationListItem) {
                TextView unread = (TextView) list.getChildAt(i).findViewById(R.id.new_msg_num);
                texts.add(((TextView) list.getChildAt(i).findViewById(R.id.subject)).getText() + " "
                        + (unread.getVisibility() == View.VISIBLE ? unread.getText() : "0"));
            }
        }
        return texts;
    }

    /**
     * The title view is a ViewGroup whose first child is the TextView holding the page title.
     */
    private static String title(TitleBar titleBar) {
        View title = titleBar.findViewById(R.id.titlebar_title);
        return ((TextView) ((android.view.ViewGroup) title).getChildAt(0)).getText().toString();
    }
}
