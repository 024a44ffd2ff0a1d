/*
 * Checks the change-password screen, reached from the settings tab's title-bar button the way a
 * user reaches it, against the server's account store. A valid change must update the stored hash
 * and show a dialog. A repeat that does not match, or a wrong current password, must flag a field
 * and leave the hash as it was.
 */
package com.xiaomi.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel_mface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class, qualifiers = "w480dp-h800dp-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangePasswordActivityTest {

    /** The screen as the user reaches it: the change-password row of the settings. */
    private ChangePasswordActivity open(Store.Account me) {
        XMTabActivity tabs = Start.logIn(me, "secret1");
        // Tab 4's title-bar right button opens PreferencesActivity; Start.step lets the tab switch
        // settle before that button is looked up.
        tabs.getTabHost().setCurrentTab(4);
        Start.step();
        tabs.getTitleBar().findViewById(R.id.titlebar_right_btn).performClick();
        PreferencesActivityTest.click(Start.waitForScreen(PreferencesActivity.class).getListView(), PreferencesActivity.changePwdKey);
        return Start.waitForScreen(ChangePasswordActivity.class);
    }

    private static void type(ChangePasswordActivity screen, String old, String password, String again) {
        ((EditText) screen.findViewById(R.id.old_password)).setText(old);
        ((EditText) screen.findViewById(R.id.new_password)).setText(password);
        ((EditText) screen.findViewById(R.id.confirm_password)).setText(again);
        // All three fields are set before confirm, so each call is one complete submission.
        screen.findViewById(R.id.confirm).performClick();
    }

    // The signed-in user changes the password: the service keeps the new one, the screen says so.
    @Test
    public void changesThePasswordAtTheService() {
        Store.Account me = Start.newUser("Me", "13800000001", "secret1");
        ChangePasswordActivity screen = open(me);
        Start.shot(screen, "change_password");

        type(screen, "secret1", "secret22", "secret22");

        // The server stores an MD5 hash, so Store.md5 of the new password is compared; it is
        // polled because the change reaches the server off the main thread.
        Start.waitFor("the new password at the service", () -> Store.md5("secret22").equals(me.passwordHash));
        Start.waitFor("the success message", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
    }

    // A repeat that differs from the new password, or a wrong current one, is refused on the screen.
    @Test
    public void refusesAMismatchOrAWrongCurrentPassword() {
        Store.Account me = Start.newUser("Me", "13800000001", "secret1");
        ChangePasswordActivity screen = open(me);

        type(screen, "secret1", "secret22", "secret23");
        // A repeat that differs is flagged locally as an error on the confirm field.
        assertNotNull(((EditText) screen.findViewById(R.id.confirm_password)).getError());
        type(screen, "wrong1", "secret22", "secret22");
        assertEquals(screen.getString(R.string.wrong_password),
                String.valueOf(((EditText) screen.findViewById(R.id.old_password)).getError()));

        // One more step lets any late request land before the stored hash is shown to be the first
        // password's.
        Start.step();
        assertTrue(Store.md5("secret1").equals(me.passwordHash));
    }
}
