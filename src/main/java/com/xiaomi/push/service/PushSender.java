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

  private PushSender(Context paramContext)
  {
    this.context = paramContext.getApplicationContext();
  }

  public static synchronized PushSender getInstance(Context paramContext)
  {
    if (instance == null)
      instance = new PushSender(paramContext);
    return instance;
  }

  private Intent serviceIntent(String paramString)
  {
    Intent localIntent = new Intent(this.context, XMPushService.class);
    localIntent.setAction(paramString);
    return localIntent;
  }

  private static Bundle toBundle(List<NameValuePair> paramList)
  {
    Bundle localBundle = new Bundle();
    if (paramList != null)
      for (NameValuePair localNameValuePair : paramList)
        localBundle.putString(localNameValuePair.getName(), localNameValuePair.getValue());
    return localBundle;
  }

  private Intent channelIntent(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, boolean paramBoolean, List<NameValuePair> paramList1, List<NameValuePair> paramList2)
  {
    Intent localIntent = serviceIntent(paramString1);
    localIntent.putExtra(PushServiceConstants.EXTRA_USER, paramString2);
    localIntent.putExtra(PushServiceConstants.EXTRA_CHANNEL_ID, paramString3);
    localIntent.putExtra(PushServiceConstants.EXTRA_TOKEN, paramString4);
    localIntent.putExtra(PushServiceConstants.EXTRA_AUTH_METHOD, paramString5);
    localIntent.putExtra(PushServiceConstants.EXTRA_SECURITY, paramString6);
    localIntent.putExtra(PushServiceConstants.EXTRA_KICK, paramBoolean);
    localIntent.putExtra(PushServiceConstants.EXTRA_CLIENT_ATTRS, toBundle(paramList1));
    localIntent.putExtra(PushServiceConstants.EXTRA_CLOUD_ATTRS, toBundle(paramList2));
    return localIntent;
  }

  public void sendLogin(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, boolean paramBoolean, List<NameValuePair> paramList1, List<NameValuePair> paramList2)
  {
    this.context.startService(channelIntent(PushServiceConstants.ACTION_OPEN_CHANNEL, paramString1, paramString2, paramString3, paramString4, paramString5, paramBoolean, paramList1, paramList2));
  }

  public void bind(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, boolean paramBoolean, List<NameValuePair> paramList1, List<NameValuePair> paramList2)
  {
    this.context.startService(channelIntent(PushServiceConstants.ACTION_OPEN_CHANNEL, paramString1, paramString2, paramString3, paramString4, paramString5, paramBoolean, paramList1, paramList2));
  }

  public void sendReset(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, boolean paramBoolean, List<NameValuePair> paramList1, List<NameValuePair> paramList2)
  {
    this.context.startService(channelIntent(PushServiceConstants.ACTION_RESET_CONNECTION, paramString1, paramString2, paramString3, paramString4, paramString5, paramBoolean, paramList1, paramList2));
  }

  public void sendPacket(Packet paramPacket)
  {
    Intent localIntent = serviceIntent(PushServiceConstants.ACTION_SEND_PACKET);
    localIntent.putExtra(PushServiceConstants.EXTRA_PACKET, paramPacket.toXML());
    this.context.startService(localIntent);
  }

  public void send(Message paramMessage)
  {
    sendPacket(paramMessage);
  }

  public void disconnect()
  {
    this.context.startService(serviceIntent(PushServiceConstants.ACTION_CLOSE_CHANNEL));
  }
}
