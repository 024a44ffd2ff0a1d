/*
 * Covers the settings screen, opened with the title bar's right button on the tab screen's tab 4.
 * It checks privacy choices sent to the server and stored locally, a setting changed over HTTP
 * arriving with the next sync, log-off through its dialog, and the about screen. openSettings
 * creates and logs in a fresh user with no phone number and stores the account and tab screen in
 * fields that the tests read afterwards. click finds a preference row by key in any
 * preference-backed list and fails the test when none matches.
 */
package com.xiaomi.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel_mface.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ChannelTestApplication.class)
public class PreferencesActivityTest {
    /**
     * Set by openSettings, so it is null until a test calls that first.
     */
    private Store.Account alice;
    private XMTabActivity tabs;

    @After
    public void closeScreens() {
        Start.closeAll();
    }

    // Friend verification and searchability are chosen in the privacy settings; each goes to the
    // server, and what the server then holds is stored.
    @Test
    public void privacyChangesAreSentAndStored() {
        PreferencesActivity settings = openSettings();
        Start.shot(settings, "settings");
        click(settings.getListView(), "pref_privacy");
        // The privacy preference screen opens as a dialog, and its list uses the standard android
        // list id.
        ListView privacy = (ListView) ((PreferenceScreen) settings.findPreference("pref_privacy")).getDialog()
                .findViewById(android.R.id.list);

        click(privacy, "pref_fri_varify");
        Start.step();
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Picks the entry at position 3, with a row view built just for the click; the waits below
        // check what the server and the preferences then hold.
        choices.performItemClick(choices.getAdapter().getView(3, null, choices), 3, 3);
        Start.waitFor("friend verification at the server", () -> "4".equals(alice.settings.get("confirmfriend")));
        Start.waitFor("friend verification stored", () -> "DENY".equals(MLPreferenceUtils.getString3(settings, "pref_fri_varify", "")));

        // A single tap on the checkbox toggles searchability.
        click(privacy, "pref_searchable");
        Start.waitFor("searchable at the server", () -> "1".equals(alice.settings.get("searchable")));
        Start.waitFor("searchable stored", () -> !MLPreferenceUtils.getBoolean2(settings, "pref_searchable", true));
    }

    // Searchability changed on Alice's other phone comes with the next sync (the tabs shown again)
    // and shows in this phone's privacy settings.
    @Test
    public void aSettingChangedOnAnotherPhoneComesWithTheSync() throws Exception {
        PreferencesActivity settings = openSettings();
        // Searchability starts true here, so the false value checked later can only come from the
        // sync.
        assertTrue(MLPreferenceUtils.getBoolean2(settings, "pref_searchable", true));
        // The setting is posted straight to the server's setting endpoint with the account token,
        // bypassing this phone's program.
        HttpURLConnection post = (HttpURLConnection) new URL("http://" + Start.server().httpHost()
                + "/v3/user/" + alice.id + "/setting").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("set_key=searchable&set_value=1&token=" + alice.token).getBytes("UTF-8"));
        }
        // getResponseCode sends the request and waits for the server's answer.
        assertEquals(200, post.getResponseCode());

        // Finishing settings shows the tab screen again, which brings the sync; the stored value
        // is then read through the tab screen.
        settings.finish();
        Start.waitFor("searchable synced", () -> !MLPreferenceUtils.getBoolean2(tabs, "pref_searchable", true));
        tabs.getTitleBar().findViewById(R.id.titlebar_right_btn).performClick();
        PreferencesActivity again = Start.waitForScreen(PreferencesActivity.class);
        assertFalse(((CheckBoxPreference) again.findPreference("pref_searchable")).isChecked());
    }

    // Log-off asks first, reminding a user with no phone and no e-mail to bind an e-mail; "log off
    // now" disconnects, clears the credentials and closes the program.
    @Test
    public void logOffDisconnectsAndClosesTheProgram() {
        PreferencesActivity settings = openSettings();
        click(settings.getListView(), "pref_logoff");
        // openSettings gives the user no phone number, so the dialog is expected to carry the
        // e-mail reminder, with log off now on its negative button.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.email_bind_remind_desc), String.valueOf(shadowOf(dialog).getMessage()));
        assertEquals(settings.getString(R.string.logoff_now), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        Start.waitFor("the tab screen closed", () -> tabs.isFinishing() && settings.isFinishing());
        // The server must no longer report the account's jid as bound.
        Start.waitFor("the channel closed", () -> !Start.server().xmpp.isBound(alice.jid()));
        assertTrue(MLPreferenceUtils.isLoggedOff(settings));
    }

    // The about row opens the about screen by its action; it shows the version of the manifest.
    @Test
    public void aboutShowsTheVersion() {
        PreferencesActivity settings = openSettings();
        click(settings.getListView(), "pref_about");
        // The shadow application records the started intent instead of launching it; resolving it
        // through the package manager proves that its action reaches AboutActivity.
        Intent about = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ResolveInfo target = settings.getPackageManager().resolveActivity(about, 0);
        assertEquals(AboutActivity.class.getName(), target.activityInfo.name);

        // The about screen is built directly from the recorded intent.
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        String text = ((TextView) screen.findViewById(R.id.about_message)).getText().toString();
        // The text must hold "1.0" and must not hold a literal "null", so a missing version fails
        // the test.
        assertTrue(text, text.contains("1.0"));
        assertFalse(text, text.contains("null"));
        Start.shot(screen, "about");
    }

    private PreferencesActivity openSettings() {
        alice = Start.newUser("Alice", null, "secret1");
        tabs = Start.logIn(alice, "secret1");
        // Tab 4 must be current before the right title-bar button opens settings; the step lets
        // the tab switch settle.
        tabs.getTabHost().setCurrentTab(4);
        Start.step();
        tabs.getTitleBar().findViewById(R.id.titlebar_right_btn).performClick();
        return Start.waitForScreen(PreferencesActivity.class);
    }

    /** Taps the row of the preference with that key, as the user taps it in the settings list. */
    public static void click(ListView list, String key) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // A fresh row view is built for the click, with the item id the adapter gives for
                // that position.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        // Reached only when no row has that key.
        fail("no row " + key);
    }
}
