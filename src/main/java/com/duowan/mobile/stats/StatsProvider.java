/*
 * Reads call counters from ConnectionHub without keeping any state. Byte and packet totals add the
 * P2P session's count to the active connection's when a session exists. The other getters return
 * the P2P session's value when one exists and otherwise the active connection's, while the
 * getLocal methods read only the active connection. Each call fetches the session again, so two
 * getters can read different channels if the session changes in between.
 */
package com.duowan.mobile.stats;

import com.duowan.mobile.player.ConnectionHub;
import com.duowan.mobile.transport.PacketNetChannel;

public class StatsProvider {
	
	/**
	 * Example: 1000 bytes on the active connection and 500 on the session give 1500; with no
	 * session the result is 1000.
	 */
	public long getSentBytes() {
		long result = ConnectionHub.getActiveConnection().getSentBytes();
		PacketNetChannel channel = ConnectionHub.getConnState().getP2pSession();
		if (channel != null) {
			result += channel.getSentBytes();
		}
		return result;
	}
	
	/**
	 * Received bytes, summed the same way.
	 */
	public long getRecvBytes() {
		long result = ConnectionHub.getActiveConnection().getReceivedBytes();
		PacketNetChannel channel = ConnectionHub.getConnState().getP2pSession();
		if (channel != null) {
			result += channel.getReceivedBytes();
		}
		return result;
	}
	
	/**
	 * Write counts, summed the same way, as an int.
	 */
	public int getSentPackets() {
		int result = ConnectionHub.getActiveConnection().getWriteCount();
		PacketNetChannel channel = ConnectionHub.getConnState().getP2pSession();
		if (channel != null) {
			result += channel.getWriteCount();
		}
		return result;
	}
	
	/**
	 * Read counts, summed the same way.
	 */
	public int getRecvPackets() {
		int result = ConnectionHub.getActiveConnection().getReadCount();
		PacketNetChannel channel = ConnectionHub.getConnState().getP2pSession();
		if (channel != null) {
			result += channel.getReadCount();
		}
		return result;
	}
	
	/**
	 * Not summed: the session's ack count if a session exists, otherwise the active connection's.
	 */
	public int getLostPackets() {
		PacketNetChannel channel = ConnectionHub.getConnState().getP2pSession();
		if (channel != null) {
			return channel.getAckCount();
		}
		else {
			return ConnectionHub.getActiveConnection().getAckCount();
		}
	}
	
	/**
	 * Drop count, chosen the same way.
	 */
	public int getDiscardedPackets() {
		PacketNetChannel channel = ConnectionHub.getConnState().getP2pSession();
		if (channel != null) {
			return channel.getDropCount();
		}
		else {
			return ConnectionHub.getActiveConnection().getDropCount();
		}
	}
	
	/**
	 * Creation time of the chosen channel.
	 */
	public long getCallTime() {
		PacketNetChannel channel = ConnectionHub.getConnState().getP2pSession();
		if (channel != null) 
			return channel.getCreateTime();
		else {
			return ConnectionHub.getActiveConnection().getCreateTime();
		}
	}
	
	/**
	 * Sequence number of the chosen channel.
	 */
	public int getNetType() {
		PacketNetChannel channel = ConnectionHub.getConnState().getP2pSession();
		if (channel != null) 
			return channel.getSeqNumber();
		else {
			return ConnectionHub.getActiveConnection().getSeqNumber();
		}
	}
	
	/**
	 * Retry count of the chosen channel.
	 */
	public int getProcessCpu() {
		PacketNetChannel channel = ConnectionHub.getConnState().getP2pSession();
		if (channel != null) 
			return channel.getRetryCount();
		else {
			return ConnectionHub.getActiveConnection().getRetryCount();
		}
	}
	
	/**
	 * Last active time of the chosen channel.
	 */
	public long getConnectTime() {
		PacketNetChannel channel = ConnectionHub.getConnState().getP2pSession();
		if (channel != null) 
			return channel.getLastActiveTime();
		else {
			return ConnectionHub.getActiveConnection().getLastActiveTime();
		}
	}
	
