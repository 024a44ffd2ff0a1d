/*
 * Drives sign-up from the launcher through Start, fills in each screen and checks the field errors
 * it shows and the accounts the server's store then holds. The telephony state must be set with
 * Robolectric shadows before register() launches the program, because that state decides the
 * screens: a SIM card gives name then password, no SMS gives phone then code, and an absent SIM
 * gives name, email and password, then the phone. The helpers type, answerDialog and nameThenPhone
 * stand for the user's taps.
 */
package com.xiaomi.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Store;

/**
 * The other ways through sign-up and its rules, from the launcher, against the stand-in servers
 * (the way without a SIM card is the start's: StartTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class)
public class RegisterFlowTest {
    /**
     * The application context, used to resolve the expected error messages from resources so they
     * match whatever strings the build holds.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Gives null when the field shows no error, so a test can tell "no error" apart from an empty
     * message.
     */
    private static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    private static void type(Activity screen, int id, String text) {
        EditText input = (EditText) screen.findViewById(id);
        // Clearing the error first means the next error() read reflects only the click that
        // follows, not an error left over from the previous attempt.
        input.setError(null);
        input.setText(text);
    }

    /**
     * Throws a NullPointerException if no dialog has been shown yet. Otherwise it clicks the
     * button of the most recent dialog and calls Start.step() before returning.
     */
    private static void answerDialog(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        Start.step();
    }

    /**
     * The entry point of every test here: it launches the program, waits for the welcome screen
     * and taps its register button.
     */
    private static void register() {
        Start.launch();
        Start.waitForScreen(WelcomeRegisterOrLoginActivity.class).findViewById(R.id.register_new_btn).performClick();
    }

    /** The name step, then the number typed and confirmed on the phone step. */
    private static InputPhoneActivity nameThenPhone(String name, String number) {
        // The phone screen is returned even when the number is refused, so the caller can read its
        // error and check that it stays on top.
        register();
        InputNameActivity nameStep = Start.waitForScreen(InputNameActivity.class);
        type(nameStep, R.id.my_name_input, name);
        nameStep.findViewById(R.id.set_my_name_button).performClick();
        InputPhoneActivity phone = Start.waitForScreen(InputPhoneActivity.class);
        type(phone, R.id.input_phone, number);
        phone.findViewById(R.id.confirm).performClick();
        return phone;
    }

    // With a SIM card the name step makes the account and the password step replaces the password
    // that the service chose; an empty name and a short password are refused first. The registration
    // SMS binds the card's number.
    @Test
    public void withASimCardTheNameThenThePasswordMakeTheAccount() {
        // The SIM number is set before launch. The account later found on the server carries this
        // number, which ties it to the SIM.
        Start.simCard("+8613912345678");
        register();
        InputNameActivity name = Start.waitForScreen(InputNameActivity.class);
        // The first click is made with the name left empty, so the name_cannot_be_empty error must
        // appear before any account is made.
        name.findViewById(R.id.set_my_name_button).performClick();
        assertEquals(context.getString(R.string.name_cannot_be_empty), error(name, R.id.my_name_input));
        type(name, R.id.my_name_input, "Carol");
        name.findViewById(R.id.set_my_name_button).performClick();
        // Confirming the name dialog is what creates the account and leads on to the password
        // screen.
        answerDialog(DialogInterface.BUTTON_POSITIVE);

        SetPasswordActivity password = Start.waitForScreen(SetPasswordActivity.class);
        // The account is looked up by the id that the password screen displays, which proves the
        // account already exists before any password is typed.
        Store.Account carol = Start.server().store.find(
                ((android.widget.TextView) password.findViewById(R.id.your_miid)).getText().toString());
        assertEquals("Carol", carol.nickname);
        assertEquals("+8613912345678", carol.phone);
        // declining to match the phone book still sets the password, once it keeps the rules
        type(password, R.id.password, "abc12");
        password.findViewById(R.id.confirm).performClick();
        // BUTTON_NEGATIVE declines the phone-book match; the password is checked all the same.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(context.getString(CommonUtils.checkPassword("abc12")), error(password, R.id.password));
        type(password, R.id.password, "abcdef");
        password.findViewById(R.id.confirm).performClick();
        answerDialog(DialogInterface.BUTTON_NEGATIVE);

        Start.waitForScreen(IntroductionActivity.class).findViewById(R.id.introduction_enter).performClick();
        Start.waitForScreen(XMTabActivity.class);
        // The hash is compared only after the tabs screen is reached, so the stored value is the
        // one the password step sent, hashed with Store.md5.
        assertEquals(Store.md5("abcdef"), carol.passwordHash);
    }

    // A phone that can't send SMS gives the name, then the phone and its code, up to the password.
    @Test
    public void withoutSmsTheNameThenThePhoneAndItsCodeLeadToThePassword() {
        // With SMS switched off the flow goes through the typed phone number and a verification
        // code instead of the SIM's SMS.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setIsSmsCapable(false);
        InputPhoneActivity phone = nameThenPhone("Frank", "2025550177");
        VerificationCodeActivity code = Start.waitForScreen(VerificationCodeActivity.class);
        // The account is found by the number in international form, which shows that a country
        // code was put in front of the typed national number.
        Store.Account frank = Start.server().store.find("+12025550177");
        // The code is read from the server's store, where it was issued for this number, so no SMS
        // needs to be received.
        type(code, R.id.verification_enter_code, frank.verificationCode);
        code.findViewById(R.id.verification_next_step).performClick();
        Start.waitForScreen(SetPasswordActivity.class);
        assertEquals("Frank", frank.nickname);
    }

    // A SIM card of a country that the country list lacks: the number typed is refused on the phone
    // step, which stays open for the country to be picked.
    @Test
    public void aSimCardOfACountryOffTheListLeavesThePhoneStepOpen() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setIsSmsCapable(false);
        // With SMS off and this SIM country, the typed number is read against a country that the
        // list does not hold and is refused.
        shadowOf(telephony).setSimCountryIso("aw");
        InputPhoneActivity phone = nameThenPhone("Gina", "5601234");
        assertEquals(context.getString(R.string.input_phone_tips), error(phone, R.id.input_phone));
        // Identity comparison: the phone step must still be the top screen, waiting for a country
        // to be picked.
        assertTrue(phone == Start.top());
    }

    // A phone that another user has bound is refused with its own message; an empty one is asked for.
    @Test
    public void aPhoneBoundToAnotherUserIsRefused() {
        // This account takes the number first, so the later attempt to bind the same number
        // collides with it.
        Start.newUser("Dave", "+12025550199", "secret4");
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        register();
        InputNameEmailActivity name = Start.waitForScreen(InputNameEmailActivity.class);
        type(name, R.id.my_name_input, "Erin");
        type(name, R.id.my_email_input, "erin@example.org");
        type(name, R.id.my_password, "secret5");
        name.findViewById(R.id.set_my_name_button).performClick();

        SetPhoneActivity phone = Start.waitForScreen(SetPhoneActivity.class);
        // An empty number is confirmed first and must be refused with the input_phone_tips error.
        phone.findViewById(R.id.confirm).performClick();
        assertEquals(context.getString(R.string.input_phone_tips), error(phone, R.id.input_phone));
        type(phone, R.id.input_phone, "2025550199");
        phone.findViewById(R.id.confirm).performClick();
        // getLatestDialog stays null until a dialog shows, hence the null check. The wait ends
        // only on a dialog whose message is phone_binded, not on any dialog.
        Start.waitFor("the refusal", () -> ShadowAlertDialog.getLatestDialog() != null
                && context.getString(R.string.phone_binded).equals(
                        String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage())));
        assertTrue(phone == Start.top());
        // This account has no phone, so it is looked up by its email. It has no verification code,
        // which shows the refusal came before any code was sent.
        assertNull(Start.server().store.find("erin@example.org").verificationCode);
    }
}
