/*
 * Checks the address book upload from start to end. The account is flagged at the server as a MIUI
 * user through an HTTP setting call, one phone contact is installed, and the settings screen's
 * upload row sends the contacts. The test then compares the exact vCard text the server received,
 * including the escaped semicolon in the name.
 */
package com.xiaomi.channel.util;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.ui.PhoneContacts;
import com.xiaomi.channel.ui.PreferencesActivity;
import com.xiaomi.channel.ui.PreferencesActivityTest;
import com.xiaomi.channel.ui.XMTabActivity;
import com.xiaomi.channel_mface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import standin.FriendsPart;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class)
public class ExportVCardUtilTest {

    // A MIUI user whose phone speaks Chinese uploads the phone's contacts from the settings' address book row; the
    // stand-in keeps them as vCards.
    @Test
    public void theAddressBookGoesToTheServerAsVCards() throws Exception {
        Store.Account alice = Start.newUser("Alice", "13800000001", "secret1");
        // her MIUI phone is known to the service, which marks her so in her settings
        Start.server().store.issueTokens(alice);
        // The setting call needs the issued token; its 200 confirms the flag before login.
        java.net.HttpURLConnection set = (java.net.HttpURLConnection) new java.net.URL("http://" + Start.server().httpHost()
                + "/v3/user/" + alice.id + "/setting?set_key=miuiromenabled&set_value=1&token=" + alice.token).openConnection();
        set.setRequestMethod("POST");
        assertEquals(200, set.getResponseCode());
        PhoneContacts.install("Bob; Jr.", "+86 138 0013 8000");
        XMTabActivity tabs = Start.logIn(alice, "secret1");
        // Login syncs settings, and is_miui_user reaching 1 shows that the server's flag arrived.
        Start.waitFor("the settings synced", () -> MLPreferenceUtils.getInt2(tabs, "is_miui_user", 0) == 1);
        // The zh qualifier is set before the settings screen opens, so that screen is built with
        // it.
        RuntimeEnvironment.setQualifiers("zh");
        // Tab 4's title bar right button opens PreferencesActivity.
        tabs.getTabHost().setCurrentTab(4);
        Start.step();
        tabs.getTitleBar().findViewById(R.id.titlebar_right_btn).performClick();
        PreferencesActivity settings = Start.waitForScreen(PreferencesActivity.class);
        // The server's addressBooks map is fetched before the click, so the wait can watch the
        // user's entry appear.
        Map<String, StringBuffer> books = Start.server().part(FriendsPart.class).addressBooks;
        PreferencesActivityTest.click(settings.getListView(), "pref_upload_address_books");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.waitFor("the address book at the server", () -> books.containsKey(alice.id));
        // The semicolon in the contact's name is escaped as \; in both N and FN, and every line
        // ends with CRLF.
        assertEquals("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Bob\\; Jr.;;;;\r\nFN:Bob\\; Jr.\r\nTEL:+86 138 0013 8000\r\nEND:VCARD\r\n",
                books.get(alice.id).toString());
        // closeAll closes the screens this test opened.
        Start.closeAll();
    }
}
