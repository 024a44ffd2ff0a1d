/*
 * Owns one TCP and one UDP link to a media server and hands their packets to a ChannelListener. A
 * caller first runs connectTcp and/or connectUdp, then startTcpReader/startUdpReader. Those start
 * threads that loop while the volatile tcpRunning/udpRunning flags stay true, pushing each packet
 * back through deliverTcp/deliverUdp. Writes go straight to the sockets from the caller's thread,
 * and byte and packet counters are read either as totals or as deltas since the previous delta
 * call. Closing stops the reader, joins it unless the closer is that reader, and nulls the socket,
 * which is what the is*Closed checks test.
 */
package com.duowan.mobile.xiaomi.media.channel;

import com.duowan.mobile.xiaomi.media.IPInfo;
import com.duowan.mobile.xiaomi.utils.MediaLog;
import com.duowan.mobile.xiaomi.utils.Utils;

import java.io.IOException;
import java.net.InetSocketAddress;

public class DataChannel
{
	/**
	 * Counter values as of the last matching get*Delta call; each delta is the current counter
	 * minus its mark, and the mark then moves up to the counter.
	 */
	private int tcpRxMark;
	private int tcpTxMark;
	private int udpRxMark;
	private int udpTxMark;
	private int udpRecvMark;
	private TcpSocket tcp;
	private TcpReadingThread tcpReader;
	private UdpSocket udp;
	private UdpReadingThread udpReader;
	private final ChannelListener listener;
	private long tcpTimeout;
	private long udpTimeout;
    /**
     * Loop conditions for the reader threads, volatile because stopReading clears them from
     * another thread; a reader that exits with its flag still true treats the exit as an error and
     * closes with notification.
     */
    volatile boolean udpRunning;
	volatile boolean tcpRunning;
    /**
     * Packet counts: sends count only successful UDP sends, receives count packets already passed
     * to the listener.
     */
    private int udpSendCount;
    private int udpRecvCount;
    /**
     * Opaque value swapped by exchangeMode; nothing else in this class reads it.
     */
    private int mode;
    
    public DataChannel(ChannelListener listener)
    {
    	this.tcp = null;
    	this.tcpReader = null;
    	this.udp = null;
    	this.udpReader = null;
    	// Defaults until a connect succeeds; only connectTcp replaces tcpTimeout, with the
    	// socket's own value.
    	this.tcpTimeout = TcpSocket.IDLE_TIMEOUT;
    	this.udpTimeout = UdpSocket.CONNECT_TIMEOUT;
    	this.udpRunning = false;
    	this.tcpRunning = false;
    	this.udpSendCount = 0;
    	this.udpRecvCount = 0;
    	this.mode = 0;
        // The assert only runs with assertions enabled; otherwise a null listener fails later, at
        // the first deliver or notify call.
        assert listener != null;
        this.listener = listener;
    }

    static boolean tcpConnectAndExchange(TcpSocket tcp, InetSocketAddress server, InetSocketAddress proxy)
    {
        // Short-circuit: the key exchange runs only over an established socket, and a false from
        // either step means failure.
        boolean success = tcp.connect(server, proxy) && tcp.exchangeKey();
        if (success)
            return true;
        return false;
    }

