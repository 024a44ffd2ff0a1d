package com.xiaomi.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.xiaomi.channel.common.network.HostManager;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.ChannelConnection;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.CommonPacketExtension;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.PacketFields;
import org.jivesoftware.smack.packet.Presence;

/**
 * Keeps the program's XMPP connection: connects to the hosts it was started with, binds the
 * channels that the program opens, keeps a heartbeat, reconnects, sends packets and hands the
 * packets it receives to the program as broadcasts. All connection work runs on the task loop's
 * thread, one task at a time.
 */
public class XMPushService extends Service
{
  // delays between heartbeats; the heartbeat stops when they run out, until the next connect
  static int[] wifiHeartbeatDelays = { 60000, 180000, 300000, 300000, 300000, 300000 };
  static int[] mobileHeartbeatDelays = { 60000, 120000, 240000, 240000, 240000, 240000 };
  static final long RETRY_DELAY = 10000L;
  static final long LOGIN_TIMEOUT = 30000L;
  static ChannelConnection connection;
  static PushHostManager hostManager = new PushHostManager();
  ServiceHandler handler;
  int heartbeatIndex = 0;
  PacketSync packetSync;
  LinkedBlockingQueue<ServiceTask> taskQueue = new LinkedBlockingQueue<ServiceTask>();
  private ReconnectListener listener;
  private Thread loopThread;

  @Override
  public IBinder onBind(Intent paramIntent)
  {
    return null;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    this.handler = new ServiceHandler(this);
    this.packetSync = new PacketSync(this);
    this.listener = new ReconnectListener(this);
    Connection.addConnectionCreationListener(this.listener);
    new ChatExtensionProvider().register();
    this.loopThread = new Thread(new TaskLoop(this), "push-task-loop");
    this.loopThread.start();
    sendBroadcast(new Intent(PushServiceConstants.ACTION_SERVICE_STARTED).setPackage(getPackageName()));
  }

  @Override
  public int onStartCommand(Intent paramIntent, int paramInt1, int paramInt2)
  {
    String str = paramIntent == null ? null : paramIntent.getAction();
    if (PushServiceConstants.ACTION_START.equals(str))
    {
      Serializable localSerializable = paramIntent.getSerializableExtra(PushServiceConstants.EXTRA_HOSTS);
      if (localSerializable instanceof Map)
        hostManager.setHosts((Map<String, Integer>)localSerializable);
      this.taskQueue.add(new ConnectTask(this));
    }
    else if (PushServiceConstants.ACTION_OPEN_CHANNEL.equals(str))
    {
      this.taskQueue.add(new ConnectWithInfoTask(this, putChannel(paramIntent)));
    }
    else if (PushServiceConstants.ACTION_RESET_CONNECTION.equals(str))
    {
      putChannel(paramIntent);
      this.taskQueue.add(new ResetConnectionTask(this));
    }
    else if (PushServiceConstants.ACTION_SEND_PACKET.equals(str))
    {
      this.taskQueue.add(new SendPacketTask(this, new RawPacket(paramIntent.getStringExtra(PushServiceConstants.EXTRA_PACKET))));
    }
    else if (PushServiceConstants.ACTION_CLOSE_CHANNEL.equals(str))
    {
      this.taskQueue.add(new CloseTask(this));
    }
    return START_STICKY;
  }

  @Override
  public void onDestroy()
  {
    this.taskQueue.add(new CloseTask(this));
    this.taskQueue.add(new StopLoopTask(this));
    Connection.removeConnectionCreationListener(this.listener);
    super.onDestroy();
  }

  private ConnectionInfo putChannel(Intent paramIntent)
  {
    ConnectionInfo localConnectionInfo = new ConnectionInfo();
    localConnectionInfo.name = paramIntent.getStringExtra(PushServiceConstants.EXTRA_USER);
    localConnectionInfo.token = paramIntent.getStringExtra(PushServiceConstants.EXTRA_TOKEN);
    localConnectionInfo.authMethod = paramIntent.getStringExtra(PushServiceConstants.EXTRA_AUTH_METHOD);
    localConnectionInfo.security = paramIntent.getStringExtra(PushServiceConstants.EXTRA_SECURITY);
    localConnectionInfo.kick = paramIntent.getBooleanExtra(PushServiceConstants.EXTRA_KICK, false);
    localConnectionInfo.clientAttrs = paramIntent.getBundleExtra(PushServiceConstants.EXTRA_CLIENT_ATTRS);
    localConnectionInfo.cloudAttrs = paramIntent.getBundleExtra(PushServiceConstants.EXTRA_CLOUD_ATTRS);
    String str = paramIntent.getStringExtra(PushServiceConstants.EXTRA_CHANNEL_ID);
    ConnectionPool.getInstance().remove(str);
    ConnectionPool.getInstance().put(str, localConnectionInfo);
    return localConnectionInfo;
  }

