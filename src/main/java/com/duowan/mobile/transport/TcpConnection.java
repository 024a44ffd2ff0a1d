/*
 * Carries one encrypted TCP media connection to a server, either directly or through an HTTP
 * CONNECT proxy. connect() opens a blocking socket, reaches the server, then runs
 * checkCheckBalance, which sends an RSA public key over doWrite and reads the RC4 key back with
 * read() to install in the shared cipher. After setBlocking(false) registers the connection with
 * the audio sender, onReadable decrypts each incoming chunk and handlePingRes rebuilds
 * length-prefixed frames across reads before handing them to handleReceived or the parser. Every
 * read and write also updates call counts and byte totals that include IP and TCP header sizes.
 */
package com.duowan.mobile.transport;

import com.duowan.mobile.player.ConnectionHub;
import com.duowan.mobile.util.YYLogger;
import com.duowan.mobile.util.RC4Crypt;
import com.duowan.mobile.xiaomi.crypto.RsaDecryptor;
import com.duowan.mobile.xiaomi.media.MediaProto;
import com.duowan.mobile.xiaomi.media.channel.PacketReader;
import com.duowan.mobile.xiaomi.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.TimeUnit;

public class TcpConnection extends ChannelBase {
	private static int soTimeout = (int) TimeUnit.SECONDS.toMillis(6L);
	private static int connectTimeout = (int) TimeUnit.SECONDS.toMillis(6L);
	/**
	 * Returned by getMaxRttInterval; 20 seconds here against 3 seconds for UDP.
	 */
	private static long idleTimeoutMs = TimeUnit.SECONDS.toMillis(20L);
	private static long retryIntervalMs = TimeUnit.SECONDS.toMillis(3L);

	/**
	 * Every outgoing buffer is encrypted in place and every received chunk is decrypted before
	 * framing; the key is set only when the key exchange succeeds.
	 */
	private RC4Crypt cipher = new RC4Crypt();
	private SocketChannel channel;
	private InetSocketAddress remoteAddress;
	private InetSocketAddress proxyAddress;
	/**
	 * Doubles as the result of isConnected, so read() returns null once the connection has
	 * switched to non-blocking mode.
	 */
	private boolean blocking = true;

	private long bytesReceived;
	private long bytesSent;
	private int readCount;
	private int writeCount;
	/**
	 * Shared by read() and onReadable, so one read never yields more than 1076 bytes.
	 */
	private ByteBuffer readBuffer = ByteBuffer.allocateDirect(1076);
	/**
	 * Framing state: true while the next 4-byte length header is still to be decoded, false while
	 * waiting for the body of a frame whose length is in frameLength.
	 */
	private boolean headerPending = true;
	private int frameLength = 0;
	private byte[] frameBytes = new byte[2152];
	/**
	 * Twice the largest frame, leaving room for an unfinished frame plus the bytes of another
	 * read.
	 */
	private ByteBuffer accumulator = ByteBuffer.allocateDirect(2152);
	private ByteBuffer frameBuffer = ByteBuffer.allocateDirect(1076);

	public TcpConnection(InetSocketAddress remoteAddr, InetSocketAddress proxyAddr) {
		this.remoteAddress = remoteAddr;
		this.proxyAddress = proxyAddr;
	}

	/**
	 * Returns true only when the whole exchange succeeds; a null channel, no RSA instance after 5
	 * tries, an empty read, a reply of another type, a failed parse or a null decrypted key all
	 * return false. It depends on the blocking mode set in connect(), so read() waits up to
	 * soTimeout for the reply.
	 */
	private boolean checkCheckBalance() {
		boolean result = false;
		if (channel == null) {
		} else {
			YYLogger.info("yy-connect", "Exchange key with server " + channel.socket().getRemoteSocketAddress().toString());
			RsaDecryptor rsa = null;
			for (int i = 0; i < 5; i++) {
				try {
					rsa = RsaDecryptor.getInstance();
				} catch (Exception e) {
					YYLogger.warn("yy-connect", "ProtoRSA.generate fail", e);
				}
				if (rsa != null) {
					break;
				}
			}
			if (rsa == null) {
				YYLogger.error("yy-connect", "ProtoRSA.generate fail finally");
			} else {
				doWrite(ByteBuffer.wrap(MediaProto.toExchangeKey(rsa.getPublicKey().getPublicExponent().toByteArray(), rsa.getPublicKey().getModulus().toByteArray())));
				// The reply is taken from a single read of at most 1076 bytes.
				ByteBuffer buffer = read();
				if (buffer == null) {
					YYLogger.error("yy-connect", "getRC4Key read null");
				} else {
					byte[] data = Utils.toByteArray(buffer);
					int type = PacketReader.readType(data);
					// Only reply type 34562 is accepted; any other type leaves result false.
					if (type == 34562) {
						MediaProto.ExchangeKeyRes res = new MediaProto.ExchangeKeyRes();
						if (res.parse(data)) {
							byte[] rc4Key = rsa.decrypt(res.key);
							if (rc4Key == null) {
								YYLogger.error("yy-connect", "rc4key from media server is not valid");
							} else {
								cipher.setKey(rc4Key);
								YYLogger.info("yy-connect", "Exchange key Succeed");
								result = true;
							}
						}
					}
				}
			}
		}
		return result;
	}