	/**
	 * Timeout count of the chosen channel.
	 */
	public int getProcessMem() {
		PacketNetChannel channel = ConnectionHub.getConnState().getP2pSession();
		if (channel != null) 
			return channel.getTimeoutCount();
		else {
			return ConnectionHub.getActiveConnection().getTimeoutCount();
		}
	}
	
	/**
	 * Resend count of the chosen channel.
	 */
	public int getPlayedCount() {
		PacketNetChannel channel = ConnectionHub.getConnState().getP2pSession();
		if (channel != null) 
			return channel.getResendCount();
		else {
			return ConnectionHub.getActiveConnection().getResendCount();
		}
	}
	
	/**
	 * Loss count of the chosen channel, as a long.
	 */
	public long getLossCount() {
		PacketNetChannel channel = ConnectionHub.getConnState().getP2pSession();
		if (channel != null) 
			return channel.getLossCount();
		else {
			return ConnectionHub.getActiveConnection().getLossCount();
		}
	}
	
	/**
	 * Jitter of the chosen channel.
	 */
	public int getJitterLen() {
		PacketNetChannel channel = ConnectionHub.getConnState().getP2pSession();
		if (channel != null) 
			return channel.getJitter();
		else {
			return ConnectionHub.getActiveConnection().getJitter();
		}
	}
	
	/**
	 * Delay of the chosen channel.
	 */
	public int getAsmQueueLen() {
		PacketNetChannel channel = ConnectionHub.getConnState().getP2pSession();
		if (channel != null) 
			return channel.getDelay();
		else {
			return ConnectionHub.getActiveConnection().getDelay();
		}
	}
	
	/**
	 * Buffer count of the chosen channel.
	 */
	public int getSendCodeRate() {
		PacketNetChannel channel = ConnectionHub.getConnState().getP2pSession();
		if (channel != null) 
			return channel.getBufferCount();
		else {
			return ConnectionHub.getActiveConnection().getBufferCount();
		}
	}
	
	/**
	 * Frame count of the chosen channel.
	 */
	public int getRecvCodeRate() {
		PacketNetChannel channel = ConnectionHub.getConnState().getP2pSession();
		if (channel != null) 
			return channel.getFrameCount();
		else {
			return ConnectionHub.getActiveConnection().getFrameCount();
		}
	}
	
	/**
	 * Round trip of the chosen channel.
	 */
	public int getDataSendNoDup() {
		PacketNetChannel channel = ConnectionHub.getConnState().getP2pSession();
		if (channel != null) 
			return channel.getRoundTrip();
		else {
			return ConnectionHub.getActiveConnection().getRoundTrip();
		}
	}
	
	/**
	 * Receive queue size of the chosen channel.
	 */
	public int getDataSendAll() {
		PacketNetChannel channel = ConnectionHub.getConnState().getP2pSession();
		if (channel != null) 
			return channel.getRecvQueueSize();
		else {
			return ConnectionHub.getActiveConnection().getRecvQueueSize();
		}
	}
	
	/**
	 * Send queue size of the chosen channel.
	 */
	public int getPktRecvTotal() {
		PacketNetChannel channel = ConnectionHub.getConnState().getP2pSession();
		if (channel != null) 
			return channel.getSendQueueSize();
		else {
			return ConnectionHub.getActiveConnection().getSendQueueSize();
		}
	}
	
	/**
	 * Max size of the active connection; any P2P session is ignored.
	 */
	public int getLocalProcessCpu() {
		return ConnectionHub.getActiveConnection().getMaxSize();
	}
	
	/**
	 * Error count of the active connection only.
	 */
	public int getLocalProcessMem() {
		return ConnectionHub.getActiveConnection().getErrorCount();
	}
	
	/**
	 * Pending count of the active connection only.
	 */
	public int getLocalConnectCount() {
		return ConnectionHub.getActiveConnection().getPendingCount();
	}
	
	/**
	 * Send window of the active connection only.
	 */
	public int getLocalSendCount() {
		return ConnectionHub.getActiveConnection().getSendWindow();
	}
	
	
}