  void connect()
  {
    if ((connection != null) && ((connection.isConnected()) || (connection.isConnecting())))
      return;
    if (!hostManager.hasHosts())
    {
      MyLog.warn("no xmpp host to connect to");
      return;
    }
    String str = hostManager.nextHost();
    HostManager.setXmppHost(str);
    ConnectionConfiguration localConnectionConfiguration = new ConnectionConfiguration(PushHostManager.hostName(str), PushHostManager.port(str));
    localConnectionConfiguration.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
    localConnectionConfiguration.setReconnectionAllowed(false);
    connection = new ChannelConnection(localConnectionConfiguration);
    connection.addConnectionListener(this.listener);
    try
    {
      connection.connect();
    }
    catch (XMPPException localXMPPException)
    {
      ArrayList<String> localArrayList = new ArrayList<String>();
      localArrayList.add(str);
      hostManager.reportFailedHosts(localArrayList);
      MyLog.warn("connect to " + str + " failed: " + localXMPPException.getMessage());
      this.handler.removeMessages(2);
      this.handler.sendEmptyMessageDelayed(2, RETRY_DELAY);
    }
  }

  void connectWith(ConnectionInfo paramConnectionInfo)
  {
    if ((connection == null) || (!connection.isConnected()))
    {
      // a channel opened while the connection is down (closed by a log-off, or not up yet) brings
      // it up; the channel is bound once it is connected
      paramConnectionInfo.status = ConnectionStatus.idle;
      hostManager.setResetting(false);
      connect();
      return;
    }
    paramConnectionInfo.status = ConnectionStatus.connecting;
    this.listener.channelBindBegin(paramConnectionInfo.key);
    this.taskQueue.add(new SendPacketWithCallbackTask(this, new BindPacket(paramConnectionInfo), new BindCallback(this, paramConnectionInfo)));
  }

  void reconnect()
  {
    if ((connection != null) && (connection.isConnected()))
      connection.disconnect();
    connect();
  }

  void onConnectionCreated()
  {
    connection.addPacketListener(new PacketSyncListener(this.packetSync), new AcceptAllFilter(this));
  }

  void onConnected()
  {
    hostManager.setResetting(false);
    this.handler.removeMessages(2);
    this.handler.removeMessages(1);
    this.heartbeatIndex = 0;
    this.handler.sendEmptyMessage(1);
    if (ConnectionPool.getInstance().size() > 0)
      this.handler.sendEmptyMessageDelayed(3, LOGIN_TIMEOUT);
    ConnectionInfo localConnectionInfo;
    while ((localConnectionInfo = ConnectionPool.getInstance().getIdle()) != null)
    {
      localConnectionInfo.status = ConnectionStatus.connecting;
      this.taskQueue.add(new ConnectWithInfoTask(this, localConnectionInfo));
    }
    this.packetSync.sendPending();
  }

  void onConnectionClosed(int paramInt)
  {
    this.handler.removeMessages(1);
    this.handler.removeMessages(3);
    this.packetSync.failAll(ErrorReason.CONNECTION_DOWN, "Connection to server is down");
    ConnectionPool.getInstance().resetAll(this, paramInt);
    Intent localIntent = new Intent(PushServiceConstants.ACTION_CHANNEL_CLOSED);
    localIntent.putExtra(PushServiceConstants.EXTRA_REASON, paramInt);
    sendBroadcast(localIntent.setPackage(getPackageName()));
    // a connection lost by error comes back by itself; a reset or a close reconnects or stays down on its own
    if ((paramInt != 0) && (!hostManager.isResetting()))
      this.handler.sendEmptyMessageDelayed(2, RETRY_DELAY);
  }

