/*
 * Wraps a DatagramSocket fixed to one server by connect, so send and receive need no address. Each
 * datagram is one packet; received ones are copied out of a shared 8192-byte buffer. Byte counters
 * add an estimated 28 header bytes per datagram, and read timeouts become EOFException, which the
 * reader loop treats as harmless.
 */
package com.duowan.mobile.xiaomi.media.channel;

import com.duowan.mobile.util.YYLogger;
import com.duowan.mobile.xiaomi.utils.MediaLog;

import java.io.EOFException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

public class UdpSocket
{
    /**
     * DatagramSocket.receive truncates longer incoming datagrams to this size.
     */
    private static final int MAX_PACKET_SIZE = 0x2000;// 8192
    private static final int UDP_HEADER_LENGTH = 8;
    private static final int IP_HEADER_LENGTH = 20;
    /**
     * Three seconds; DataChannel copies it into udpTimeout, and no socket call here uses it.
     */
    public static long CONNECT_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(3);
    private static int READ_TIMEOUT = (int) TimeUnit.SECONDS.toMillis(9);

    private DatagramSocket socket = null;
    private final byte[] receiveBuffer = new byte[MAX_PACKET_SIZE];

    private long timeoutMillis = UdpSocket.CONNECT_TIMEOUT;
    public int receivedBytes = 0;
    public int sentBytes = 0;

    private void connectViaProxy(InetSocketAddress server, InetSocketAddress proxy) throws IOException
    {
        // Always throws, so connect with a non-null proxy returns false.
        throw new IOException("Http Tunnel not supported by udp");
    }

    public long getTimeoutMillis()
    {
        return timeoutMillis;
    }

    public boolean connect(InetSocketAddress server, InetSocketAddress proxy)
    {
        boolean result;
        MediaLog.logInfo(this, "Connecting to " + server.toString());
        try
        {
            // Connecting a datagram socket only fixes the peer address; no packet is exchanged, so
            // success does not show the server is reachable.
            socket = new DatagramSocket();
            if (proxy != null)
            {
                connectViaProxy(server, proxy);
            }
            else
                socket.connect(server);
            // Receive timeout; receive reports its expiry as EOFException.
            socket.setSoTimeout(READ_TIMEOUT);
            MediaLog.logInfo(this, "Connect to " + server.toString() + " Succeed");
            result = true;
        }
        catch (IOException ie)
        {
        	YYLogger.error("yy-media","YYUdpSocket->connect fail:",ie);
            result = false;
        }
        return result;
    }

    public boolean send(byte[] outData)
    {
        boolean result = false;
        assert (socket != null);
        assert (socket.isConnected());
        try
        {
            // The whole array is sent as one datagram; an IOException is logged and any other
            // exception ignored, both giving false.
            DatagramPacket outPacket = new DatagramPacket(outData, outData.length);
            socket.send(outPacket);
            sentBytes += outPacket.getLength() + UDP_HEADER_LENGTH + IP_HEADER_LENGTH;
            result = true;
        }
        catch (IOException ie)
        {
            MediaLog.logWarning(this, ie);
        }
        catch (Exception e)
        {
        }
        return result;
    }

    public boolean isAvailable()
    {
        // Always returns true, so udpConnectAndCheck depends only on connect.
        return true;
    }

    public synchronized void close()
    {
        if (socket != null)
        {
            socket.close();
        }
        else
        {
            MediaLog.logDebug(this, "UDP socket already closed");
        }

    }

    public byte[] receive() throws IOException
    {
        byte[] pack;
        assert (socket != null);
        assert (socket.isConnected());
        try
        {
            // receiveBuffer is reused by every call, so the payload is copied into a new array of
            // exactly the received length.
            DatagramPacket packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);
            socket.receive(packet);
            if (packet.getLength() < 0)
            {
                throw new EOFException();
            }
            pack = new byte[packet.getLength()];
            System.arraycopy(packet.getData(), 0, pack, 0, packet.getLength());
            receivedBytes += pack.length + UDP_HEADER_LENGTH + IP_HEADER_LENGTH;
        }
        catch (SocketTimeoutException e)
        {
            // A timeout becomes EOFException so UdpReadingThread waits again instead of closing.
            throw new EOFException();
        }
        catch (SocketException e)
        {
            // Timeouts reported as a SocketException with "timed out" in the message get the same
            // EOFException treatment; other socket errors are logged and rethrown.
            if (e.getMessage().contains("timed out"))
                throw new EOFException(e.getMessage());
            MediaLog.logWarning(this, e);
            throw e;
        }
        catch (IOException e)
        {
            MediaLog.logWarning(this, e);
            throw e;
        }

        return pack;
    }

}
