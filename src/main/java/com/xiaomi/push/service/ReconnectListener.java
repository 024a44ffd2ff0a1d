/*
 * Listens to host and channel connection events from Smack and forwards the relevant ones to
 * XMPushService. Connection creation and successful reconnection both call onConnected, closing
 * calls onConnectionClosed with its reason, login calls handleEvent, and connectionStarted calls
 * onConnectionLost. Every other event is only logged or ignored. connectingHost and hostConnected
 * together time how long a socket took to open, and share one static timestamp across all
 * instances.
 */
package com.xiaomi.push.service;

import android.text.TextUtils;
import android.util.Log;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ChannelConnectionListener;
import org.jivesoftware.smack.HostConnectionListener;
import org.jivesoftware.smack.XMPPException;

class ReconnectListener
  implements HostConnectionListener, ChannelConnectionListener
{
  private static String TAG = "ConnReconnListener";
  /**
   * Zero means no connection attempt is currently being timed.
   */
  private static long lastConnectTime;
  private XMPushService service;

  public ReconnectListener(XMPushService service)
  {
    this.service = service;
  }

  @Override
  public void reconnectionSuccessful()
  {
    this.service.onConnected();
    Log.e(TAG, "reconnect successfully");
  }

  @Override
  public void reconnectingIn(int seconds)
  {
    Log.e(TAG, "will reconnect in " + seconds + "s");
  }

  @Override
  public void connectionClosed(int reason, Exception exception)
  {
    this.service.onConnectionClosed(reason);
    if (exception != null)
      Log.e(TAG, "connection closed unexpected. Error=" + exception.toString());
    else
      Log.e(TAG, "connection closed normally");
  }

  @Override
  public void reconnectionFailed(Exception exception)
  {
    Log.e(TAG, "reconnection failed. Error=" + exception.toString());
  }

  @Override
  public void connectionCreated(Connection connection)
  {
    // onConnected runs before onConnectionCreated.
    this.service.onConnected();
    this.service.onConnectionCreated();
    Log.e(TAG, "connection was created");
  }

  @Override
  public void connectingHost(String host)
  {
    lastConnectTime = System.currentTimeMillis();
  }

  @Override
  public void hostConnected(String host, Exception exception)
  {
    // A failed socket is only logged, and the timestamp is still cleared below.
    if (exception != null)
    {
      Log.e(TAG, "Error to create socket using host:" + host, exception);
    }
    else if ((!TextUtils.isEmpty(host)) && (lastConnectTime > 0L))
    {
      // For example, connectingHost at 1000 ms and success at 1250 ms logs a cost of 250 ms.
      long elapsed = System.currentTimeMillis() - lastConnectTime;
      Log.v(TAG, "establist connection cost:" + elapsed + " ms");
    }
    // Cleared on every outcome, so a later hostConnected without a new connectingHost logs no
    // cost.
    lastConnectTime = 0L;
  }

  @Override
  public void channelBindFailed(String channelId, XMPPException exception)
  {
  }

  @Override
  public void userLoggedIn(String user)
  {
    this.service.handleEvent(user);
  }

  @Override
  public void connectionStarted()
  {
    this.service.onConnectionLost();
  }

  @Override
  public void channelBindBegin(String channelId)
  {
  }

  @Override
  public void beginConnect()
  {
  }

  @Override
  public void channelBound(String channelId)
  {
  }
}
