package com.xiaomi.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel_mface.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ChannelTestApplication.class)
public class XMTabActivityTest {
    @After
    public void closeScreens() {
        Start.closeAll();
    }


    // Two friends write; the conversations tab lists both chats newest first, and a new message
    // brings its chat to the top.
    @Test
    public void conversationsTabListsTheChatsNewestFirstAndFollowsNewMessages() throws Exception {
        Store.Account alice = Start.newUser("Alice", "13800000001", "secret1");
        Store.Account bob = Start.newUser("Bob", "13800000002", "secret2");
        Store.Account carol = Start.newUser("Carol", "13800000003", "secret3");
        Start.server().store.befriend(alice, bob);
        Start.server().store.befriend(alice, carol);
        XMTabActivity tabs = Start.logIn(alice, "secret1");
        ConversationListActivity page = (ConversationListActivity) tabs.getLocalActivityManager().getCurrentActivity();

        send(bob, alice, "Hi from Bob");
        Start.waitFor("Bob's chat", () -> rows(tabs, page).size() == 1);
        send(carol, alice, "Hi from Carol");
        Start.waitFor("Carol's chat", () -> rows(tabs, page).size() == 2);
        assertEquals("[Hi from Carol, Hi from Bob]", rows(tabs, page).toString());

        send(bob, alice, "Bob again");
        Start.waitFor("Bob's chat on top", () -> rows(tabs, page).toString().equals("[Bob again, Hi from Carol]"));
        Start.shot(tabs, "tabs_conversations");
    }

    // Each tab's page sets the shared title bar as it opens: its title and its right button.
    @Test
    public void titleBarShowsThePageTitleAndButton() {
        Store.Account alice = Start.newUser("Alice", "13800000001", "secret1");
        XMTabActivity tabs = Start.logIn(alice, "secret1");
        TitleBar titleBar = tabs.getTitleBar();
        assertEquals(tabs.getString(R.string.main_tab_conersation), title(titleBar));
        assertEquals(View.VISIBLE, titleBar.findViewById(R.id.titlebar_right_btn).getVisibility());

        tabs.getTabHost().setCurrentTab(4);
        Start.step();
        assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof MeActivity);
        assertEquals(tabs.getString(R.string.miworld_system), title(titleBar));
        Start.shot(tabs, "tabs_me");

        // the settings button of the me tab opens the settings, whose restore row opens its screen
        // with its title and button named; the restore runs and closes it
        titleBar.findViewById(R.id.titlebar_right_btn).performClick();
        PreferencesActivity settings = Start.waitForScreen(PreferencesActivity.class);
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference(PreferencesActivity.restoreBuddiesKey));
        RestoreContactsActivity restore = Start.waitForScreen(RestoreContactsActivity.class);
        Start.shot(restore, "restore_buddies");
        assertEquals(tabs.getString(R.string.restore_buddies), ((TextView) restore.titleBar.getNameView().getChildAt(0)).getText().toString());
        assertEquals(tabs.getString(R.string.restore_buddies), restore.loadingButton.getText().toString());
        restore.loadingButton.performClick();
        Start.waitFor("restored", () -> Start.top() == settings);
    }

    // The me tab shows the signature; one typed in its place is kept at the stand-in and shown.
    @Test
    public void meTabSignatureIsEdited() {
        Store.Account alice = Start.newUser("Alice", "13800000001", "secret1");
        alice.signature = "Coffee first";
        XMTabActivity tabs = Start.logIn(alice, "secret1");
        tabs.getTabHost().setCurrentTab(4);
        Activity me = tabs.getLocalActivityManager().getCurrentActivity();
        TextView intro = (TextView) me.findViewById(R.id.intro);
        Start.waitFor("the signature shown", () -> "Coffee first".equals(intro.getText().toString()));
        me.findViewById(R.id.intro_all).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(IdRes.input_text)).setText("Tea over coffee");
        input.findViewById(IdRes.send_btn).performClick();
        Start.waitFor("the signature kept", () -> "Tea over coffee".equals(alice.signature));
        Start.waitFor("and shown", () -> "Tea over coffee".equals(intro.getText().toString()));
        Start.shot(tabs, "tabs_me_signature");
    }

    // Without the phone's storage the background choice says so and closes, as it opens from
    // the me tab's wallpaper.
    @Test
    public void backgroundChoiceWithoutStorageSaysSo() {
        Store.Account alice = Start.newUser("Alice", "13800000001", "secret1");
        XMTabActivity tabs = Start.logIn(alice, "secret1");
        tabs.getTabHost().setCurrentTab(4);
        Start.step();
        tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.stretch_image).performClick();
        Start.waitFor("the background choice closed", () -> Start.top() == tabs);
        assertEquals(tabs.getString(ResourceIds.backgroundUnavailable), ShadowToast.getTextOfLatestToast());
    }

    private static void send(Store.Account from, Store.Account to, String text) throws Exception {
        Start.server().xmpp.sendFrom(from.jid() + "/phone", "<message to='" + to.jid() + "' id='"
                + Start.server().xmpp.nextId() + "' type='chat'><body>" + text + "</body></message>");
    }

    /** The texts of the chats that the conversations tab shows, top to bottom. */
    private static List<String> rows(XMTabActivity tabs, ConversationListActivity page) {
        Start.shot(tabs, "tabs_conversations");
        ListView list = page.getListView();
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof ConversationListItem) {
                texts.add(((TextView) list.getChildAt(i).findViewById(R.id.subject)).getText().toString());
            }
        }
        return texts;
    }

    private static String title(TitleBar titleBar) {
        View title = titleBar.findViewById(R.id.titlebar_title);
        return ((TextView) ((android.view.ViewGroup) title).getChildAt(0)).getText().toString();
    }
}
