package com.duowan.mobile.stats;

import com.duowan.mobile.player.ConnectionHub;
import com.duowan.mobile.transport.NetChannel2;

/**
 * Combines stats from the active connection and the current channel. Counters are summed; the
 * other values come from the channel when there is one, or else from the connection.
 */
public class StatsProvider {
	
	/**
	 * Total bytes sent is the connection count plus the channel count when a channel exists. Both
	 * are read anew on every call.
	 */
	public long getSentBytes() {
		long result = ConnectionHub.getActiveConnection().getSentBytes();
		NetChannel2 channel = ConnectionHub.getConnState().getCurrentChannel();
		if (channel != null) {
			result += channel.getSentBytes();
		}
		return result;
	}
	
	/**
	 * Same rule as getSentBytes, for received bytes.
	 */
	public long getRecvBytes() {
		long result = ConnectionHub.getActiveConnection().getRecvBytes();
		NetChannel2 channel = ConnectionHub.getConnState().getCurrentChannel();
		if (channel != null) {
			result += channel.getRecvBytes();
		}
		return result;
	}
	
	/**
	 * Connection and channel packet counts are added together as ints, so a very large total can
	 * overflow.
	 */
	public int getSentPackets() {
		int result = ConnectionHub.getActiveConnection().getSentPackets();
		NetChannel2 channel = ConnectionHub.getConnState().getCurrentChannel();
		if (channel != null) {
			result += channel.getSentPackets();
		}
		return result;
	}
	
	/**
	 * Summed in the same way as getSentPackets.
	 */
	public int getRecvPackets() {
		int result = ConnectionHub.getActiveConnection().getRecvPackets();
		NetChannel2 channel = ConnectionHub.getConnState().getCurrentChannel();
		if (channel != null) {
			result += channel.getRecvPackets();
		}
		return result;
	}
	
	/**
	 * Not summed: the channel value replaces the connection value whenever a channel exists.
	 */
	public int getLostPackets() {
		NetChannel2 channel = ConnectionHub.getConnState().getCurrentChannel();
		if (channel != null) {
			return channel.getLostPackets();
		}
		else {
			return ConnectionHub.getActiveConnection().getLostPackets();
		}
	}
	
	/**
	 * Channel first, with the connection as the fallback.
	 */
	public int getDiscardedPackets() {
		NetChannel2 channel = ConnectionHub.getConnState().getCurrentChannel();
		if (channel != null) {
			return channel.getDiscardedPackets();
		}
		else {
			return ConnectionHub.getActiveConnection().getDiscardedPackets();
		}
	}
	
	/**
	 * Every getter from here to getPktRecvTotal reports only one source: the channel if there is
	 * one, or else the active connection.
	 */
	public long getCallTime() {
		NetChannel2 channel = ConnectionHub.getConnState().getCurrentChannel();
		if (channel != null) 
			return channel.getCallTime();
		else {
			return ConnectionHub.getActiveConnection().getCallTime();
		}
	}
	
	/**
	 * Comes from a single source, chosen as in getCallTime.
	 */
	public int getNetType() {
		NetChannel2 channel = ConnectionHub.getConnState().getCurrentChannel();
		if (channel != null) 
			return channel.getNetType();
		else {
			return ConnectionHub.getActiveConnection().getNetType();
		}
	}
	
	/**
	 * Comes from a single source, chosen as in getCallTime.
	 */
	public int getProcessCpu() {
		NetChannel2 channel = ConnectionHub.getConnState().getCurrentChannel();
		if (channel != null) 
			return channel.getProcessCpu();
		else {
			return ConnectionHub.getActiveConnection().getProcessCpu();
		}
	}
	
	/**
	 * Comes from a single source, chosen as in getCallTime.
	 */
	public long getConnectTime() {
		NetChannel2 channel = ConnectionHub.getConnState().getCurrentChannel();
		if (channel != null) 
			return channel.getConnectTime();
		else {
			return ConnectionHub.getActiveConnection().getConnectTime();
		}
	}
	
	/**
	 * Comes from a single source, chosen as in getCallTime.
	 */
	public int getProcessMem() {
		NetChannel2 channel = ConnectionHub.getConnState().getCurrentChannel();
		if (channel != null) 
			return channel.getProcessMem();
		else {
			return ConnectionHub.getActiveConnection().getProcessMem();
		}
	}
	
	public int getPlayedCount() {
		NetChannel2 channel = ConnectionHub.getConnState().getCurrentChannel();
		if (channel != null) 
			return channel.getPlayedCount();
		else {
			return ConnectionHub.getActiveConnection().getPlayedCount();
		}
	}
	
	/**
	 * Comes from a single source, chosen as in getCallTime.
	 */
	public long getLossCount() {
		NetChannel2 channel = ConnectionHub.getConnState().getCurrentChannel();
		if (channel != null) 
			return channel.getLossCount();
		else {
			return ConnectionHub.getActiveConnection().getLossCount();
		}
	}
	
	public int getJitterLen() {
		NetChannel2 channel = ConnectionHub.getConnState().getCurrentChannel();
		if (channel != null) 
			return channel.getJitterLen();
		else {
			return ConnectionHub.getActiveConnection().getJitterLen();
		}
	}
	
	public int getAsmQueueLen() {
		NetChannel2 channel = ConnectionHub.getConnState().getCurrentChannel();
		if (channel != null) 
			return channel.getAsmQueueLen();
		else {
			return ConnectionHub.getActiveConnection().getAsmQueueLen();
		}
	}
	
	public int getSendCodeRate() {
		NetChannel2 channel = ConnectionHub.getConnState().getCurrentChannel();
		if (channel != null) 
			return channel.getSendCodeRate();
		else {
			return ConnectionHub.getActiveConnection().getSendCodeRate();
		}
	}
	
	public int getRecvCodeRate() {
		NetChannel2 channel = ConnectionHub.getConnState().getCurrentChannel();
		if (channel != null) 
			return channel.getRecvCodeRate();
		else {
			return ConnectionHub.getActiveConnection().getRecvCodeRate();
		}
	}
	
	public int getDataSendNoDup() {
		NetChannel2 channel = ConnectionHub.getConnState().getCurrentChannel();
		if (channel != null) 
			return channel.getDataSendNoDup();
		else {
			return ConnectionHub.getActiveConnection().getDataSendNoDup();
		}
	}
	
	public int getDataSendAll() {
		NetChannel2 channel = ConnectionHub.getConnState().getCurrentChannel();
		if (channel != null) 
			return channel.getDataSendAll();
		else {
			return ConnectionHub.getActiveConnection().getDataSendAll();
		}
	}
	
	public int getPktRecvTotal() {
		NetChannel2 channel = ConnectionHub.getConnState().getCurrentChannel();
		if (channel != null) 
			return channel.getPktRecvTotal();
		else {
			return ConnectionHub.getActiveConnection().getPktRecvTotal();
		}
	}
	
	/**
	 * The local* getters always read the active connection and never the channel.
	 */
	public int getLocalProcessCpu() {
		return ConnectionHub.getActiveConnection().getLocalProcessCpu();
	}
	
	public int getLocalProcessMem() {
		return ConnectionHub.getActiveConnection().getLocalProcessMem();
	}
	
	public int getLocalConnectCount() {
		return ConnectionHub.getActiveConnection().getLocalConnectCount();
	}
	
	public int getLocalSendCount() {
		return ConnectionHub.getActiveConnection().getLocalSendCount();
	}
	
	
}
