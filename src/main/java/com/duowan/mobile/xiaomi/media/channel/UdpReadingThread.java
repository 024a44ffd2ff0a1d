/*
 * Receives UDP packets on a dedicated thread while the channel's udpRunning flag is set, reads
 * each packet's type with PacketReader and hands type and bytes to the channel. Failures other
 * than EOF end the loop.
 */
package com.duowan.mobile.xiaomi.media.channel;

import com.duowan.mobile.xiaomi.utils.MediaLog;

import java.io.EOFException;

final class UdpReadingThread
  extends Thread
{
  final DataChannel channel;
  private final UdpSocket socket;
  
  UdpReadingThread(DataChannel ch, UdpSocket sock)
  {
    super("YYMediaDataChannel UdpReadingThread");
    this.channel = ch;
    assert (sock != null);
    this.socket = sock;
  }
  
  void stopReading()
  {
    // Cleared before closing, so an exception receive then throws fails the running check and is
    // not reported as a read error.
    this.channel.udpRunning = false;
    this.socket.close();
  }
  
  void deliver(int type, byte[] bs)
  {
    this.channel.deliverUdp(type, bs);
  }
  
  void onReadError()
  {
    this.channel.closeUdpAndNotify();
  }
  
  public void run()
  {
	  MediaLog.logInfo(this, "YYMediaDataChannel UdpReadingThread run");
    while (this.channel.udpRunning)
    {
      byte[] bs = null;
      try
      {
        bs = this.socket.receive();
      }
      catch (EOFException e)
      {
        // bs stays null, so nothing is delivered and the loop retries while running.
        MediaLog.logDebug(this, "Udp EOF Exception");
      }
      catch (Exception e)
      {
        MediaLog.logDebug(this, "Udp Exception " + e.toString());
        // Skipped when stopReading caused the failure.
        if (this.channel.udpRunning) onReadError();
        break;
      }
      if (bs != null)
      {
        int type = PacketReader.readType(bs);
        deliver(type, bs);
      }
    }
    MediaLog.logInfo(this, "YYMediaDataChannel UdpReadingThread exit");
  }
}
