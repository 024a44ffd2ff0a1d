/*
 * Checks that the log-in screen still offers the phone's stored account when the first API host in
 * the saved host lists refuses connections. The test gives the simulated telephony service and the
 * user's settings the same device id. Before launching, it plants a freshly closed local port at
 * the head of both stored host lists. It then taps through the welcome screen to the log-in
 * screen, waits for the account suggestions, and finally reads the API host map to see the dead
 * host's value go from -1 to 0.
 */
package com.xiaomi.channel.common.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.AutoCompleteTextView;

import com.xiaomi.channel.ChannelTestApplication;
import com.xiaomi.channel.Start;
import com.xiaomi.channel.ui.LoginActivity;
import com.xiaomi.channel.ui.WelcomeRegisterOrLoginActivity;
import com.xiaomi.channel_mface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;

import standin.Store;

@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class)
public class HostFallbackTest {

    // Alice signed in on this phone before. A dead API host listed first is passed over: the log-in screen gets the phone's accounts from the next host
    // and offers hers; the dead host goes down the list.
    @Test
    public void theLogInScreenOffersThePhonesAccountPastADeadHost() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The device id set on the telephony shadow must equal the "device" setting stored for
        // Alice below, so the server can match this phone to her account.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        Store.Account alice = Start.newUser("Alice", "13800000001", "secret1");
        alice.settings.put("device", "860000000000001");
        // Binding port 0 takes any free local port, and closing it at once leaves an address
        // nothing listens on, so a connection to it is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        String dead = "127.0.0.1:" + closed.getLocalPort();
        closed.close();
        // listed first in the stored host lists, which the program reads as it starts
        for (String list : new String[] {"api_hosts", "api_hosts_wap"}) {
            // commit writes synchronously, so both entries are stored before Start.launch reads
            // the lists. The -1 written here is the value that the last assertion sees replaced by
            // 0.
            context.getSharedPreferences(list, Context.MODE_PRIVATE).edit().putInt(dead, -1).commit();
        }

        Start.launch();
        Start.waitForScreen(WelcomeRegisterOrLoginActivity.class).findViewById(R.id.login_btn).performClick();
        AutoCompleteTextView account = (AutoCompleteTextView) Start.waitForScreen(LoginActivity.class)
                .findViewById(R.id.my_account);
        // The suggestions arrive asynchronously, after the dead host has been tried and passed
        // over, so the test polls until exactly one is offered rather than reading the adapter at
        // once.
        Start.waitFor("the phone's account offered", () -> account.getAdapter().getCount() == 1);
        assertEquals(alice.id, account.getAdapter().getItem(0));
        assertEquals(Integer.valueOf(0), HostManager.getHostMap(context, HostGroup.API).get(dead));
        Start.closeAll();
    }
}
