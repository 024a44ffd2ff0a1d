/*
 * Runs the program from its launcher through whole user journeys against the test servers, acting
 * only through taps, typed text and dialog buttons. Each step waits for the next screen with
 * Start.waitForScreen, and the test reads the server's store to check what the program sent and to
 * learn codes and passwords sent to the user. The sign-up test chains logOff and logsInAgain, so
 * its order of steps matters: the account created early is the one logged off and logged in again
 * later. Screenshots go to target/screens.
 */
package com.xiaomi.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.ui.FindPwdInputActivity;
import com.xiaomi.channel.ui.InputNameEmailActivity;
import com.xiaomi.channel.ui.IntroductionActivity;
import com.xiaomi.channel.ui.LoginActivity;
import com.xiaomi.channel.ui.MiidBindInfoActivity;
import com.xiaomi.channel.ui.PreferencesActivity;
import com.xiaomi.channel.ui.PreferencesActivityTest;
import com.xiaomi.channel.ui.RegisterSucceedActivity;
import com.xiaomi.channel.ui.SetPhoneActivity;
import com.xiaomi.channel.ui.VerificationCodeActivity;
import com.xiaomi.channel.ui.WelcomeRegisterOrLoginActivity;
import com.xiaomi.channel.ui.XMTabActivity;
import com.xiaomi.channel_mface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AccountsPart;
import standin.Store;

