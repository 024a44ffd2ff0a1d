/*
 * Wraps a connected DatagramChannel in which each datagram is one whole message, with no framing
 * and no encryption. connect() opens and connects the channel in blocking mode so read() can serve
 * synchronous exchanges; after setBlocking(false) the audio sender drives onReadable, which passes
 * each datagram to handleReceived or the parser. The closed flag, set by close(), makes
 * checkCheckBalance skip break reports, so errors during shutdown, including the leave message
 * sent while closing, do not report a dropped connection. Counters add UDP and IP header sizes per
 * datagram.
 */
package com.duowan.mobile.transport;

import com.duowan.mobile.player.ConnectionHub;
import com.duowan.mobile.util.YYLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;
import java.util.concurrent.TimeUnit;

public class UdpConnection extends ChannelBase {
	private static final int MAX_RETRIES = 3;
	/**
	 * Returned by getMaxRttInterval and getCheckTimeout respectively, both 3 seconds.
	 */
	private static long idleTimeoutMs = TimeUnit.SECONDS.toMillis(3L);
	private static long retryIntervalMs = TimeUnit.SECONDS.toMillis(3L);
	/**
	 * Applied to the socket in connect(); public and static, so changing it affects every later
	 * connection.
	 */
	public static int soTimeout = (int) TimeUnit.SECONDS.toMillis(9L);

	private InetSocketAddress remoteAddress;
	private DatagramChannel channel;
	private boolean closed;
	private boolean blocking = true;

	private long bytesReceived;
	private long bytesSent;
	private int readCount;
	private int writeCount;
	/**
	 * One datagram is read into these 1076 bytes; a longer datagram loses its excess bytes, as
	 * DatagramChannel.read drops them.
	 */
	ByteBuffer readBuffer = ByteBuffer.allocateDirect(1076);

	public UdpConnection(InetSocketAddress remoteAddr) {
		this.remoteAddress = remoteAddr;
	}

	/**
	 * Reports a connection break unless close() has already run.
	 */
	private void checkCheckBalance() {
		if (!(this.closed))
			ConnectionHub.getConnCallback().onConnBreak(this);
	}

	@Override
	protected long getMaxRttInterval() {
		return this.idleTimeoutMs;
	}

	@Override
	protected long getCheckTimeout() {
		return this.retryIntervalMs;
	}

	@Override
	protected int getPingLossLimit() {
		return 3;
	}

	@Override
	public SelectableChannel getSelectableChannel() {
		return getChannel();
	}

	@Override
	public void onReadable() {
		if (null == this.channel) {
			YYLogger.error("yy-network", "trying to read null channel " + this.remoteAddress);
			return;
		}

		try {
			this.readBuffer.clear();
			int readLen = this.channel.read(this.readBuffer);
			// A negative length, or an IOException below, reports a break only while the
			// connection is not closed.
			if (readLen < 0) {
				YYLogger.error("yy-network", "readLen : " + readLen + ", genally it mean server has closed the connection" + this.remoteAddress);
				checkCheckBalance();
				return;
			}

			if (0 == readLen) {
				YYLogger.error("yy-network", "UDP read 0 byte : " + this.remoteAddress);
				return;
			}
			this.readBuffer.flip(); // flip first
			YYLogger.verbose("yy-network", "UDP read " + readLen);

			this.bytesReceived += readLen + UDP_HEADER_SIZE + IP_HEADER_SIZE;
			this.readCount += 1;
			if (!(handleReceived(this.readBuffer)))
				ConnectionHub.getParserHolder().dispatch(this.readBuffer, true);
		} catch (IOException e) {
			YYLogger.error("yy-network", "onRead exception, " + this.remoteAddress, e);
			if (!(this.closed))
				checkCheckBalance();
		}
	}

	public DatagramChannel getChannel() {
		return this.channel;
	}

