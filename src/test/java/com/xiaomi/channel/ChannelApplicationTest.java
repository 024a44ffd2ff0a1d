/*
 * Checks that creating the ChannelTestApplication registers it in AppGlobals and creates the
 * thread pool. It also checks that it starts XMPushService with the start action and the XMPP host
 * map as an extra.
 */
package com.xiaomi.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.network.HostGroup;
import com.xiaomi.channel.common.network.HostManager;
import com.xiaomi.push.service.PushServiceConstants;
import com.xiaomi.push.service.XMPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelTestApplication.class)
public class ChannelApplicationTest {

    // The main process sets up the shared state and starts the push service with the XMPP hosts
    // of the host settings.
    @Test
    public void startStartsThePushServiceWithTheXmppHosts() {
        ChannelApplication app = (ChannelApplication) RuntimeEnvironment.getApplication();
        assertSame(app, AppGlobals.getApplication());
        assertNotNull(ChannelApplication.getThreadPool());

        // Robolectric records started services, and the first one recorded must be the push
        // service.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(XMPushService.class.getName(), started.getComponent().getClassName());
        assertEquals(PushServiceConstants.ACTION_START, started.getAction());
        // Both sides are compared as HashMaps, so the map type that HostManager returns does not
        // matter. The hosts come from the preferences that ChannelTestApplication wrote for its
        // StandInServer.
        assertEquals(new HashMap<String, Integer>(HostManager.getHostMap(app, HostGroup.XMPP)),
                started.getSerializableExtra("msg_data_hots"));
    }
}
