package com.xiaomi.channel.common.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.sns.SnsBindActivity;
import com.xiaomi.channel.ui.IntroductionActivity;
import com.xiaomi.channel.ui.MlSinaAuthenticateActivity;
import com.xiaomi.channel.ui.PreferencesActivity;
import com.xiaomi.channel.ui.WelcomeRegisterOrLoginActivity;
import com.xiaomi.channel.ui.XMTabActivity;
import com.xiaomi.channel_mface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import standin.SnsPart;
import standin.Store;

/**
 * Binding an SNS account through the OAuth screen, from the settings' account bindings: the
 * SNS's sign-in page hands the signed-in SNS user's code to the callback, the screen trades it for
 * a token with the application's consumer key and secret, and binds the account with it; then
 * unbinds it. Signing in with a bound Weibo account goes through the same page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnsBindTest {
    private static boolean snsHostsRouted;

    /**
     * The SNS's hosts (its sign-in and token exchange, which the OAuth library asks over https) and
     * the sign-in service's callback host are the stand-in's, as no run may reach the real ones; the
     * program names them in no setting.
     */
    private static synchronized void routeSnsHostsToTheStandIn() {
        if (snsHostsRouted) {
            return;
        }
        snsHostsRouted = true;
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!url.getHost().matches("graph.renren.com|api.weibo.com|auth.example")) {
                    throw new IOException("no https outside the stand-ins in a test: " + url);
                }
                return new URL("http", "127.0.0.1", Start.server().http.port(), url.getFile()).openConnection();
            }
        });
    }

    /** Signs the user in and taps the row of an SNS (0 Weibo, 1 Renren) in the settings' account bindings. */
    private static SnsBindSettingsActivity tapBindingRow(Store.Account me, int row) {
        CommonApplication app = (CommonApplication) RuntimeEnvironment.getApplication();
        // the SNS knows the application by the key and secret that it gave it
        Start.server().part(SnsPart.class).consumers.put(app.getServerUrl(), app.getOptionalToken());
        XMTabActivity tabs = Start.logIn(me, "secret1");
        tabs.getTabHost().setCurrentTab(4);
        Start.step();
        tabs.getTitleBar().findViewById(R.id.titlebar_right_btn).performClick();
        PreferencesActivity preferences = Start.waitForScreen(PreferencesActivity.class);
        preferences.onPreferenceTreeClick(preferences.getPreferenceScreen(), preferences.findPreference("bind_account"));
        SnsBindSettingsActivity bindings = Start.waitForScreen(SnsBindSettingsActivity.class);
        ((ViewGroup) bindings.findViewById(R.id.sns_list)).getChildAt(row).performClick();
        return bindings;
    }

    @Test
    public void aRenrenAccountIsBoundThroughTheOAuthScreen() throws Exception {
        routeSnsHostsToTheStandIn();
        Store.Account me = Start.newUser("Me", "13800000001", "secret1");
        SnsPart sns = Start.server().part(SnsPart.class);
        sns.signIn("8800", "Me on Renren");
        SnsBindSettingsActivity bindings = tapBindingRow(me, 1);
        ViewGroup rows = (ViewGroup) bindings.findViewById(R.id.sns_list);
        SnsOAuthAndBindActivity oauth = Start.waitForScreen(SnsOAuthAndBindActivity.class);

        signInOnThePage(oauth.webView);
        Start.waitFor("the bind at the server", () -> "8800".equals(sns.boundUid(me, "RE")));
        Start.waitFor("the result", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(oauth.getString(com.xiaomi.channel.common.ResourceIds.bindSucceeded),
                ((TextView) result.findViewById(android.R.id.message)).getText().toString());
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.waitFor("the row bound", () -> Start.texts(rows.getChildAt(1)).endsWith(bindings.getString(R.string.sns_bound) + "|"));
        Start.shot(bindings, "sns_bindings");

        // unbound in the SNS's settings, the row reads so again
        rows.getChildAt(1).performClick();
        Start.waitForScreen(SnsSettingsActivity.class).findViewById(R.id.unbind_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.waitFor("the row unbound", () -> Start.top() == bindings
                && Start.texts(rows.getChildAt(1)).endsWith(bindings.getString(R.string.sns_unbound) + "|"));
        assertNull(sns.boundUid(me, "RE"));
    }

    /** A device's web view takes calls on the UI thread only. */
    @Implements(WebView.class)
    public static class UiThreadWebView extends ShadowWebView {
        @Implementation
        protected void loadUrl(String url) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("A WebView method was called on thread " + Thread.currentThread().getName());
            }
            super.loadUrl(url);
        }
    }

    // The OAuth screen loads the SNS's sign-in page, for Renren from the bindings and for Weibo
    // as the common library's binder opens it.
    @Test
    @Config(shadows = UiThreadWebView.class)
    public void theOAuthScreenLoadsTheSignInPage() {
        Store.Account me = Start.newUser("Me", "13800000001", "secret1");
        SnsBindSettingsActivity bindings = tapBindingRow(me, 1);
        SnsOAuthAndBindActivity renren = Start.waitForScreen(SnsOAuthAndBindActivity.class);
        Start.waitFor("the Renren page", () -> shadowOf(renren.webView).getLastLoadedUrl() != null);
        renren.finish();
        Start.waitFor("the bindings", () -> Start.top() == bindings);
        new SnsBinder().bindSns(bindings, "SINA_WEIBO");
        SnsOAuthAndBindActivity weibo = Start.waitForScreen(SnsOAuthAndBindActivity.class);
        Start.waitFor("the Weibo page", () -> shadowOf(weibo.webView).getLastLoadedUrl() != null);
    }

    // Weibo sign-in (offered with a SIM card of mainland China) signs in the user who bound the account.
    @Test
    public void theUserWhoBoundAWeiboAccountSignsInWithIt() throws Exception {
        routeSnsHostsToTheStandIn();
        Store.Account me = Start.newUser("Me", "13800000001", "secret1");
        me.settings.put("sns.SINA_WEIBO", Start.server().part(SnsPart.class).signIn("5500", "Me on Weibo").uid);
        me.settings.put("signed_in", "1"); // the user signed in before, when binding the account
        Start.simCard("+8613800000001");
        Start.launch();
        Start.waitForScreen(WelcomeRegisterOrLoginActivity.class).findViewById(R.id.login_view_sina).performClick();
        signInOnThePage(Start.waitForScreen(MlSinaAuthenticateActivity.class).findViewById(R.id.webview));
        Start.shot(Start.waitForScreen(IntroductionActivity.class), "sns_weibo_signed_in");
    }

    /** The user signs in on the SNS's page in the web view, which sends the code to the callback. */
    private static void signInOnThePage(WebView view) throws IOException {
        Start.waitFor("the sign-in page", () -> shadowOf(view).getLastLoadedUrl() != null);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, page.getHeaderField("Location"));
    }

    @Test
    public void aWeiboAccountIsBoundThroughItsBindingPage() throws Exception {
        Store.Account me = Start.newUser("Me", "13800000001", "secret1");
        SnsPart sns = Start.server().part(SnsPart.class);
        sns.signIn("5500", "Me on Weibo");
        tapBindingRow(me, 0);
        SnsBindActivity page = Start.waitForScreen(SnsBindActivity.class);
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.webview_container)).getChildAt(0);

        // the page that the screen opens (the passport, the binding page, Weibo's sign-in) binds the account
        Start.waitFor("the binding page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals(200, ((HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection()).getResponseCode());
        assertEquals("5500", sns.boundUid(me, "SINA_WEIBO"));
        page.onBackPressed();
        Start.waitForScreen(SnsBindSettingsActivity.class);
    }

    // The binding page takes Renren too, one of the types that it is documented for.
    @Test
    public void theBindingPageOpensForRenren() {
        Store.Account me = Start.newUser("Me", "13800000001", "secret1");
        SnsBindActivity.start(Start.logIn(me, "secret1"), "RE");
        SnsBindActivity page = Start.waitForScreen(SnsBindActivity.class);
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.webview_container)).getChildAt(0);
        Start.waitFor("the binding page", () -> shadowOf(web).getLastLoadedUrl() != null);
    }
}