    static boolean udpConnectAndCheck(UdpSocket udp, InetSocketAddress server) {
        boolean success = false;
        try {
            // Exceptions from connect or isAvailable are swallowed and reported as false.
            success = udp.connect(server, null) && udp.isAvailable();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    public int exchangeMode(int newMode) {
        // Returns the previous mode while installing the new one, so the caller can put it back
        // later.
        int ret = mode;
        mode = newMode;
        return ret;
    }

    public long getTcpTimeout()
    {
        return this.tcpTimeout;
    }
    
    public ConnectResult connectUdp(IPInfo cip)
    {
    	// this.udp is set before connecting and stays set on failure, so isUdpClosed reports false
    	// after any attempt.
    	this.udp = new UdpSocket();
        Integer udpPort = cip.getUdpPort();
        InetSocketAddress server = new InetSocketAddress(Utils.intToIpString(cip.getIP()), udpPort);
        ConnectResult res = null;
        MediaLog.logDebug(this, "YYMediaDataChannel try UDP connecting to IP: " + server.toString());
        if (udpConnectAndCheck(udp, server))
        {
            MediaLog.logDebug(this, "YYMediaDataChannel UDP connected to IP: " + server.toString());
            // Raises the UDP loop flag so a reader started afterwards keeps running.
            udpRunning = true;
            res = new ConnectResult(this, true, cip.getIP(), udpPort);
        } else {
        	MediaLog.logDebug(this, "YYMediaDataChannel UDP FAILED connected to IP: " + server.toString());
            // A failed UDP attempt reports address 0:0, while a failed TCP attempt keeps the
            // address it tried.
            res = new ConnectResult(this, false, 0, 0);
        }
        return res;
    }
    
    public ConnectResult connectTcp(IPInfo cip, InetSocketAddress proxy)
    {
    	ConnectResult res = null;
        MediaLog.logInfo(this, "openTcp with address:"+  Utils.intToIpString(cip.getIP() ));
        // Both running flags are raised before connecting, so readers started later will loop; tcp
        // is nulled so isTcpClosed holds until the new socket succeeds.
        this.tcpRunning = true;
        this.udpRunning = true;
        this.tcp = null;
        Integer tcpPort = cip.getTcpPort();
        // connect TCP
        InetSocketAddress server = new InetSocketAddress(Utils.intToIpString(cip.getIP()), tcpPort);
        TcpSocket tcp = new TcpSocket();
        MediaLog.logDebug(this, "YYMediaDataChannel try TCP connecting to IP: " + server.toString());
        // Tries a direct connection first; only if that fails and a proxy is given is the same
        // TcpSocket tried through the HTTP tunnel.
        if ((tcpConnectAndExchange(tcp, server, null)) || ((proxy != null) && tcpConnectAndExchange(tcp, server, proxy)))
        {
        	// Only a socket that both connected and exchanged keys is kept.
        	this.tcp = tcp;
        	this.tcpTimeout = tcp.getTimeoutMillis();
            MediaLog.logDebug(this, "YYMediaDataChannel connected to IP: " + server.toString());
            res = new ConnectResult(this, true, cip.getIP(), tcpPort);
        } else {
        	// The socket that was not kept is closed; when it never connected, close only logs.
        	tcp.close();
            MediaLog.logDebug(this, "Connect to server " +  Utils.intToIpString(cip.getIP()) + " FAILED");
            res = new ConnectResult(this, false, cip.getIP(), tcpPort);
        }
        return res;
    }
    
    void deliverTcp(int type, byte[] bs)
    {
        this.listener.onTcpData(type, bs);
    }
    
    public boolean writeTcp(byte[] bs)
    {
        boolean ret = false;
        // Frames shorter than 8 bytes are rejected silently; the packet type is read only for log
        // messages.
        if (bs.length < 8) {
            return false;
        } else {
            int ptype = PacketReader.readType(bs);
            if (tcp == null) {
                MediaLog.logDebugWithSource(this, "write YY proto " + ptype + ", but channel is closed");
            } else {
                ret = tcp.write(bs);
                if (!ret)
                    MediaLog.logDebugWithSource(this, "write YY proto " + ptype + " failed");
            }
        }
        return ret;
    }

    public long getUdpTimeout()
    {
        return this.udpTimeout;
    }
    
    void deliverUdp(int type, byte[] bs)
    {
        // Runs on the UDP reader thread; the received-packet count rises only after the listener
        // returns.
        this.listener.onUdpData(type, bs);
        udpRecvCount += 1;
    }
    
    public boolean writeUdp(byte[] bs)
    {
        boolean ret = false;
        // Unlike writeTcp, a short UDP frame is logged; both return false.
        if (bs.length < 8)
            MediaLog.logDebugWithSource(this, "write invalid YY proto on UDP");
        else {
            int ptype = PacketReader.readType(bs);
            if (this.udp == null)
            {
                MediaLog.logDebugWithSource(this, "write YY proto " + ptype + ", but channel is closed");
            } else {
                ret = this.udp.send(bs);
                if (!ret)
                    MediaLog.logDebugWithSource(this, "write YY proto " + ptype + " fail");
                else {
                	// Counts datagrams accepted by the local socket, not ones confirmed by the
                	// server.
                	udpSendCount += 1;
                }
            }
        }
        return ret;
    }
    
    public int getTcpReceived()
    {
        // Totals include an estimated 40 header bytes per socket call and start again from zero
        // with each new TcpSocket.
        return this.tcp != null ? this.tcp.receivedBytes : 0;
    }
    
    public int getTcpReceivedDelta()
    {
        // Example: with receivedBytes 500 and tcpRxMark 320 this returns 180 and moves the mark to
        // 500, so the next call counts only later traffic; while closed it returns 0 and leaves
        // the mark alone.
        if (this.tcp != null)
        {
            int temp = this.tcp.receivedBytes - this.tcpRxMark;
            this.tcpRxMark = this.tcp.receivedBytes;
            return temp;
        }
        else
        {
            return 0;
        }
    }

    public int getTcpSent()
    {
    	return this.tcp != null ? this.tcp.sentBytes : 0;
    }
    
    public int getTcpSentDelta()
    {
        // Same mark scheme as getTcpReceivedDelta, for sent TCP bytes.
        if (this.tcp != null)
        {
            int temp = this.tcp.sentBytes - this.tcpTxMark;
            this.tcpTxMark = this.tcp.sentBytes;
            return temp;
        }
        else
        {
            return 0;
        }
    }

    public int getUdpReceived()
    {
        return this.udp != null ? this.udp.receivedBytes : 0;
    }
    
    public int getUdpReceivedDelta()
    {
        // Same mark scheme, for received UDP bytes.
        if (this.udp != null)
        {
            int temp = this.udp.receivedBytes - this.udpRxMark;
            this.udpRxMark = this.udp.receivedBytes;
            return temp;
        }
        else
        {
            return 0;
        }
    }

    public int getUdpSent()
    {
    	return this.udp != null ? this.udp.sentBytes : 0;
    }
    
    public int getUdpSentDelta()
    {
        // Same mark scheme, for sent UDP bytes.
        if (this.udp != null)
        {
            int temp = this.udp.sentBytes - this.udpTxMark;
            this.udpTxMark = this.udp.sentBytes;
            return temp;
        }
        else
        {
            return 0;
        }
    }
    
    void closeUdpAndNotify()
    {
        // Called from the UDP reader after a read error; closeUdp skips the join because it runs
        // on that reader.
        closeUdp();
        this.listener.onUdpClosed();
    }
    
    public boolean isTcpClosed()
    {
    	return this.tcp == null;
    }
    
    public boolean isUdpClosed()
    {
        return this.udp == null;
    }
    
    public void closeTcp()
    {
        MediaLog.logInfo(this, "YYMediaDataChannel Close tcp");
        // A thread cannot join itself, so when closeTcp runs on the reader (via closeTcpAndNotify)
        // the stop and join are skipped and the thread ends by returning from run. Otherwise
        // stopReading clears tcpRunning and closes the socket so a blocked read fails and the loop
        // exits before join returns.
        if ((this.tcpReader != null) && (this.tcpReader.getId() != Thread.currentThread().getId()))
        {
            this.tcpReader.stopReading();
            try
            {
                this.tcpReader.join();
            }
            catch (InterruptedException e) {}
        }
        // Nulling tcp is what isTcpClosed, writeTcp and readTcp check; TcpSocket.close swallows
        // its own IOExceptions, so closing again after stopReading is harmless.
        this.tcpReader = null;
        if (this.tcp != null) this.tcp.close();
        this.tcp = null;
    }
    
    public void closeUdp() {
        // Same stop, join and null sequence as closeTcp, without logging.
        if ((this.udpReader != null) && (this.udpReader.getId() != Thread.currentThread().getId()))
        {
            this.udpReader.stopReading();
            try
            {
                this.udpReader.join();
            }
            catch (InterruptedException e) {}
        }
        this.udpReader = null;
        if (this.udp != null) this.udp.close();
        this.udp = null;
    }
    
    public byte[] readTcp() throws IOException {
        // Blocking read of one whole frame from the caller's thread; it shares the socket's buffer
        // with the TCP reader if one is running.
        if (tcp == null) {
            MediaLog.logDebug(this, "read TCP, but channel is closed");
            throw new IOException("read TCP, but channel is closed");
        }
    	return this.tcp.read();
    }

    /**
     * getUdpSentPackets and getUdpSentPacketCount return the same total; there is no sent-packet
     * delta.
     */
    public int getUdpSentPackets() {
    	return udpSendCount;
    }

    public int getUdpSentPacketCount() {
    	return this.udpSendCount;
    }

    public int getUdpReceivedPacketsDelta() {
        // Same mark scheme as the byte deltas; it keeps working after UDP closes because the
        // counter lives in this class.
        int temp = udpRecvCount - udpRecvMark;
        udpRecvMark = udpRecvCount;
        return temp;
    }

    public int getUdpReceivedPackets() {
    	return udpRecvCount;
    }

    public byte[] readUdp() throws IOException {
    	if (this.udp == null)
    		throw new IOException("Udp socket already closed");
        // Receive timeouts surface here as EOFException.
        return this.udp.receive();
    }

    void closeTcpAndNotify()
    {
        // Invoked by the TCP reader after a failed read while tcpRunning is still true; the
        // listener hears of it only after the socket is closed and nulled.
        closeTcp();
        this.listener.onTcpClosed();
    }
    
    public void startTcpReader()
    {
        // Must follow a successful connectTcp, which also raised tcpRunning; with the flag false
        // the new thread would exit at once.
        assert this.tcp != null;
        assert this.tcpReader == null;
        this.tcpReader = new TcpReadingThread(this, this.tcp);
        this.tcpReader.start();
    }
    
    public void startUdpReader()
    {
    	// Needs udpRunning true, which connectUdp or connectTcp sets, or the new thread exits
    	// immediately.
    	assert this.udp != null;
        assert this.udpReader == null;
        this.udpReader = new UdpReadingThread(this, this.udp);
        this.udpReader.start();
    }
}
