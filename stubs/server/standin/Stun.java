/*
 * A daemon thread answers each datagram on the loopback socket; closing the socket in stop ends it
 * through the IOException.
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

/**
 * Stand-in for the STUN server that the call engine asks for its public address: it answers a
 * binding request (RFC 5389) with the address and port that it sees the request come from, as
 * MAPPED-ADDRESS and XOR-MAPPED-ADDRESS.
 */
public class Stun {
    static final int MAGIC_COOKIE = 0x2112A442;
    private final DatagramSocket socket;

    Stun(int port) throws IOException {
        socket = new DatagramSocket(port, InetAddress.getByName("127.0.0.1"));
        StandInServer.daemons("standin-stun").newThread(this::loop).start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    void stop() {
        socket.close();
    }

    private void loop() {
        byte[] buffer = new byte[1500];
        while (!socket.isClosed()) {
            try {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                ByteBuffer in = ByteBuffer.wrap(request.getData(), 0, request.getLength());
                // Unlike an RFC 5389 server, it does not check the request's magic cookie or its
                // attributes.
                if (request.getLength() < 20 || in.getShort(0) != 0x0001) {
                    continue;
                }
                byte[] transaction = new byte[16];
                System.arraycopy(request.getData(), 4, transaction, 0, 16);
                byte[] address = request.getAddress().getAddress();
                int port = request.getPort();
                ByteBuffer out = ByteBuffer.allocate(20 + 24);
                out.putShort((short) 0x0101).putShort((short) 24).put(transaction);
                out.putShort((short) 0x0001).putShort((short) 8).put((byte) 0).put((byte) 1)
                        .putShort((short) port).put(address);
                out.putShort((short) 0x0020).putShort((short) 8).put((byte) 0).put((byte) 1)
                        .putShort((short) (port ^ (MAGIC_COOKIE >>> 16)))
                        .putInt(ByteBuffer.wrap(address).getInt() ^ MAGIC_COOKIE);
                socket.send(new DatagramPacket(out.array(), out.position(), request.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }
}
