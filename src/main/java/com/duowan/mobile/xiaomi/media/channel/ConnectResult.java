/*
 * Reports one connection attempt: the channel that made it, whether it connected, and the integer
 * IP and port used.
 */
package com.duowan.mobile.xiaomi.media.channel;

public class ConnectResult
 {
	final DataChannel channel;
	public boolean connected;
	public int ip;
	public int port;
	
	public ConnectResult(DataChannel channel, boolean connected, int ip, int port)
	 {
		this.channel = channel;
		this.connected = false;
		this.ip = 0;
		this.port = 0;
		this.connected = connected;
		this.ip = ip;
		this.port = port;
	 }
 }
