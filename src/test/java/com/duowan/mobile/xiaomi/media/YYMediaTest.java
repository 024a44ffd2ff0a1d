/*
 * Drives a real YYMedia bound to a Robolectric-built YYMediaService against a local UDP socket
 * that plays the relay. The engine is configured, prepared with UID and CHANNEL, given a server
 * list and told to connect. The test then reads the engine's UDP login, checks its type and uid,
 * and answers with a login response. The first test expects exactly one MEDIA_SERVER_CONNECTED
 * status. The second names the relay only after connect and waits for the engine's periodic
 * connector check to send the login. The main looper is idled after each step because binding and
 * engine messages are delivered through it.
 */
package com.duowan.mobile.xiaomi.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.duowan.mobile.xiaomi.media.channel.PacketReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// instrumented, so that the engine's native methods return defaults and its libraries need no loading
@Config(instrumentedPackages = { "com.duowan.mobile" })
public class YYMediaTest {
    private static final int UID = 1234567;
    private static final int CHANNEL = 7654;

    @Test
    public void engineLogsInToRelayAndReportsConnected() throws Exception {
        // a relay on this machine that answers the UDP login
        DatagramSocket relay = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        // Bounds each receive, so a login that never comes fails the test after 15 s instead of
        // hanging it.
        relay.setSoTimeout(15000);


        // as VoipDataModel.init and AudioCallUtils.setMediaListeners / configureCodec start it
        YYMedia media = startEngine();
        // Synchronized, so additions from the listener and the contains check in the wait loop
        // below cannot race if they run on different threads.
        final List<Integer> events = Collections.synchronizedList(new ArrayList<Integer>());
        media.setMediaReadyListener(new ValueListener() {
            public void onValue(int status) {
                events.add(status);
            }
        });
        assertTrue(media.setEncoderType(23, 8000, false));
        media.setBufferSize(3, 20);
        media.setJBMaxPrefetch(15);
        media.setConnectionNumber(1);
        // prepare registers UID and CHANNEL, and the login read below must carry that UID.
        media.prepare(UID, CHANNEL, CHANNEL, new byte[] { 1, 2, 3 }, 42, -1);
        media.networkOP(YYMedia.OP_RESET_SERVER_LIST, relayList(relay));
        media.connect();
        idleMain();

        DatagramPacket login = new DatagramPacket(new byte[2048], 2048);
        relay.receive(login);
        byte[] request = Arrays.copyOf(login.getData(), login.getLength());
        assertEquals(MediaProto.URI_LOGIN_UDP2, PacketReader.readType(request));
        // The uid sits as a little-endian int at byte offset 10 of the login request.
        assertEquals(UID, ByteBuffer.wrap(request).order(ByteOrder.LITTLE_ENDIAN).getInt(10));

        // An 18-byte little-endian reply made of length 18, URI_LOGIN_MEDIA_PROXY_RES, a short
        // 200, then uid and channel: 4+4+2+4+4 = 18.
        ByteBuffer answer = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN);
        answer.putInt(18).putInt(MediaProto.URI_LOGIN_MEDIA_PROXY_RES).putShort((short) 200).putInt(UID).putInt(CHANNEL);
        // Sent to the login's source address so that it reaches the engine's own socket.
        relay.send(new DatagramPacket(answer.array(), 18, login.getSocketAddress()));

        // Polls for up to 10 s, idling the main looper each round so the status callback queued
        // there can run.
        long deadline = System.currentTimeMillis() + 10000;
        while (!events.contains(YYMedia.MEDIA_SERVER_CONNECTED) && System.currentTimeMillis() < deadline) {
            idleMain();
            Thread.sleep(20);
        }
        // Exactly one event is allowed: a second connected report, or any other status, fails the
        // test.
        assertEquals(Arrays.asList(YYMedia.MEDIA_SERVER_CONNECTED), events);

        // disconnect and release are followed by idleMain so their messages run before the socket
        // closes.
        media.disconnect();
        media.release();
        idleMain();
        relay.close();
    }

    @Test
    public void engineLogsInToRelayListedAfterConnect() throws Exception {
        DatagramSocket relay = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        relay.setSoTimeout(15000);


        // as AudioCallUtils.configureCodec starts it while the relay session has no server yet,
        // and VoipDataModel hands the relay over when it arrives
        YYMedia media = startEngine();
        assertTrue(media.setEncoderType(23, 8000, false));
        media.setConnectionNumber(1);
        media.prepare(UID, CHANNEL, CHANNEL, new byte[] { 1, 2, 3 }, 42, -1);
        // With an empty list the engine has no server to log in to at connect time.
        media.networkOP(YYMedia.OP_RESET_SERVER_LIST, new ArrayList<IPInfo>());
        media.connect();
        idleMain();

        media.networkOP(YYMedia.OP_RESET_SERVER_LIST, relayList(relay));
        idleMain();

        // the engine checks its connectors once a second
        relay.setSoTimeout(200);
        DatagramPacket login = new DatagramPacket(new byte[2048], 2048);
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // idleFor moves the main looper's clock forward, so the engine's once-a-second check
            // runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            try {
                relay.receive(login);
                break;
            } catch (SocketTimeoutException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
            }
        }
        byte[] request = Arrays.copyOf(login.getData(), login.getLength());
        assertEquals(MediaProto.URI_LOGIN_UDP2, PacketReader.readType(request));

        media.disconnect();
        media.release();
        idleMain();
        relay.close();
    }

    /** The engine bound to its service, as VoipDataModel.init makes it. */
    private static YYMedia startEngine() {
        Application app = RuntimeEnvironment.getApplication();
        YYMediaService service = Robolectric.buildService(YYMediaService.class).create().get();
        // Robolectric binds no real service, so the binder from the built service's onBind is
        // registered for bindService to hand out.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, YYMediaService.class),
                service.onBind(new Intent(app, YYMediaService.class)));
        YYMedia media = new YYMedia(app);
        idleMain();
        // Binding completes only once the looper runs, which is why IsServiceOK is checked after
        // idleMain.
        assertTrue(media.IsServiceOK());
        return media;
    }

    /** The server list that names the relay: 127.0.0.1, first octet in the low byte. */
    private static ArrayList<IPInfo> relayList(DatagramSocket relay) {
        IPInfo server = new IPInfo();
        // In 0x0100007f the low byte is 0x7f = 127 and the higher bytes are 0, 0 and 1, which
        // reads as 127.0.0.1.
        server.setIP(0x0100007f);
        // The relay's one port is offered for both TCP and UDP.
        server.setTcpPorts(new ArrayList<Integer>(Arrays.asList(relay.getLocalPort())));
        server.setUdpPorts(new ArrayList<Integer>(Arrays.asList(relay.getLocalPort())));
        return new ArrayList<IPInfo>(Arrays.asList(server));
    }

    private static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
