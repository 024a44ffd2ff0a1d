package com.xiaomi.channel.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The API hosts come from HostManager's preferences and point at this machine: a port where
 * nothing listens, then a small HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class HostFallbackTest {
    private Context context;
    private LocalHttpServer server;
    private List<String> requests;
    private String deadHost;
    private String liveHost;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        deadHost = "127.0.0.1:" + closed.getLocalPort();
        closed.close();
        server = new LocalHttpServer("{\"S\":\"ok\"}");
        requests = server.requests;
        liveHost = server.host();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void getFallsBackToNextHostAndPenalizesTheFailedOne() throws IOException {
        LocalHttpServer.setApiHosts(context, deadHost, liveHost);

        String result = HttpRequestHelper.getWithHostFallback(Uri.parse(NetworkEndpoints.historyIdUrl),
                new ArrayList<NameValuePair>(), context);

        assertEquals("{\"S\":\"ok\"}", result);
        assertEquals(1, requests.size());
        assertTrue(requests.get(0), requests.get(0).startsWith("GET /v3/user/historyid"));
        Map<String, Integer> hosts = HostManager.getHostMap(context, HostGroup.API);
        assertEquals(Integer.valueOf(1), hosts.get(deadHost));
        assertEquals(Integer.valueOf(1), hosts.get(liveHost));
        // the dead host now ties with the live one; the next failure makes it last
        HostManager.penalizeHosts(hosts, Collections.singletonList(deadHost));
        assertEquals(liveHost, HostManager.selectLeastLoadedHost(hosts, null));

        // when every host fails, the last error reaches the caller
        LocalHttpServer.setApiHosts(context, deadHost, "127.0.0.1:1");
        try {
            HttpRequestHelper.getWithHostFallback(Uri.parse(NetworkEndpoints.historyIdUrl),
                    new ArrayList<NameValuePair>(), context);
            fail("expected the connection error");
        } catch (IOException expected) {
            // the connection to the last host was refused
        }
    }
}
