/*
 * Background loop that reads whole frames from one TcpSocket and passes each, with its type, to
 * DataChannel.deliverTcp. It runs until tcpRunning clears or a read fails.
 */
package com.duowan.mobile.xiaomi.media.channel;

import com.duowan.mobile.xiaomi.utils.MediaLog;

import java.net.SocketTimeoutException;

final class TcpReadingThread
  extends Thread
{
  final DataChannel channel;
  private final TcpSocket socket;
  
  TcpReadingThread(DataChannel channel, TcpSocket sock)
  {
    super("YYMediaDataChannel TcpReadingThread");
    this.channel = channel;
    assert (sock != null);
    this.socket = sock;
  }
  
  void stopReading()
  {
    this.channel.tcpRunning = false;
    this.socket.close();
  }
  
  void deliver(int type, byte[] bs)
  {
    this.channel.deliverTcp(type, bs);
  }
  
  void onReadError()
  {
    this.channel.closeTcpAndNotify();
  }
  
  public void run()
  {
    MediaLog.logInfo(this, "YYMediaDataChannel TCP reading thread run");
    while (this.channel.tcpRunning)
    {
      byte[] bs = null;
      try
      {
        if (false) throw new SocketTimeoutException();
        bs = this.socket.read();
      }
      catch (SocketTimeoutException e)
      {
        // A read timeout is not an error; the loop re-checks tcpRunning and reads again.
        MediaLog.logDebug(this, "TCP reading thread, SocketTimeoutException");
      }
      catch (Exception e)
      {
        // Any other failure, including the exception caused by stopReading closing the socket,
        // ends the loop.
        MediaLog.logDebug(this, "TCP exception, break");
        break;
      }
      if (bs != null)
      {
        int type = PacketReader.readType(bs);
        deliver(type, bs);
      }
    }
    // A still-true flag means stopReading did not cause the exit, so the channel closes TCP and
    // notifies its listener.
    if (this.channel.tcpRunning) onReadError();
    MediaLog.logInfo(this, "YYMediaDataChannel TCP reading thread exit");
  }
}