	@Override
	public synchronized void setBlocking(boolean blocking) {
		try {
			this.blocking = blocking;
			if (blocking) {
				ConnectionHub.getAudioSender().removeRunnable(this);
			}

			this.channel.configureBlocking(blocking);
			if (!(blocking)) {
				YYLogger.info("yy-connect", "UDP enter non-blocking " + this.remoteAddress);
				ConnectionHub.getAudioSender().setEvent(this, 1);
			} else {
				YYLogger.info("yy-connect", "UDP enter blocking " + this.remoteAddress);
			}
		} catch (IOException e) {
			YYLogger.error("yy-connect", "setBlockingMode exception, addr=" + this.remoteAddress, e);
		}
	}

	@Override
	public boolean isOpen() {
		return false;
	}

	@Override
	public boolean write(ByteBuffer data) {
		return (doWrite(data) > 0);
	}

	@Override
	public InetSocketAddress getRemoteAddress() {
		return this.remoteAddress;
	}

	@Override
	protected int doWrite(ByteBuffer data) {
		int writeLen = -1;

		if (null == data) {
			writeLen = -2;
			return writeLen;
		}

		if (null == this.channel) {
			YYLogger.error("yy-network", "trying to write null channel " + this.remoteAddress);
			return writeLen;
		}

		try {
			writeLen = this.channel.write(data);
			this.writeCount += 1;
			YYLogger.verbose("yy-network", "UDP write " + writeLen);
			this.bytesSent += writeLen + UDP_HEADER_SIZE + IP_HEADER_SIZE;
		} catch (IOException e) {
			YYLogger.error("yy-network", "doSend exception, " + this.remoteAddress, e);
			checkCheckBalance();
			writeLen = 0;
		}

		return writeLen;
	}

	@Override
	public boolean connect() {
		boolean bConnectSucc = true;
		YYLogger.debug("yy-connect", "UDP Connecting to " + this.remoteAddress.toString());
		try {
			// 重置统计计数
			resetCounters();

			this.channel = DatagramChannel.open();
			this.channel.configureBlocking(true);
			this.channel.socket().setSoTimeout(soTimeout);
			this.channel.connect(this.remoteAddress);
		} catch (IOException e) {
			YYLogger.error("yy-connect", "prepare exception", e);
			bConnectSucc = false;
		}

		return bConnectSucc;
	}

	@Override
	public ByteBuffer read() {
		ByteBuffer data = null;
		if (null == this.channel) {
			YYLogger.error("yy-connect", "trying to read null channel " + this.remoteAddress);
			return data;
		}
		if (!(isConnected())) {
			return data;
		}
		try {
			this.readBuffer.clear();
			int readLen = this.channel.read(this.readBuffer);
			if (readLen < 0) {
				YYLogger.error("yy-connect", "readLen : " + readLen + ", generally it mean server has closed the connection");
				return data;
			}

			if (0 == readLen) {
				YYLogger.error("yy-connect", "UDP read 0 byte : " + this.remoteAddress);
				return data;
			}

			this.readBuffer.flip();
			YYLogger.verbose("yy-connect", "UDP read " + readLen + ", " + this.remoteAddress);

			this.bytesReceived += readLen + UDP_HEADER_SIZE + IP_HEADER_SIZE;
			this.readCount += 1;
			data = this.readBuffer;
		} catch (IOException e) {
			YYLogger.error("yy-connect", "read exception, " + this.remoteAddress, e);
		}

		return data;
	}

	@Override
	public synchronized void close() {
		ConnectionHub.getAudioSender().removeRunnable(this);
		if (null == this.channel) {
			YYLogger.warn("yy-network", "trying to close null channel");
			return;
		}
		this.closed = true;
		sendLeaveUdp();
		try {
			this.channel.close();
			YYLogger.debug("yy-network", "UDP close to " + this.remoteAddress);
		} catch (IOException e) {
		}
	}

	@Override
	public long getReceivedBytes() {
		return this.bytesReceived;
	}

	@Override
	public long getSentBytes() {
		return this.bytesSent;
	}

	@Override
	public boolean isConnected() {
		return this.blocking;
	}

	@Override
	public int getReadCount() {
		return this.readCount;
	}

	@Override
	public int getWriteCount() {
		return this.writeCount;
	}
}
