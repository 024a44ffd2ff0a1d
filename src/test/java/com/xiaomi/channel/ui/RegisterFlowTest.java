package com.xiaomi.channel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.account.AccountInfo;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.network.LocalHttpServer;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel_mface.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The launcher and the sign-up and log-in steps it leads to, up to their server calls. The API hosts
 * point at a server on this machine that refuses every request; the account service's own requests,
 * which name their host, reach the same server as their proxy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class)
public class RegisterFlowTest {
    private Context context;
    private HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS);
        XiaoMiJID.reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 10);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0;) {
                    body.write(buffer, 0, n);
                }
                requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + "\n"
                        + body.toString("UTF-8"));
                byte[] answer = "{\"S\":\"Err\",\"R\":\"400\"}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        String host = "127.0.0.1:" + server.getAddress().getPort();
        LocalHttpServer.setApiHosts(context, host);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        ChannelLauncherActivity.registerContainer = new ChannelLauncherActivity$RegisterContainer();
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** Waits for the POST to the given path, then for the task that sent it to finish; returns its body. */
    private String awaitPost(String path) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        String body = null;
        while (body == null && System.currentTimeMillis() < end) {
            synchronized (requests) {
                for (String request : requests) {
                    if (request.startsWith("POST " + path + "\n")) {
                        body = request.substring(request.indexOf('\n') + 1);
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        if (body == null) {
            throw new AssertionError("no POST " + path + " in " + requests + "; toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return body;
    }

    private boolean posted(String path) {
        return requests.toString().contains("POST " + path + "\n");
    }

    private String error(EditText input) {
        return input.getError() == null ? null : input.getError().toString();
    }

    private void clickDialogButton(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
    }

    private AccountInfo newAccount() {
        AccountInfo account = new AccountInfo("alice", "oldhash", "10086", "Alice", null, null);
        account.setTokens("sid", "passToken", "serviceToken", "token", "pecurity", "security");
        return account;
    }

    @Test
    public void launcherOpensFromItsMainIntentAndOffersSignUpOrLogIn() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(context, ChannelLauncherActivity.class);
        ChannelLauncherActivity activity = Robolectric.buildActivity(ChannelLauncherActivity.class, main).setup().get();
        assertNotNull(activity.findViewById(R.id.logo));


        // with no account the welcome screen follows the loading screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeRegisterOrLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void logInSendsTheHashedPasswordAndReportsARefusal() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent(context, LoginActivity.class)).setup().get();

        activity.findViewById(R.id.login).performClick();
        assertEquals(context.getString(R.string.err_input_account_hint), error(activity.accountInput));
        activity.accountInput.setText("alice");
        activity.findViewById(R.id.login).performClick();
        assertEquals(context.getString(R.string.err_pls_input_pwd), error(activity.passwordInput));
        assertFalse(posted("/sns/user/serviceLoginAuth"));

        activity.passwordInput.setText("secret1");
        activity.findViewById(R.id.login).performClick();
        String body = awaitPost("/sns/user/serviceLoginAuth");
        assertTrue(body, body.contains("user=alice"));
        assertTrue(body, body.contains("hash=" + CommonUtils.hashString("secret1")));
        // an answer without the sign-in location is a wrong password
        assertEquals(context.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void signUpChecksTheNameThenAsksTheServerForAnAccount() throws Exception {
        ChannelLauncherActivity.registerContainer.pattern = 1;
        InputNameActivity activity = Robolectric.buildActivity(InputNameActivity.class,
                new Intent(context, InputNameActivity.class)).setup().get();
        EditText nameInput = (EditText) activity.findViewById(R.id.my_name_input);

        activity.submitButton.performClick();
        assertEquals(context.getString(R.string.name_cannot_be_empty), error(nameInput));
        assertFalse(posted("/v2.6/user"));

        // a valid name asks for the licence first; accepting it sends the name
        nameInput.setText("Alice");
        nameInput.setError(null);
        activity.submitButton.performClick();
        assertFalse(posted("/v2.6/user"));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        String body = awaitPost("/v2.6/user");
        assertTrue(body, body.contains("nickname=Alice"));
        assertEquals(context.getString(R.string.create_account_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void passwordStepKeepsTheRulesThenChangesThePassword() throws Exception {
        ChannelLauncherActivity.registerContainer.account = newAccount();
        SetPasswordActivity activity = Robolectric.buildActivity(SetPasswordActivity.class,
                new Intent(context, SetPasswordActivity.class)).setup().get();
        assertEquals("10086", ((TextView) activity.findViewById(R.id.your_miid)).getText().toString());

        CheckBox licence = (CheckBox) activity.findViewById(R.id.agree_contact_licence);
        licence.setChecked(true);
        activity.passwordInput.setText("abc12");
        activity.findViewById(R.id.confirm).performClick();
        assertEquals(context.getString(CommonUtils.checkPassword("abc12")), error(activity.passwordInput));
        assertFalse(posted("/v3/user/10086/password/put"));

        // declining the contact licence still sets the password, and remembers the choice
        ChannelLauncherActivity.registerContainer.matchContacts = true;
        licence.setChecked(false);
        activity.passwordInput.setText("abcdef");
        activity.passwordInput.setError(null);
        activity.findViewById(R.id.confirm).performClick();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        String body = awaitPost("/v3/user/10086/password/put");
        assertTrue(body, body.contains("newPwd=" + CommonUtils.encode("abcdef")));
        assertTrue(body, body.contains("oldPwd=oldhash"));
        assertFalse(ChannelLauncherActivity.registerContainer.matchContacts);
        assertEquals(context.getString(R.string.setting_pwd_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void phoneStepTakesTheCountryAndBindsTheNumber() throws Exception {
        ChannelLauncherActivity.registerContainer.account = newAccount();
        ChannelLauncherActivity.registerContainer.countryIso = "CN";
        SetPhoneActivity activity = Robolectric.buildActivity(SetPhoneActivity.class,
                new Intent(context, SetPhoneActivity.class)).setup().get();
        TextView country = (TextView) activity.findViewById(R.id.selected_country);
        EditText phone = (EditText) activity.findViewById(R.id.input_phone);
        assertTrue(country.getText().toString(), country.getText().toString().endsWith("(+86)"));

        activity.findViewById(R.id.confirm).performClick();
        assertEquals(context.getString(R.string.input_phone_tips), error(phone));
        assertFalse(posted("/v3/user/10086/phone/put"));

        phone.setText("13800000000");
        phone.setError(null);
        activity.findViewById(R.id.confirm).performClick();
        assertEquals(null, error(phone));
        String body = awaitPost("/v3/user/10086/phone/put");
        assertTrue(body, body.contains("phone=%2B8613800000000"));
        assertTrue(body, body.contains("uuid=10086"));
        assertEquals(context.getString(R.string.bind_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
