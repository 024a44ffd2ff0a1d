/*
 * Contract for a UDP or TCP packet channel: opening and closing, raw reads and writes of
 * ByteBuffers, queued sending of TransportPackets, and many counters read for statistics.
 * PrimaryManager builds one per candidate and uses only connect, close and getRemoteAddress.
 */
package com.duowan.mobile.transport;

import com.duowan.mobile.net.TransportPacket;
import com.duowan.mobile.pool.BufferPool;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public interface PacketNetChannel {
	/**
	 * The header sizes are added to payload lengths so that byte statistics approximate
	 * on-the-wire size. For example, a 100-byte UDP payload counts as 128 bytes.
	 */
	public static final int IP_HEADER_SIZE = 20;//bytes
	public static final int UDP_HEADER_SIZE = 8;//bytes
	/**
	 * Example: a 100-byte TCP payload counts as 100 + 20 + 20 = 140 bytes.
	 */
	public static final int TCP_HEADER_SIZE = 20;//bytes
	
	/**
	 * Sized for one datagram read; a longer datagram is truncated to this length by
	 * DatagramChannel.read.
	 */
	public static final int BUFFER_SIZE = 1076;//bytes
	
	public InetSocketAddress getRemoteAddress();
	public BufferPool getBufferPool();
	
	public boolean enqueue(TransportPacket packet);
	/**
	 * PrimaryManager treats false as a failed candidate and closes the channel before trying the
	 * next one.
	 */
	public boolean connect();
	/**
	 * Also called on channels that never connected, after connect returned false.
	 */
	public void close();
	public ByteBuffer read();
	public boolean write(ByteBuffer packet);
	
	//for reliability
	public void setPacketLimit(int count);
	public int getPendingCount();
	
	public int getBufferCount();

	public int getDelay();

	public int getRoundTrip();
	public int getLossCount();
	public int getAckCount();
	public int getResendCount();

	public long getCreateTime();
	public long getLastRecvTime();
	public long getLastActiveTime();
	
	public int getReadCount();
	public int getWriteCount();
	public long getReceivedBytes();
	public long getSentBytes();
	
	public int getSendWindow();
	public int getJitter();
	public int getRecvQueueSize();
	public int getSendQueueSize();
	public int getErrorCount();
	public int getDropCount();
	public void setNoDelay(boolean noDelay);

	public void setKeepAlive(boolean keepAlive);
	public void setReuseAddress(boolean reuseAddress);
	public int getFrameCount();
	
	public boolean isOpen();
	public boolean isConnected();
	public void setBlocking(boolean blocking);
	public int getMaxSize();
	public int getSeqNumber();
	public int getTimeoutCount();
	public int getRetryCount();
	public boolean isReady();

	/**
	 * Mean ping round trip in ms, or -1 before any sample.
	 */
	public int getRtt();

	public void setBitrate(int bps);
	public int getBitrate();
}
