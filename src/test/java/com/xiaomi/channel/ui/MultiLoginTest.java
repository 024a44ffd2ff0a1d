/*
 * Logs a user in, then opens a raw XMPP socket to the test server and sends a stream header and a
 * bind request with the same account's token and kick='true', as a second device would. It waits
 * until the program marks itself logged off, then checks that the conversations page shows its
 * notification area with the multi-login text. The @After hook closes every screen so the next
 * test starts with none open.
 */
package com.xiaomi.channel.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel_mface.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ChannelTestApplication.class)
public class MultiLoginTest {
    @After
    public void closeScreens() {
        Start.closeAll();
    }

    // Alice signs in on her other phone, which binds the same channel with kick as the program
    // does: this phone is logged off and its conversations tab says why.
    @Test
    public void signInOnAnotherDeviceLogsThisOneOff() throws Exception {
        Store.Account alice = Start.newUser("Alice", "13800000001", "secret1");
        XMTabActivity tabs = Start.logIn(alice, "secret1");
        // The first tab's page is the current activity of the tab screen's LocalActivityManager,
        // read before the logoff so it can be checked afterwards.
        ConversationListActivity page = (ConversationListActivity) tabs.getLocalActivityManager().getCurrentActivity();

        try (Socket otherPhone = new Socket("127.0.0.1", Start.server().xmpp.port())) {
            Writer out = new OutputStreamWriter(otherPhone.getOutputStream(), "UTF-8");
            // The stream is opened and never closed in the stanza; the bind names channel 1,
            // resource /pad, the account's token and kick='true'.
            out.write("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' to='"
                    + Store.DOMAIN + "' version='1.0'><iq id='bind1' type='set' from='" + alice.jid()
                    + "/pad'><bind xmlns='xm' chid='1' token='" + alice.token + "' method='XIAOMI-PASS' kick='true'/></iq>");
            out.flush();
            // The wait sits inside the try, so the second connection stays open until the logoff
            // is seen; the socket is closed only after that.
            Start.waitFor("this phone logged off", () -> MLPreferenceUtils.isLoggedOff(tabs));
        }
        // The checks run after the socket is closed; they read the page captured before the bind.
        assertEquals(View.VISIBLE, page.findViewById(R.id.notification_area).getVisibility());
        assertEquals(tabs.getString(R.string.notify_multi_login),
                ((TextView) page.findViewById(R.id.conv_notif_content)).getText().toString());
        Start.shot(tabs, "multi_login");
    }
}
