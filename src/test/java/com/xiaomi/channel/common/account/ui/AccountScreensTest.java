package com.xiaomi.channel.common.account.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.XMAccount;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.network.LocalHttpServer;
import com.xiaomi.channel.common.utils.CommonUtils;

import org.junit.After;
import org.junit.Before;
import com.xiaomi.channel_mface.LayoutTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.List;

/**
 * The log-in and sign-up screens open from the launcher's Intents, check their input, and send it
 * to the API host, which points at a small server on this machine that refuses every request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class AccountScreensTest {

    private Context context;
    private LocalHttpServer server;
    private List<String> requests;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        XiaoMiJID.reset();
        server = new LocalHttpServer("{\"S\":\"Err\",\"R\":\"400\"}").pointApiHosts(context);
        requests = server.requests;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits for the POST to the given path and returns its body. */
    private String awaitPost(String path) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (requests) {
                for (String request : requests) {
                    if (request.startsWith("POST " + path + " ") || request.startsWith("POST " + path + "?")) {
                        return request.substring(request.indexOf('\n') + 1);
                    }
                }
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        throw new AssertionError("no POST " + path + " in " + requests);
    }

    private String error(EditText input) {
        return input.getError() == null ? null : input.getError().toString();
    }

    @Test
    public void logInChecksBothFieldsThenSendsTheHashedPassword() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent(context, LoginActivity.class)).setup().get();

        activity.findViewById(IdRes.login_button).performClick();
        assertEquals(context.getString(ResourceIds.accountEmpty), error(activity.accountInput));

        activity.accountInput.setText("alice");
        activity.findViewById(IdRes.login_button).performClick();
        assertEquals(context.getString(ResourceIds.passwordEmpty), error(activity.passwordInput));
        assertTrue(requests.toString(), !requests.toString().contains("/user/login"));

        activity.passwordInput.setText("secret1");
        activity.findViewById(IdRes.login_button).performClick();
        String body = awaitPost("/sns/v2/user/login");
        assertTrue(body, body.contains("pwd=" + CommonUtils.encodePassword("secret1") + "&"));
        assertTrue(body, body.contains("uuid=alice&"));
    }

    @Test
    public void signUpChecksTheNameThenAsksTheServerForAnAccount() throws Exception {
        CommonLoginLauncherActivity.registerContainer = new CommonLoginLauncherActivity$RegisterContainer();
        CommonLoginLauncherActivity.registerContainer.flowState = CommonLoginLauncherActivity.FLOW_LOGIN_ONLY;
        InputNameActivity activity = Robolectric.buildActivity(InputNameActivity.class,
                new Intent(context, InputNameActivity.class)).setup().get();
        EditText nameInput = (EditText) activity.findViewById(IdRes.name_input);

        activity.nextButton.performClick();
        assertEquals(context.getString(ResourceIds.name_empty_error), error(nameInput));
        nameInput.setText("   ");
        activity.nextButton.performClick();
        assertEquals(context.getString(ResourceIds.name_cannot_be_empty), error(nameInput));
        assertTrue(requests.isEmpty());

        // a valid name asks for the agreement first; accepting it sends the name
        nameInput.setText("Alice");
        nameInput.setError(null);
        activity.nextButton.performClick();
        assertNull(error(nameInput));
        assertTrue(requests.isEmpty());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String body = awaitPost("/v2.6/user");
        assertTrue(body, body.contains("nickname=Alice"));
    }

    @Test
    public void phoneStepTakesTheAreaCodeAndChecksTheNumber() throws Exception {
        CommonLoginLauncherActivity.registerContainer = new CommonLoginLauncherActivity$RegisterContainer();
        CommonLoginLauncherActivity.registerContainer.name = "Alice";
        CommonLoginLauncherActivity.registerContainer.isoCode = "CN";
        InputPhoneActivity activity = Robolectric.buildActivity(InputPhoneActivity.class,
                new Intent(context, InputPhoneActivity.class)).setup().get();
        TextView country = (TextView) activity.findViewById(IdRes.country_code);
        EditText phone = (EditText) activity.findViewById(IdRes.phone_input);
        assertTrue(country.getText().toString(), country.getText().toString().endsWith("(+86)"));

        activity.findViewById(IdRes.next_button).performClick();
        assertEquals(context.getString(ResourceIds.phone_invalid_error), error(phone));

        // the area code picker answers with another country
        country.performClick();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        Intent picker = shadow.getNextStartedActivity();
        assertEquals(AreaCodeActivity.class.getName(), picker.getComponent().getClassName());
        shadow.receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AreaCodeActivity.EXTRA_COUNTRY_ISO, "US"));
        assertTrue(country.getText().toString(), country.getText().toString().endsWith("(+1)"));

        // too short for a number of that country
        phone.setText("12");
        phone.setError(null);
        activity.findViewById(IdRes.next_button).performClick();
        assertEquals(context.getString(ResourceIds.phone_invalid_error), error(phone));
        assertTrue(requests.toString(), !requests.toString().contains("POST"));

        phone.setText("2015550123");
        phone.setError(null);
        activity.findViewById(IdRes.next_button).performClick();
        assertNull(error(phone));
        String body = awaitPost("/v2.6/user");
        assertTrue(body, body.contains("nickname=Alice&"));
        assertTrue(body, body.contains("phone=%2B12015550123"));
    }

    @Test
    public void passwordStepKeepsThePasswordRules() throws Exception {
        XMAccount account = new XMAccount("alice", "oldhash", "10086", "Alice", "device", null);
        account.setSession("sid", "token");
        CommonLoginLauncherActivity.registerContainer = new CommonLoginLauncherActivity$RegisterContainer();
        CommonLoginLauncherActivity.registerContainer.setNewAccount(account, 0L);
        SetPasswordActivity activity = Robolectric.buildActivity(SetPasswordActivity.class,
                new Intent(context, SetPasswordActivity.class)).setup().get();
        EditText input = (EditText) activity.findViewById(IdRes.set_password_input);

        // 6 to 16 printable characters without spaces
        String[][] cases = {
                {"abc12", context.getString(ResourceIds.password_too_short)},
                {"abcdefghij1234567", context.getString(ResourceIds.password_too_long)},
                {"abc 1234", context.getString(ResourceIds.password_invalid_char)},
        };
        for (String[] c : cases) {
            input.setText(c[0]);
            input.setError(null);
            activity.findViewById(IdRes.submit_button).performClick();
            assertEquals(c[0], c[1], error(input));
        }
        assertTrue(requests.toString(), !requests.toString().contains("POST"));

        input.setText("abcdef");
        input.setError(null);
        activity.findViewById(IdRes.submit_button).performClick();
        assertNull(error(input));
        String body = awaitPost("/v3/user/10086/password/put");
        assertTrue(body, body.contains("newPwd=" + CommonUtils.md5("abcdef") + "&"));
        assertTrue(body, body.contains("oldPwd=oldhash&"));
    }
}