	private void connectViaHttpTunnel(InetSocketAddress remoteAddr, InetSocketAddress proxyAddr) throws IOException {
		String addr = remoteAddr.getAddress().getHostAddress();
		int port = remoteAddr.getPort();

		YYLogger.debug("yy-connect", "Connecting to HTTP tunnel: " + proxyAddr.toString());
		channel.socket().connect(proxyAddr, connectTimeout);
		String request = String.format("CONNECT %s:%d HTTP/1.1\r\nHOST: %s:%d\r\n\r\n", new Object[] { addr, Integer.valueOf(port),
				addr, Integer.valueOf(port) });
		channel.socket().getOutputStream().write(request.getBytes());

		InputStream reader = channel.socket().getInputStream();

		byte[] reply = new byte[1024];
		// One read of up to 1024 bytes is taken as the whole proxy reply.
		int len = reader.read(reply);
		if ((len == -1) || (len == 0)) {
			YYLogger.error("yy-connect", "Failed to read http tunnel response from:" + proxyAddr.toString());
			throw new IOException("Failed to read http tunnel response");
		}
		String replyStr = new String(reply);
		// In a status line such as "HTTP/1.1 200 Connection established", index 9 holds the first
		// digit of the status code, so any 2xx reply is accepted and anything else throws.
		String codeStr = replyStr.substring(9, 10);
		if (!codeStr.equals("2")) {
			YYLogger.error("yy-connect", proxyAddr.toString() + " not support HTTP tunnel");
			throw new IOException("Http Tunnel not support:" + replyStr);
		}
	}

