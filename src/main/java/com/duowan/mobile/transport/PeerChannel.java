/*
 * Wraps a connected DatagramChannel to one peer and runs a keep-alive protocol over it. Incoming
 * datagrams arrive through onReadable when the channel is registered for OP_READ, or through
 * read(). Each datagram from onReadable goes first to handlePingRes, which answers try-punch and
 * keep-alive messages and records RTT samples. If not consumed there, it goes to the inherited
 * handleReceived, and otherwise to the hub's parser. onTimeout sends a keep-alive at most once per
 * second, breaks the connection when too many go unanswered or none has arrived for 5 seconds, and
 * refreshes averageRtt every fifth heartbeat. breakConnection and close share the closed and
 * connected flags.
 */
package com.duowan.mobile.transport;

import com.duowan.mobile.connect.ConnectionBreakListener;
import com.duowan.mobile.net.HeaderReader;
import com.duowan.mobile.p2p.KeepAliveAckPacket;
import com.duowan.mobile.p2p.KeepAlivePacket;
import com.duowan.mobile.p2p.RttEstimator;
import com.duowan.mobile.p2p.TryPunchAckPacket;
import com.duowan.mobile.p2p.TryPunchPacket;
import com.duowan.mobile.player.ConnectionHub;
import com.duowan.mobile.util.YYLogger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;

// Peer-to-peer UDP channel
public class PeerChannel extends ChannelBase {
	public static final int MAX_PUNCH_TRIES = 100;

	/**
	 * Limit on heartbeats not offset by received datagrams; with no datagram arriving at all, the
	 * sixth heartbeat in a row breaks the connection.
	 */
	private static final int MAX_UNBALANCED_HEARTBEATS = 5;

    private ConnectionBreakListener listener;
	
	private DatagramChannel channel;
	private InetSocketAddress address;

	private boolean connected;
	private boolean blocking;
	private boolean closed;
	
	/**
	 * Reused encode buffers for outgoing keep-alives (heartbeatBuffer) and keep-alive acks
	 * (ackBuffer); each send wraps the array afresh, so the position starts at 0.
	 */
	private byte[] heartbeatBuffer = new byte[18];
	private byte[] ackBuffer = new byte[22];
	private long lastHeartbeatTime;
	/**
	 * Updated only when the peer's keep-alive request arrives, not on every datagram.
	 */
	private long lastRecvTime;
	/**
	 * Incremented per heartbeat sent in onTimeout, decremented, never below 0, per datagram read
	 * in onReadable.
	 */
	private int unackedHeartbeats;
	private RttEstimator rttEstimator;
	private int heartbeatCount;
	private int averageRtt;
	/**
	 * Byte totals add the UDP and IP header sizes to each datagram's payload length; for example,
	 * a 100-byte payload adds 100 plus both header sizes.
	 */
	private int readCount = 0;
	private long receivedBytes = 0;
	private int writeCount = 0;
	private long sentBytes = 0;
	
	@Override
	protected long getMaxRttInterval() {
		return 0xFFFFFFFFL;
	}
	
	@Override
	protected long getCheckTimeout() {
		return 0xFFFFFFFFL;
	}

	public PeerChannel(DatagramChannel channel, InetSocketAddress address) {
		this.channel = channel;
		this.address = address;

		rttEstimator = new RttEstimator();
		heartbeatCount = 0;
		// Value getRtt reports until the first estimate, taken after five heartbeats.
		averageRtt = 1000;
		
		blocking = true;
		closed = false;
		connected = false;
		// Both clocks start at construction, so the 5000 ms silence check in onTimeout counts from
		// here until the first keep-alive arrives.
		lastHeartbeatTime = lastRecvTime = System.currentTimeMillis();
		unackedHeartbeats = 0;
	}
	
	/**
	 * Single receive buffer shared by onReadable and read(); each read clears and overwrites it,
	 * so the buffer read() returns must be consumed before the next read.
	 */
	private ByteBuffer readBuffer = ByteBuffer.allocateDirect(PacketNetChannel.BUFFER_SIZE);

	@Override
	public SelectableChannel getSelectableChannel() {
		return channel;
	}