/**
 * The program as a new user starts it: `mvn -B -ntp test -Dtest=StartTest` runs the stand-in
 * servers, the program's application and its launcher, and writes each screen it passes to
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * The error is cleared first, so a message left by an earlier refusal does not remain next to
     * the new text. The id must name an EditText on that screen.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setError(null);
        ((EditText) screen.findViewById(id)).setText(text);
    }

    // On a device without a SIM card the program signs up with a name, an e-mail and a password,
    // then binds a phone with the code that the service sends it; the user logs off and logs in
    // again with the new account.
    @Test
    public void signsUpLogsOffAndLogsInAgain() {
        Context context = RuntimeEnvironment.getApplication();
        // Setting the SIM as absent steers sign-up onto the name, e-mail and password path instead
        // of a phone-number path.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        Start.launch();
        WelcomeRegisterOrLoginActivity welcome = Start.waitForScreen(WelcomeRegisterOrLoginActivity.class);
        Start.shot(welcome, "start-1-welcome");
        welcome.findViewById(R.id.register_new_btn).performClick();

        InputNameEmailActivity name = Start.waitForScreen(InputNameEmailActivity.class);
        type(name, R.id.my_name_input, "Alice");
        type(name, R.id.my_email_input, "alice@example.org");
        type(name, R.id.my_password, "secret1");
        Start.shot(name, "start-2-name");
        name.findViewById(R.id.set_my_name_button).performClick();

        SetPhoneActivity phone = Start.waitForScreen(SetPhoneActivity.class);
        // The account exists only once the program has submitted the form, so it is looked up
        // after the next screen has appeared.
        Store.Account alice = Start.server().store.find("alice@example.org");
        assertEquals("Alice", alice.nickname);
        assertEquals(Store.md5("secret1"), alice.passwordHash);
        type(phone, R.id.input_phone, "2025550123");
        Start.shot(phone, "start-3-phone");
        phone.findViewById(R.id.confirm).performClick();

        VerificationCodeActivity code = Start.waitForScreen(VerificationCodeActivity.class);
        // The code is read from the account in the server's store, where the test can see the code
        // sent to the user.
        type(code, R.id.verification_enter_code, alice.verificationCode);
        Start.shot(code, "start-4-code");
        code.findViewById(R.id.verification_next_step).performClick();

        RegisterSucceedActivity done = Start.waitForScreen(RegisterSucceedActivity.class);
        // The typed number has no country prefix, but the account is expected to store it with
        // "+1" in front.
        assertEquals("+12025550123", alice.phone);
        Start.shot(done, "start-5-registered");
        done.findViewById(R.id.confirm).performClick();
        // asked whether to match the phone book, the user declines
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        IntroductionActivity intro = Start.waitForScreen(IntroductionActivity.class);
        Start.shot(intro, "start-6-introduction");
        intro.findViewById(R.id.introduction_enter).performClick();
        XMTabActivity tabs = Start.waitForScreen(XMTabActivity.class);
        Start.waitFor("the push channel bound", () -> Start.server().xmpp.isBound(alice.jid()));
        // The signed-in identity the program keeps must be the server's new account.
        assertEquals(alice.id, XiaoMiAccount.getInstance(context).getUserId());
        Start.shot(tabs, "start-7-tabs");

        logOff(tabs, alice);
        logsInAgain(alice, "secret1");
        // The empty list shows that the whole journey reached no hosts outside the test servers.
        assertEquals("hosts other than the stand-ins'", "[]", ChannelTestApplication.foreignHosts.toString());
    }

    // Asked by id, the forgotten password goes to the e-mail bound, and the user logs in with it.
    @Test
    public void aForgottenPasswordIsMailedToTheBoundAddress() {
        // Ivy has no phone, and an e-mail is set after she is created, so the e-mail is the only
        // bound address offered.
        Store.Account ivy = Start.newUser("Ivy", "", "lost1");
        ivy.email = "ivy.lane@example.net";
        Start.launch();
        Start.waitForScreen(WelcomeRegisterOrLoginActivity.class).findViewById(R.id.login_btn).performClick();
        LoginActivity login = Start.waitForScreen(LoginActivity.class);
        login.findViewById(R.id.forgot_password).performClick();
        // The forgot-password dialog offers recovery by id, which opens the id input screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.find_pwd_by_miid).performClick();
        FindPwdInputActivity input = Start.waitForScreen(FindPwdInputActivity.class);
        type(input, R.id.input_field, ivy.id);
        input.findViewById(R.id.confirm).performClick();
        ListView bound = Start.waitForScreen(MiidBindInfoActivity.class).findViewById(R.id.bind_list);
        Start.shot(Start.top(), "forgot-password");
        // Position 0 is the first bound address in the list, here the only one, the e-mail.
        bound.performItemClick(null, 0, 0);
        // The password counts as mailed once the latest alert is no longer the progress dialog,
        // that is, once the result dialog has replaced it.
        Start.waitFor("the password mailed", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This relies on the same log-in screen being back on top, since `login` from before is
        // typed into and tapped below.
        type(Start.waitForScreen(LoginActivity.class), R.id.my_account, ivy.id);
        // The server records the password it mailed to each address, so the test reads it back by
        // e-mail.
        type(login, R.id.my_password, Start.server().part(AccountsPart.class).sentPasswords.get(ivy.email));
        login.findViewById(R.id.login).performClick();
        Start.waitForScreen(IntroductionActivity.class);
    }

    /** Logs off in the settings, as a user leaves the program. */
    public static void logOff(XMTabActivity tabs, Store.Account user) {
        // Tab index 4 is the one whose title-bar right button opens the settings.
        tabs.getTabHost().setCurrentTab(4);
        // Lets the tab switch take effect before the title bar is read.
        Start.step();
        tabs.getTitleBar().findViewById(R.id.titlebar_right_btn).performClick();
        PreferencesActivity settings = Start.waitForScreen(PreferencesActivity.class);
        PreferencesActivityTest.click(settings.getListView(), "pref_logoff");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Start.waitFor("the channel closed", () -> !Start.server().xmpp.isBound(user.jid()));
        // Closing the screens destroys them in order, leaving nothing open when the next launch
        // begins.
        Start.closeAll();
    }

    // Back at the launcher, an empty account and a wrong password are refused on the log-in screen;
    // the right one (with the phone as the account's name) leads to the tabs.
    private static void logsInAgain(Store.Account user, String password) {
        Start.launch();
        Start.waitForScreen(WelcomeRegisterOrLoginActivity.class).findViewById(R.id.login_btn).performClick();
        LoginActivity login = Start.waitForScreen(LoginActivity.class);
        type(login, R.id.my_account, "");
        login.findViewById(R.id.login).performClick();
        // An empty account is refused on the screen itself, so the error can be read right away
        // without waiting.
        assertEquals(context().getString(R.string.err_input_account_hint),
                String.valueOf(((EditText) login.findViewById(R.id.my_account)).getError()));
        // The account is given by its stored phone number, which includes the "+1" prefix, not by
        // its id.
        type(login, R.id.my_account, user.phone);
        type(login, R.id.my_password, "wrong");
        login.findViewById(R.id.login).performClick();
        // A wrong password is refused by the server, so this waits until the toast for it appears.
        Start.waitFor("the refusal", () -> context().getString(R.string.wrong_password).equals(ShadowToast.getTextOfLatestToast()));
        Start.shot(login, "start-8-login-refused");

        type(login, R.id.my_password, password);
        login.findViewById(R.id.login).performClick();
        // the account that signed in before goes straight back to the tabs, connected
        XMTabActivity tabs = Start.waitForScreen(XMTabActivity.class);
        Start.waitFor("the push channel bound", () -> Start.server().xmpp.isBound(user.jid()));
        // The identity signed in is the same user as before the log-off.
        assertEquals(user.id, XiaoMiAccount.getInstance(context()).getUserId());
        Start.shot(tabs, "start-9-logged-in");
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