	/**
	 * Appends the decrypted bytes to accumulator and cuts out as many complete frames as it holds.
	 * A frame left unfinished stays buffered, with headerPending false, until later reads complete
	 * it.
	 */
	private void handlePingRes(ByteBuffer data) {
		accumulator.put(data);
		// Clearing the read buffer here readies it for the next channel read in onReadable, which
		// does not clear it itself.
		data.clear();

		do {
			if ((headerPending) && (accumulator.position() >= 4)) {
				accumulator.order(ByteOrder.LITTLE_ENDIAN);
				int length = accumulator.getInt(0);
				// A set top bit marks the compact header form, where bits 4 to 15 carry the
				// length; for example 0x80000120 gives (0x0120 >> 4) = 18. Otherwise the whole
				// little-endian int is the length, so 100 means a 100-byte frame.
				boolean compact = (length & 0x80000000) != 0;
				if (compact) {
					length = (length & 0xFFF0) >> 4;
					this.frameLength = length;
				} else {
					this.frameLength = accumulator.getInt(0);
				}
				// The length counts the header itself and must fit frameBuffer, so only 4 to 1076
				// is accepted; otherwise all buffered bytes are dropped and a connection break is
				// reported.
				if (this.frameLength < 4 || this.frameLength > this.frameBuffer.capacity()) {
					YYLogger.error("yy-network", "invalid frame length " + this.frameLength + ", " + this.remoteAddress);
					accumulator.clear();
					this.headerPending = true;
					ConnectionHub.getConnCallback().onConnBreak(this);
					return;
				}
				headerPending = false;
			}
			if ((!(this.headerPending)) && (accumulator.position() >= this.frameLength)) {
				accumulator.flip();
				accumulator.get(this.frameBytes, 0, this.frameLength);
				// compact() keeps any bytes beyond this frame, the start of the next frame, at the
				// front of the accumulator.
				accumulator.compact();
				this.frameBuffer.clear();
				this.frameBuffer.put(this.frameBytes, 0, this.frameLength);
				this.frameBuffer.flip();

				// The frame goes to the parser only when the handler in the base class does not
				// consume it.
				if (!(handleReceived(this.frameBuffer))) {
					ConnectionHub.getParserHolder().dispatch(this.frameBuffer, true);
				}
				this.headerPending = true;
			}
		} while ((this.headerPending) && (accumulator.position() >= 4));
		return;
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
			int readLen = this.channel.read(this.readBuffer);
			if (readLen < 0) {
				YYLogger.error("yy-network", "readLen : " + readLen + ", genally it mean server has closed the connection");
				ConnectionHub.getConnCallback().onConnBreak(this);
				return;
			}

			if (0 == readLen) {
				YYLogger.warn("yy-network", "TCP read 0 byte" + this.remoteAddress);
				return;
			}
			this.readBuffer.flip(); // flip first

			// Each read adds the IP and TCP header sizes to the payload, so a 100-byte read counts
			// as 100 plus both header sizes.
			this.bytesReceived += readLen + IP_HEADER_SIZE + TCP_HEADER_SIZE; // here tcpreadcount
														// include ip header
														// and tcp header
														// length
			this.readCount += 1;
			this.cipher.decrypt(this.readBuffer);
			handlePingRes(this.readBuffer);
		} catch (IOException e) {
			YYLogger.error("yy-network", "onRead exception, " + this.remoteAddress, e);
			ConnectionHub.getConnCallback().onConnBreak(this);
		}
	}

	public SocketChannel getChannel() {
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
				YYLogger.info("yy-connect", "TCP enter non-blocking " + this.remoteAddress);
				ConnectionHub.getAudioSender().setEvent(this, 1);
			} else {
				YYLogger.info("yy-connect", "TCP enter blocking " + this.remoteAddress);
			}
		} catch (IOException e) {
			YYLogger.error("yy-connect", "setBlockingMode exception, addr=" + this.remoteAddress, e);
		}
	}

	@Override
	public boolean isOpen() {
		return true;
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
			// The buffer is encrypted in place, so the caller's bytes are changed after this call.
			this.cipher.encrypt(data);
			writeLen = this.channel.write(data);

			this.bytesSent += writeLen + IP_HEADER_SIZE + TCP_HEADER_SIZE; // here tcpsendcount include
													// ip header and tcp header
													// length
			this.writeCount += 1;
		} catch (IOException e) {
			YYLogger.error("yy-network", "doSend exception, " + this.remoteAddress, e);
			ConnectionHub.getConnCallback().onConnBreak(this);
		}

		return writeLen;
	}

	@Override
	public boolean connect() {
		YYLogger.debug("yy-connect", "TCP Connecting to: " + this.remoteAddress.toString());
		if (this.proxyAddress != null) {
			YYLogger.debug("yy-connect", "by proxy" + this.proxyAddress.toString());
		}
		boolean bConnectSucc = true;
		long start = System.currentTimeMillis();
		try {
			// 重置统计计数
			resetCounters();

			// 建立连接
			this.channel = SocketChannel.open();
			// Blocking mode with soTimeout lets the tunnel reply and the key-exchange reply be
			// read synchronously.
			this.channel.configureBlocking(true);
			this.channel.socket().setSoTimeout(soTimeout);
			if (this.proxyAddress != null)
				connectViaHttpTunnel(this.remoteAddress, this.proxyAddress);
			else {
				this.channel.socket().connect(this.remoteAddress, connectTimeout);
			}
			SocketAddress localAddr = this.channel.socket().getLocalSocketAddress();
			YYLogger.debug("yy-connect", "TCP Connect Succeed, time usage " + (int) (System.currentTimeMillis() - start)
					+ ", localAddr " + localAddr);

			// 与服务器交换 RC4 密钥
			bConnectSucc = checkCheckBalance();
		} catch (IOException e) {
			// Clearing channel makes read, write and onReadable log and return early instead of
			// using a half-open socket.
			if (this.channel != null) {
				try {
					this.channel.close();
				} catch (IOException closeError) {
				}
			}
			this.channel = null;
			int time = (int) (System.currentTimeMillis() - start);
			YYLogger.error("yy-connect", "TCP Connect to " + this.remoteAddress.toString() + " Failed, time use " + time);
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
				YYLogger.warn("yy-connect", "TCP read 0 byte" + this.remoteAddress);
				return data;
			}

			this.readBuffer.flip(); // flip first

			this.cipher.decrypt(this.readBuffer);
			YYLogger.verbose("yy-connect", "TCP read " + readLen + ", " + this.remoteAddress);
			this.bytesReceived += readLen + IP_HEADER_SIZE + TCP_HEADER_SIZE; // here tcpreadcount
														// include ip header and
														// tcp header length
			this.readCount += 1;
			data = this.readBuffer;
		} catch (IOException e) {
			YYLogger.error("yy-connect", "read exception, " + this.remoteAddress, e);
			ConnectionHub.getConnCallback().onConnBreak(this);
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

		try {
			this.channel.close();
			YYLogger.debug("yy-network", "TCP close to " + this.remoteAddress);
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