	@Override
	public void onReadable() {
		if (channel == null) {
			YYLogger.error("yy-p2p", "trying to read null channel " + address);
			return;
		}

		try {

			readBuffer.clear();
			int readLen = channel.read(readBuffer);
			if (readLen < 0) {
				YYLogger.warn("yy-p2p", "readLen : " + readLen + ", genally it mean server has closed the connection" +address);
				breakConnection();
				return;
			} else if (readLen == 0 ) {
				YYLogger.warn("yy-p2p", "UDP read 0 byte : " + address);
				return ;
			} else {
				readBuffer.flip();
				receivedBytes += readLen + PacketNetChannel.UDP_HEADER_SIZE + PacketNetChannel.IP_HEADER_SIZE;
				readCount ++ ;
				// Any datagram counts as a sign of life and offsets one unanswered heartbeat.
				if (unackedHeartbeats > 0) {
					unackedHeartbeats--;
				}

				//handle ack
				if (handlePingRes(readBuffer)) {
					return;
				}
				
				//handle p2p-data
				if (handleReceived(readBuffer)) {
					return;
				}
				
				//otherwise hand the payload to the parser
				ConnectionHub.getParserHolder().dispatch(readBuffer, true);
			}
        	
        } catch (IOException e) {
            YYLogger.error("yy-p2p", "onRead exception, " + address, e);
        	// An asynchronous close surfaces here as an IOException, so a read failing after close
        	// is not reported as a break.
        	if (!closed) {
        		breakConnection();
        	}
		}
	}
	
	public int getRtt() {
		return averageRtt;
	}
	
	public boolean isConnectedState() {
		return connected;
	}

	/**
	 * Clears connected, then notifies the hub callback and then the optional listener; once close
	 * has run it does nothing.
	 */
	private void breakConnection() {
		if (closed) {
			return;
		} else {
			YYLogger.error("yy-p2p", "p2p conn break;");
			connected = false;
	
			ConnectionHub.getConnCallback().onConnBreak(this);
			
			if (listener != null) {
				listener.onConnBreak(this);
			}
		}
	}
	
	// Handles p2p control messages; returns true when the packet was consumed
	private boolean handlePingRes(ByteBuffer buf) {
		// Marked packets are not control messages and go on to handleReceived.
		if (HeaderReader.isMarked(buf)) {
			return false;
		}

		int cmd = HeaderReader.readCmd(buf);
		switch (cmd) {
		case 5377026: { // try-punch request
			YYLogger.info("yy-p2p", "##TryPunch received:" + address);
			TryPunchPacket q = TryPunchPacket.decode(buf);
			TryPunchAckPacket ack = new TryPunchAckPacket();
			// The ack copies sid and seq from the request and names this side by the prober's
			// frameIndex.
			ack.sid = q.sid;
			ack.seq = q.seq;
			ack.peerId = ConnectionHub.getConnProber().frameIndex;
			
			// A fresh buffer per reply, unlike the keep-alive path, which reuses ackBuffer.
			ByteBuffer ackBuf = ByteBuffer.allocate(22);
			ack.encode(ackBuf);
			doWrite(ackBuf);
			
			return true;
		}
		case 5377538: { // keep-alive
			KeepAlivePacket q = KeepAlivePacket.decode(buf);
			// This refresh is what keeps onTimeout's 5000 ms silence check from firing.
			lastRecvTime = System.currentTimeMillis();
			
			//send back ack
			KeepAliveAckPacket res = new KeepAliveAckPacket();
			res.sid = q.sid;
			res.echoTimestamp = q.timestamp;
			// The ack carries the active connection's send-window value in its peerRtt field.
			res.peerRtt = ConnectionHub.getActiveConnection().getSendWindow();
			
			ByteBuffer resBuf = ByteBuffer.wrap(ackBuffer);
			res.encode(resBuf);
			doWrite(resBuf);
			
			return true;
		}
		case 5377794: { // keep-alive ack
			KeepAliveAckPacket a = KeepAliveAckPacket.decode(buf);
			// Both timestamps are truncated to int, so the int subtraction still gives the elapsed
			// time across wrap-around: sent at truncated value T and acked 40 ms later gives 40.
			int rtt = (int)System.currentTimeMillis() - a.echoTimestamp;
			rttEstimator.addSample(rtt);
			YYLogger.verbose("yy-p2p", "p2p keep-alive ack. RTT=" + rtt);
			return true;
		}
		// Unknown commands fall through to false, so onReadable still offers the packet to
		// handleReceived.
		default:
			YYLogger.error("yy-p2p", "unknown p2p msg, uri=" + cmd);
		}
		
		return false;
	}
	
	public void setListener(ConnectionBreakListener listener) {
		this.listener = listener;
	}

	@Override
	public synchronized void setBlocking(boolean blocking) {
		try {
			this.blocking = blocking;
			if (blocking) {
				ConnectionHub.getAudioSender().removeRunnable(this);
			}
			channel.configureBlocking(blocking);
			if (!blocking) {
				YYLogger.info("yy-p2p", "p2p enter non-blocking " + address);
				ConnectionHub.getAudioSender().setEvent(this, SelectionKey.OP_READ);
			} else {
				YYLogger.info("yy-p2p", "p2p enter blocking " + address);
			}
		} catch (IOException e) {
			YYLogger.error("yy-p2p", "setBlockingMode exception, addr=" + address, e);
		}
	}
	
	@Override
	public boolean isOpen() {
		return false;
	}

