/*
 * Receives typed packets from the TCP and UDP reader threads, and learns when either link closes.
 */
package com.duowan.mobile.xiaomi.media.channel;

public abstract interface ChannelListener
{
  public abstract void onTcpData(int type, byte[] data);
  
  public abstract void onUdpData(int type, byte[] data);
  
  public abstract void onTcpClosed();
  
  public abstract void onUdpClosed();
}
