package com.xiaomi.channel.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
    private ServerSocket server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private String deadHost;
    private String liveHost;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        deadHost = "127.0.0.1:" + closed.getLocalPort();
        closed.close();
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        liveHost = "127.0.0.1:" + server.getLocalPort();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    @After
    public void tearDown() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                String requestLine = reader.readLine();
                int contentLength = 0;
                String line;
                while ((line = reader.readLine()) != null && line.length() > 0) {
                    if (line.toLowerCase().startsWith("content-length:")) {
                        contentLength = Integer.parseInt(line.substring(15).trim());
                    }
                }
                char[] body = new char[contentLength];
                int read = 0;
                while (read < contentLength) {
                    int n = reader.read(body, read, contentLength - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                requests.add(requestLine + "\n" + new String(body, 0, read));
                byte[] answer = "{\"S\":\"ok\"}".getBytes("UTF-8");
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: "
                        + answer.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                out.write(answer);
                out.flush();
                socket.close();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void setApiHosts(String first, String second) {
        for (String name : new String[] {"api_hosts", "api_hosts_wap"}) {
            SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.putInt(first, 0);
            editor.putInt(second, 1);
            editor.commit();
        }
        HostManager.loadHostsFromPrefs(context);
    }

    @Test
    public void getFallsBackToNextHostAndPenalizesTheFailedOne() throws IOException {
        setApiHosts(deadHost, liveHost);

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
        setApiHosts(deadHost, "127.0.0.1:1");
        try {
            HttpRequestHelper.getWithHostFallback(Uri.parse(NetworkEndpoints.historyIdUrl),
                    new ArrayList<NameValuePair>(), context);
            fail("expected the connection error");
        } catch (IOException expected) {
            // the connection to the last host was refused
        }
    }
}
