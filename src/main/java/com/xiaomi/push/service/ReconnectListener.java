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
  private static long lastConnectTime;
  private XMPushService service;

  public ReconnectListener(XMPushService paramXMPushService)
  {
    this.service = paramXMPushService;
  }

  @Override
  public void reconnectionSuccessful()
  {
    this.service.onConnected();
    Log.e(TAG, "reconnect successfully");
  }

  @Override
  public void reconnectingIn(int paramInt)
  {
    Log.e(TAG, "will reconnect in " + paramInt + "s");
  }

  @Override
  public void connectionClosed(int paramInt, Exception paramException)
  {
    this.service.onConnectionClosed(paramInt);
    if (paramException != null)
      Log.e(TAG, "connection closed unexpected. Error=" + paramException.toString());
    else
      Log.e(TAG, "connection closed normally");
  }

  @Override
  public void reconnectionFailed(Exception paramException)
  {
    Log.e(TAG, "reconnection failed. Error=" + paramException.toString());
  }

  @Override
  public void connectionCreated(Connection paramConnection)
  {
    this.service.onConnected();
    this.service.onConnectionCreated();
    Log.e(TAG, "connection was created");
  }

  @Override
  public void connectingHost(String paramString)
  {
    lastConnectTime = System.currentTimeMillis();
  }

  @Override
  public void hostConnected(String paramString, Exception paramException)
  {
    if (paramException != null)
    {
      Log.e(TAG, "Error to create socket using host:" + paramString, paramException);
    }
    else if ((!TextUtils.isEmpty(paramString)) && (lastConnectTime > 0L))
    {
      long l = System.currentTimeMillis() - lastConnectTime;
      Log.v(TAG, "establist connection cost:" + l + " ms");
    }
    lastConnectTime = 0L;
  }

  @Override
  public void channelBindFailed(String paramString, XMPPException paramXMPPException)
  {
  }

  @Override
  public void userLoggedIn(String paramString)
  {
    this.service.handleEvent(paramString);
  }

  @Override
  public void connectionStarted()
  {
    this.service.onConnectionLost();
  }

  @Override
  public void channelBindBegin(String paramString)
  {
  }

  @Override
  public void beginConnect()
  {
  }

  @Override
  public void channelBound(String paramString)
  {
  }
}