  void onConnectionLost()
  {
    this.handler.removeMessages(1);
  }

  void handleEvent(String paramString)
  {
    MyLog.info("push connection logged in as " + paramString);
  }

  void onChannelBound(ConnectionInfo paramConnectionInfo, boolean paramBoolean, String paramString)
  {
    if (ConnectionPool.getInstance().get(paramConnectionInfo.key) != paramConnectionInfo)
      return;
    this.handler.removeMessages(3);
    Intent localIntent = new Intent(PushServiceConstants.ACTION_CHANNEL_OPENED);
    localIntent.putExtra(PushServiceConstants.EXTRA_CHANNEL_ID, paramConnectionInfo.key);
    localIntent.putExtra(PushServiceConstants.EXTRA_SUCCEEDED, paramBoolean);
    if (paramBoolean)
    {
      paramConnectionInfo.status = ConnectionStatus.connected;
      this.listener.channelBound(paramConnectionInfo.key);
      if (paramConnectionInfo.statusText != null)
        this.taskQueue.add(new SendStatusTask(this, paramConnectionInfo, true));
    }
    else
    {
      paramConnectionInfo.status = ConnectionStatus.idle;
      localIntent.putExtra(PushServiceConstants.EXTRA_REASON_MSG, paramString);
    }
    sendBroadcast(localIntent.setPackage(getPackageName()));
  }

  // hands a received packet to the program, in the keys of the program's packet bundles
  void deliver(Packet paramPacket)
  {
    String str;
    // an error presence on a channel: the server took the channel away (the user bound it elsewhere)
    if ((paramPacket instanceof Presence) && (paramPacket.getError() != null))
    {
      Intent localIntent = new Intent(PushServiceConstants.ACTION_KICKED);
      localIntent.putExtra(PushServiceConstants.EXTRA_CHANNEL_ID, PacketFields.getChannelId(paramPacket));
      localIntent.putExtra(PushServiceConstants.EXTRA_KICK_TYPE, paramPacket.getError().getType().name().toLowerCase());
      localIntent.putExtra(PushServiceConstants.EXTRA_KICK_REASON, paramPacket.getError().getCondition());
      sendBroadcast(localIntent.setPackage(getPackageName()));
      return;
    }
    Bundle localBundle = new Bundle();
    localBundle.putString("ext_pkt_id", paramPacket.getPacketID());
    localBundle.putString("ext_from", paramPacket.getFrom());
    localBundle.putString("ext_to", paramPacket.getTo());
    if (PacketFields.getChannelId(paramPacket) != null)
      localBundle.putString("ext_chid", PacketFields.getChannelId(paramPacket));
    if ((paramPacket instanceof Message))
    {
      str = PushServiceConstants.ACTION_NEW_MESSAGE;
      Message localMessage = (Message)paramPacket;
      localBundle.putString("ext_msg_type", PacketFields.getType(localMessage));
      localBundle.putString("ext_msg_body", localMessage.getBody());
    }
    else if ((paramPacket instanceof IQ))
    {
      str = PushServiceConstants.ACTION_NEW_IQ;
      localBundle.putString("ext_iq_type", ((IQ)paramPacket).getType().toString());
    }
    else if ((paramPacket instanceof Presence))
    {
      str = PushServiceConstants.ACTION_NEW_PRESENCE;
      localBundle.putString("ext_pres_type", ((Presence)paramPacket).getType().toString());
    }
    else
    {
      return;
    }
    ArrayList<Bundle> localArrayList = new ArrayList<Bundle>();
    Iterator<PacketExtension> localIterator = paramPacket.getExtensions().iterator();
    while (localIterator.hasNext())
    {
      PacketExtension localPacketExtension = localIterator.next();
      if ((localPacketExtension instanceof CommonPacketExtension))
        localArrayList.add(((CommonPacketExtension)localPacketExtension).toBundle());
      else if ((localPacketExtension instanceof DefaultPacketExtension))
        localArrayList.add(toCommon((DefaultPacketExtension)localPacketExtension).toBundle());
    }
    localBundle.putParcelableArray("ext_exts", localArrayList.toArray(new Bundle[localArrayList.size()]));
    Intent localIntent = new Intent(str);
    localIntent.putExtra(PushServiceConstants.EXTRA_PACKET, localBundle);
    sendBroadcast(localIntent.setPackage(getPackageName()));
  }

