/*
 * Gives the program a public IPv4 address in tests by sending one STUN binding request over UDP to
 * the test application's local STUN port and reading the reply. The request is a bare 20-byte
 * header with a random transaction id, and the reply's attributes are walked until
 * XOR-MAPPED-ADDRESS is found. A missing server, a 2-second timeout or any other I/O failure
 * yields an empty string.
 */
package com.xiaomi.channel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.security.SecureRandom;

/**
 * Stand-in for the native STUN client (libMLsc): a binding request (RFC 5389) to the stand-in's
 * STUN server, whose address the test application's stand-in gives in place of the built-in host;
 * the public address is read from the answer's XOR-MAPPED-ADDRESS. No answer, or no stand-in,
 * gives "", as the native client does when it fails.
 */
@Implements(StunClient.class)
public class ShadowStunClient {
    /**
     * The fixed STUN magic cookie: it fills bytes 4 to 7 of the request header and is XORed back
     * out of the mapped address.
     */
    private static final int MAGIC_COOKIE = 0x2112A442;

    @Implementation
    protected String getLocalPublicIp(String stunServer) {
        DatagramSocket socket = null;
        if (ChannelTestApplication.server() == null) {
            return "";
        }
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(2000);
            byte[] transaction = new byte[12];
            new SecureRandom().nextBytes(transaction);
            ByteBuffer request = ByteBuffer.allocate(20);
            // Type 0x0001 is a binding request, and the zero length means the request carries no
            // attributes after the header.
            request.putShort((short) 0x0001).putShort((short) 0).putInt(MAGIC_COOKIE).put(transaction);
            socket.send(new DatagramPacket(request.array(), 20, InetAddress.getByName("127.0.0.1"),
                    ChannelTestApplication.server().stun.port()));
            byte[] buffer = new byte[512];
            DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
            socket.receive(answer);
            ByteBuffer in = ByteBuffer.wrap(buffer, 0, answer.getLength());
            // Attributes begin after the 20-byte header, and each has a 4-byte type-and-length
            // header plus a value padded to a multiple of 4. So a length of 5 moves on by 4 + 8 =
            // 12 bytes, and a length of 12 by 16.
            for (int at = 20; at + 4 <= answer.getLength(); at += 4 + ((in.getShort(at + 2) + 3) & ~3)) {
                if (in.getShort(at) == 0x0020) {
                    // The address lies 8 bytes into the attribute, past its header, a reserved
                    // byte, the family and the port. For example, 0x5E12A443 ^ 0x2112A442 =
                    // 0x7F000001, which prints as 127.0.0.1.
                    int address = in.getInt(at + 8) ^ MAGIC_COOKIE;
                    return ((address >>> 24) & 0xff) + "." + ((address >>> 16) & 0xff) + "."
                            + ((address >>> 8) & 0xff) + "." + (address & 0xff);
                }
            }
        } catch (IOException e) {
            // no answer: no public address
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return "";
    }
}
