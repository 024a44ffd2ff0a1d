/*
 * Turns program calls into startService intents aimed at XMPushService. The service reads the same
 * extras back in onStartCommand and putChannel, so the keys here and there must match. There is
 * one instance per process, and it holds the application context.
 */
package com.xiaomi.push.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import org.apache.http.NameValuePair;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * The program's side of XMPushService: each call becomes an intent to the service, which may run
 * in another process; packets travel as their XML.
 */
public class PushSender
{
  private static PushSender instance;
  private final Context context;

  private PushSender(Context context)
  {
    // Keeping the application context means the singleton never holds an activity; the context
    // passed to any later getInstance call is ignored.
    this.context = context.getApplicationContext();
  }

  public static synchronized PushSender getInstance(Context context)
  {
    if (instance == null)
      instance = new PushSender(context);
    return instance;
  }

  private Intent serviceIntent(String action)
  {
    Intent intent = new Intent(this.context, XMPushService.class);
    intent.setAction(action);
    return intent;
  }

  private static Bundle toBundle(List<NameValuePair> attrs)
  {
    Bundle bundle = new Bundle();
    // A null list gives an empty bundle, and a name that appears twice keeps its last value.
    if (attrs != null)
      for (NameValuePair pair : attrs)
        bundle.putString(pair.getName(), pair.getValue());
    return bundle;
  }

  /**
   * The same extras serve both opening and resetting, since XMPushService.putChannel reads them
   * either way.
   */
  private Intent channelIntent(String action, String user, String channelId, String token, String authMethod, String security, boolean kick, List<NameValuePair> clientAttrs, List<NameValuePair> cloudAttrs)
  {
    Intent intent = serviceIntent(action);
    intent.putExtra(PushServiceConstants.EXTRA_USER, user);
    intent.putExtra(PushServiceConstants.EXTRA_CHANNEL_ID, channelId);
    intent.putExtra(PushServiceConstants.EXTRA_TOKEN, token);
    intent.putExtra(PushServiceConstants.EXTRA_AUTH_METHOD, authMethod);
    intent.putExtra(PushServiceConstants.EXTRA_SECURITY, security);
    intent.putExtra(PushServiceConstants.EXTRA_KICK, kick);
    intent.putExtra(PushServiceConstants.EXTRA_CLIENT_ATTRS, toBundle(clientAttrs));
    intent.putExtra(PushServiceConstants.EXTRA_CLOUD_ATTRS, toBundle(cloudAttrs));
    return intent;
  }

  public void sendLogin(String user, String channelId, String token, String authMethod, String security, boolean kick, List<NameValuePair> clientAttrs, List<NameValuePair> cloudAttrs)
  {
    // sendLogin and bind send the same OPEN_CHANNEL intent. The service stores the channel and
    // binds it at once if connected, otherwise after a connect finishes.
    this.context.startService(channelIntent(PushServiceConstants.ACTION_OPEN_CHANNEL, user, channelId, token, authMethod, security, kick, clientAttrs, cloudAttrs));
  }

  public void bind(String user, String channelId, String token, String authMethod, String security, boolean kick, List<NameValuePair> clientAttrs, List<NameValuePair> cloudAttrs)
  {
    this.context.startService(channelIntent(PushServiceConstants.ACTION_OPEN_CHANNEL, user, channelId, token, authMethod, security, kick, clientAttrs, cloudAttrs));
  }

  public void sendReset(String user, String channelId, String token, String authMethod, String security, boolean kick, List<NameValuePair> clientAttrs, List<NameValuePair> cloudAttrs)
  {
    // The service stores the channel just as for an open, but queues a connection reset instead of
    // a bind.
    this.context.startService(channelIntent(PushServiceConstants.ACTION_RESET_CONNECTION, user, channelId, token, authMethod, security, kick, clientAttrs, cloudAttrs));
  }

  public void sendPacket(Packet packet)
  {
    Intent intent = serviceIntent(PushServiceConstants.ACTION_SEND_PACKET);
    // Only the XML text crosses to the service, which sends it unchanged, so the packet must be
    // complete XML before this call.
    intent.putExtra(PushServiceConstants.EXTRA_PACKET, packet.toXML());
    this.context.startService(intent);
  }

  public void send(Message message)
  {
    sendPacket(message);
  }

  public void disconnect()
  {
    // Closes every channel and the connection, not just one channel. It stays closed until a
    // channel is opened or the service gets ACTION_START again.
    this.context.startService(serviceIntent(PushServiceConstants.ACTION_CLOSE_CHANNEL));
  }
}
