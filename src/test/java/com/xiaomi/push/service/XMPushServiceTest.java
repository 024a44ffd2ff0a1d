package com.xiaomi.push.service;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.channel.common.CommonApplication;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XMPushServiceTest {

    // Starts the service as ChannelApplication.startPushService does and sees it open an XMPP
    // stream to the only host it was given.
    @Test
    public void startConnectsToGivenHost() throws Exception {
        // a connection that an earlier test's service left open would be kept
        XMPushService.connection = null;
        // the program's application makes the main handler that the push receiver's handlers take
        ReflectionHelpers.setStaticField(CommonApplication.class, "mainHandler", new Handler(Looper.getMainLooper()));
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(20000);
            HashMap<String, Integer> hosts = new HashMap<String, Integer>();
            hosts.put("127.0.0.1:" + server.getLocalPort(), 0);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), XMPushService.class);
            intent.setAction(PushServiceConstants.ACTION_START);
            intent.putExtra("msg_data_hots", hosts);

            ServiceController<XMPushService> controller =
                    Robolectric.buildService(XMPushService.class, intent).create().startCommand(0, 1);

            try (Socket client = server.accept()) {
                client.setSoTimeout(20000);
                InputStream in = client.getInputStream();
                StringBuilder opened = new StringBuilder();
                byte[] buf = new byte[512];
                while (opened.indexOf("<stream:stream") < 0) {
                    int n = in.read(buf);
                    if (n < 0) {
                        break;
                    }
                    opened.append(new String(buf, 0, n, StandardCharsets.UTF_8));
                }
                assertTrue(opened.toString(), opened.indexOf("<stream:stream") >= 0);
                assertTrue(opened.toString(), opened.indexOf("to=\"127.0.0.1\"") >= 0);
            }
            controller.destroy();
        }
    }
}