  // an element that Smack parsed without a provider: its name, namespace and the text of its children
  private static CommonPacketExtension toCommon(DefaultPacketExtension paramDefaultPacketExtension)
  {
    ArrayList<CommonPacketExtension> localArrayList = new ArrayList<CommonPacketExtension>();
    Iterator<String> localIterator = paramDefaultPacketExtension.getNames().iterator();
    while (localIterator.hasNext())
    {
      String str = localIterator.next();
      localArrayList.add(new CommonPacketExtension(str, null, new String[0], new String[0], paramDefaultPacketExtension.getValue(str), null));
    }
    return new CommonPacketExtension(paramDefaultPacketExtension.getElementName(), paramDefaultPacketExtension.getNamespace(), new String[0], new String[0], null, localArrayList);
  }

  // a packet the program sent, already in XML
  static class RawPacket extends Packet
  {
    private final String xml;

    RawPacket(String paramString)
    {
      this.xml = paramString;
    }

    @Override
    public String toXML()
    {
      return this.xml;
    }
  }

  // asks the server to open one channel for its user
  static class BindPacket extends IQ
  {
    private final CommonPacketExtension bind;

    BindPacket(ConnectionInfo paramConnectionInfo)
    {
      setType(IQ.Type.SET);
      setFrom(paramConnectionInfo.name);
      List<String> localList1 = new ArrayList<String>();
      List<String> localList2 = new ArrayList<String>();
      localList1.add("chid");
      localList2.add(paramConnectionInfo.key);
      localList1.add("token");
      localList2.add(paramConnectionInfo.token);
      localList1.add("method");
      localList2.add(paramConnectionInfo.authMethod);
      localList1.add("kick");
      localList2.add(String.valueOf(paramConnectionInfo.kick));
      ArrayList<CommonPacketExtension> localArrayList = new ArrayList<CommonPacketExtension>();
      localArrayList.add(attributes("client_attrs", paramConnectionInfo.clientAttrs));
      localArrayList.add(attributes("cloud_attrs", paramConnectionInfo.cloudAttrs));
      this.bind = new CommonPacketExtension("bind", "xm", localList1.toArray(new String[0]), localList2.toArray(new String[0]), null, localArrayList);
    }

    private static CommonPacketExtension attributes(String paramString, Bundle paramBundle)
    {
      ArrayList<String> localArrayList1 = new ArrayList<String>();
      ArrayList<String> localArrayList2 = new ArrayList<String>();
      if (paramBundle != null)
        for (String str : paramBundle.keySet())
        {
          localArrayList1.add(str);
          localArrayList2.add(paramBundle.getString(str));
        }
      return new CommonPacketExtension(paramString, null, localArrayList1.toArray(new String[0]), localArrayList2.toArray(new String[0]));
    }

    @Override
    public String getChildElementXML()
    {
      return this.bind.toXML();
    }
  }

  static class BindCallback implements PacketCallback
  {
    private final ConnectionInfo info;
    private final XMPushService service;

    BindCallback(XMPushService paramXMPushService, ConnectionInfo paramConnectionInfo)
    {
      this.service = paramXMPushService;
      this.info = paramConnectionInfo;
    }

    @Override
    public void onSuccess()
    {
      this.service.onChannelBound(this.info, true, null);
    }

    @Override
    public void onError(ErrorReason paramErrorReason, String paramString)
    {
      this.service.onChannelBound(this.info, false, paramString);
    }

    @Override
    public void onResponse(String paramString1, String paramString2, String paramString3, String paramString4)
    {
      MyLog.v("bind answer for channel " + this.info.key + ": " + paramString4);
    }
  }

  // closes every channel and the connection, and keeps it closed
  static class CloseTask extends ServiceTask
  {
    final XMPushService service;

    CloseTask(XMPushService paramXMPushService)
    {
      this.service = paramXMPushService;
    }

    @Override
    void execute()
    {
      this.service.handler.removeMessages(2);
      hostManager.setResetting(true);
      if ((connection != null) && ((connection.isConnected()) || (connection.isConnecting())))
        connection.disconnect();
    }
  }
}