	@Override
	public boolean write(ByteBuffer packet) {
		// doWrite's error codes (-2, -1 and 0) all map to false.
		return doWrite(packet) > 0;
	}
	
	@Override
	public InetSocketAddress getRemoteAddress() {
		return address;
	}
	
	@Override
	protected int doWrite(ByteBuffer buffer) {
		if (buffer == null)
			return -2;
		
		if (channel == null) {
			YYLogger.error("yy-p2p", "trying to write null channel " + address);
			return -1 ;
		}
		try {
			int writeLen = channel.write(buffer);
			writeCount ++;
			sentBytes += writeLen + PacketNetChannel.UDP_HEADER_SIZE + PacketNetChannel.IP_HEADER_SIZE;
			return writeLen;
		} catch (IOException e) {
			YYLogger.error("yy-p2p", "doSend exception, " + address, e);
			breakConnection();
			// On an I/O error the connection is broken and 0 is returned, which write treats as
			// failure.
			return 0;
		}
	}
	
	@Override
	public boolean connect() {
		try {
			resetCounters();
			// Connecting fixes the peer, so read and write need no address and only datagrams from
			// that peer are received.
			channel.connect(address);
			connected = true;
			
			//connection ok
			YYLogger.info("yy-p2p", 
					   "[PeerChannel]open=" + channel.isOpen()
					+ ",connected=" + channel.isConnected()
					+ ",blocking=" + channel.isBlocking()
					+ ",peer=" + address);
		} catch (IOException e) {
			YYLogger.error("yy-p2p", "prepare exception", e);
			return false;
		}

		return true;
	}
	
	@Override
	protected void onTimeout(long now) {
		//need send heartbeat
		if (now - lastHeartbeatTime >= 1000L) {
			long heartbeatTime = System.currentTimeMillis();
			
			//send heartbeat to peer
			KeepAlivePacket q = new KeepAlivePacket();
			q.sid = ConnectionHub.getConnProber().frameIndex;
			// Truncated to int; the peer echoes it back and the ack handler subtracts it from the
			// truncated current time.
			q.timestamp = (int)heartbeatTime;
			
			ByteBuffer resBuf = ByteBuffer.wrap(heartbeatBuffer);
			q.encode(resBuf);
			doWrite(resBuf);

            lastHeartbeatTime = heartbeatTime;
 
            // Counted after sending, so the check includes the heartbeat just sent.
            unackedHeartbeats++;
            if (unackedHeartbeats > MAX_UNBALANCED_HEARTBEATS) {
            	YYLogger.error("yy-p2p", "peer heartbeat not balanced!");
            	breakConnection();
            	return;
            }
            if (now - lastRecvTime > 5000) {
            	YYLogger.error("yy-p2p", "peer heartbeat last recv time>5000!");
            	breakConnection();
            	return ;
            }
            
            // estimate rtt
			++heartbeatCount;
			if (heartbeatCount >= 5) {
				this.averageRtt = rttEstimator.estimate();
				YYLogger.debug("yy-p2p", "p2p avg RTT="+averageRtt);
				heartbeatCount = 0;
			}
		}
	}
	
	@Override
	public ByteBuffer read() {
		if (channel == null) {
			YYLogger.error("yy-p2p", "trying to read null channel " + address);
			return null;
		}

		try {
			// isConnected reports the blocking flag, so this method reads only while the channel
			// is in blocking mode and returns null otherwise.
			if (isConnected()) {
				readBuffer.clear();
				int readLen = channel.read(readBuffer);
				if (readLen < 0) {
					YYLogger.error("yy-p2p", "readLen : " + readLen + ", genally it mean server has closed the connection");
					return null;
				} else if (readLen == 0 ) {
					YYLogger.error("yy-p2p", "UDP read 0 byte : " + address);
					return null;
				} else {
					readBuffer.flip();
		        	receivedBytes += readLen + PacketNetChannel.UDP_HEADER_SIZE + PacketNetChannel.IP_HEADER_SIZE;
		        	readCount ++ ;
		        	return readBuffer;
				}
			} else {
				return null;
			}
		} catch (IOException e) {
            YYLogger.error("yy-p2p", "read exception, " + address, e);
            return null;
        }
	}
	
	@Override
	public void close() {
		YYLogger.info("yy-p2p", "p2p channel closing...");
		ConnectionHub.getAudioSender().removeRunnable(this);
		if (channel == null) {
			YYLogger.warn("yy-p2p", "trying to close null channel");
			return;
		}
		closed = true;
		connected = false;
		try {
			channel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public long getReceivedBytes() {
		return receivedBytes;
	}
	
	@Override
	public long getSentBytes() {
		return sentBytes;
	}
	
	@Override
	public boolean isConnected() {
		return blocking;
	}

	@Override
	public int getReadCount() {
		return readCount;
	}

	@Override
	public int getWriteCount() {
		return writeCount;
	}
}
