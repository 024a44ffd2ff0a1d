/*
 * Runs as a started, unbound Android service. onStartCommand turns each intent into a ServiceTask
 * on taskQueue, and a TaskLoop thread runs these tasks, so network work stays off the main thread.
 * The static connection, the host list and the ConnectionPool of channels are shared with
 * PacketSync and the task classes. Connection events reach onConnected, onConnectionClosed and
 * onConnectionLost, which schedule numbered handler messages: 0 while answers are awaited, 1 after
 * a connect, 2 after a failed connect or a close by error, and 3 while channels wait for their
 * first bind answer. Received packets go through PacketSync to deliver, which broadcasts them to
 * this package only.
 */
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
  /**
   * Each new connection resets heartbeatIndex to 0 in onConnected.
   */
  static int[] mobileHeartbeatDelays = { 60000, 120000, 240000, 240000, 240000, 240000 };
  /**
   * The wait before message 2 after a failed connect or a close by error. After a failure the
   * pending message is removed first, so that path keeps at most one scheduled.
   */
  static final long RETRY_DELAY = 10000L;
  /**
   * The wait before message 3. It is scheduled at connect only when the pool holds channels, and
   * removed by the first bind answer or by a close.
   */
  static final long LOGIN_TIMEOUT = 30000L;
  /**
   * Static so that PacketSync and the tasks reach the same connection; it is replaced on every new
   * connect attempt.
   */
  static ChannelConnection connection;
  static PushHostManager hostManager = new PushHostManager();
  ServiceHandler handler;
  int heartbeatIndex = 0;
  PacketSync packetSync;
  LinkedBlockingQueue<ServiceTask> taskQueue = new LinkedBlockingQueue<ServiceTask>();
  private ReconnectListener listener;
  private Thread loopThread;

  @Override
  public IBinder onBind(Intent intent)
  {
    return null;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // The handler and PacketSync are created before the listener and the loop, since PacketSync
    // and the tasks use service.handler.
    this.handler = new ServiceHandler(this);
    this.packetSync = new PacketSync(this);
    this.listener = new ReconnectListener(this);
    Connection.addConnectionCreationListener(this.listener);
    new ChatExtensionProvider().register();
    this.loopThread = new Thread(new TaskLoop(this), "push-task-loop");
    this.loopThread.start();
    // setPackage keeps this broadcast, like every other broadcast here, inside the program's own
    // package.
    sendBroadcast(new Intent(PushServiceConstants.ACTION_SERVICE_STARTED).setPackage(getPackageName()));
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // A sticky restart can deliver a null intent; it then matches no action and nothing is queued.
    String action = intent == null ? null : intent.getAction();
    if (PushServiceConstants.ACTION_START.equals(action))
    {
      Serializable hosts = intent.getSerializableExtra(PushServiceConstants.EXTRA_HOSTS);
      // A value of another type leaves the earlier hosts in place. The map's keys and values are
      // taken as String and Integer without a check.
      if (hosts instanceof Map)
        hostManager.setHosts((Map<String, Integer>)hosts);
      // Queuing the connect rather than running it here keeps network work off the main thread,
      // where onStartCommand runs.
      this.taskQueue.add(new ConnectTask(this));
    }
    else if (PushServiceConstants.ACTION_OPEN_CHANNEL.equals(action))
    {
      this.taskQueue.add(new ConnectWithInfoTask(this, putChannel(intent)));
    }
    else if (PushServiceConstants.ACTION_RESET_CONNECTION.equals(action))
    {
      // The channel is only stored here; no bind task is queued for it.
      putChannel(intent);
      this.taskQueue.add(new ResetConnectionTask(this));
    }
    else if (PushServiceConstants.ACTION_SEND_PACKET.equals(action))
    {
      // The XML text is wrapped without being parsed, and no answer callback is attached.
      this.taskQueue.add(new SendPacketTask(this, new RawPacket(intent.getStringExtra(PushServiceConstants.EXTRA_PACKET))));
    }
    else if (PushServiceConstants.ACTION_CLOSE_CHANNEL.equals(action))
    {
      this.taskQueue.add(new CloseTask(this));
    }
    // START_STICKY asks the system to restart the service after it is killed, which is how a null
    // intent arrives.
    return START_STICKY;
  }

  @Override
  public void onDestroy()
  {
    // The close is queued before StopLoopTask so the loop disconnects before it ends. Both run on
    // the loop thread after this method returns.
    this.taskQueue.add(new CloseTask(this));
    this.taskQueue.add(new StopLoopTask(this));
    Connection.removeConnectionCreationListener(this.listener);
    super.onDestroy();
  }

  private ConnectionInfo putChannel(Intent intent)
  {
    ConnectionInfo info = new ConnectionInfo();
    info.name = intent.getStringExtra(PushServiceConstants.EXTRA_USER);
    info.token = intent.getStringExtra(PushServiceConstants.EXTRA_TOKEN);
    info.authMethod = intent.getStringExtra(PushServiceConstants.EXTRA_AUTH_METHOD);
    info.security = intent.getStringExtra(PushServiceConstants.EXTRA_SECURITY);
    info.kick = intent.getBooleanExtra(PushServiceConstants.EXTRA_KICK, false);
    info.clientAttrs = intent.getBundleExtra(PushServiceConstants.EXTRA_CLIENT_ATTRS);
    info.cloudAttrs = intent.getBundleExtra(PushServiceConstants.EXTRA_CLOUD_ATTRS);
    String channelId = intent.getStringExtra(PushServiceConstants.EXTRA_CHANNEL_ID);
    // Removing the old entry and putting a new object means a bind still running for the old
    // object later fails onChannelBound's identity check and is ignored.
    ConnectionPool.getInstance().remove(channelId);
    ConnectionPool.getInstance().put(channelId, info);
    return info;
  }

  void connect()
  {
    // Returns early while connected or connecting, so repeated ConnectTasks and retries do not
    // open a second connection.
    if ((connection != null) && ((connection.isConnected()) || (connection.isConnecting())))
      return;
    // With no hosts, no retry is scheduled either; a later ACTION_START with hosts is needed.
    if (!hostManager.hasHosts())
    {
      MyLog.warn("no xmpp host to connect to");
      return;
    }
    String host = hostManager.nextHost();
    HostManager.setXmppHost(host);
    ConnectionConfiguration config = new ConnectionConfiguration(PushHostManager.hostName(host), PushHostManager.port(host));
    config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
    // Smack's own reconnection is off, so retries come only from the message 2 this class
    // schedules.
    config.setReconnectionAllowed(false);
    connection = new ChannelConnection(config);
    connection.addConnectionListener(this.listener);
    try
    {
      connection.connect();
    }
    catch (XMPPException e)
    {
      ArrayList<String> failedHosts = new ArrayList<String>();
      failedHosts.add(host);
      // The failed host is reported to the host counts, so the retry after RETRY_DELAY can pick a
      // different host.
      hostManager.reportFailedHosts(failedHosts);
      MyLog.warn("connect to " + host + " failed: " + e.getMessage());
      this.handler.removeMessages(2);
      this.handler.sendEmptyMessageDelayed(2, RETRY_DELAY);
    }
  }

  void connectWith(ConnectionInfo info)
  {
    if ((connection == null) || (!connection.isConnected()))
    {
      // a channel opened while the connection is down (closed by a log-off, or not up yet) brings
      // it up; the channel is bound once it is connected
      info.status = ConnectionStatus.idle;
      hostManager.setResetting(false);
      connect();
      return;
    }
    // Reached only while connected: the bind is queued as its own task rather than sent from here.
    info.status = ConnectionStatus.connecting;
    this.listener.channelBindBegin(info.key);
    this.taskQueue.add(new SendPacketWithCallbackTask(this, new BindPacket(info), new BindCallback(this, info)));
  }

  void reconnect()
  {
    // A connection that is still connecting is not dropped, and connect then returns at once.
    if ((connection != null) && (connection.isConnected()))
      connection.disconnect();
    connect();
  }

  void onConnectionCreated()
  {
    // Every packet of the new connection goes to PacketSync, which matches answers and hands the
    // rest to deliver.
    connection.addPacketListener(new PacketSyncListener(this.packetSync), new AcceptAllFilter(this));
  }

  void onConnected()
  {
    // Clears the resetting flag set by a close, cancels any retry, and restarts the heartbeat from
    // its first delay.
    hostManager.setResetting(false);
    this.handler.removeMessages(2);
    this.handler.removeMessages(1);
    this.heartbeatIndex = 0;
    this.handler.sendEmptyMessage(1);
    if (ConnectionPool.getInstance().size() > 0)
      this.handler.sendEmptyMessageDelayed(3, LOGIN_TIMEOUT);
    ConnectionInfo info;
    // Each idle channel is marked connecting as it is taken, and its bind is queued as a
    // ConnectWithInfoTask.
    while ((info = ConnectionPool.getInstance().getIdle()) != null)
    {
      info.status = ConnectionStatus.connecting;
      this.taskQueue.add(new ConnectWithInfoTask(this, info));
    }
    // Held packets are sent directly here, while the binds wait in the queue.
    this.packetSync.sendPending();
  }

  void onConnectionClosed(int reason)
  {
    this.handler.removeMessages(1);
    // Stops the heartbeat and the login timeout. failAll also clears the answer timer and tells
    // every waiting caller, pending binds included, that the connection is down. For example,
    // reason 0 never retries, and neither does a nonzero reason after CloseTask has set resetting.
    this.handler.removeMessages(3);
    this.packetSync.failAll(ErrorReason.CONNECTION_DOWN, "Connection to server is down");
    ConnectionPool.getInstance().resetAll(this, reason);
    Intent intent = new Intent(PushServiceConstants.ACTION_CHANNEL_CLOSED);
    intent.putExtra(PushServiceConstants.EXTRA_REASON, reason);
    sendBroadcast(intent.setPackage(getPackageName()));
    // a connection lost by error comes back by itself; a reset or a close reconnects or stays down on its own
    if ((reason != 0) && (!hostManager.isResetting()))
      this.handler.sendEmptyMessageDelayed(2, RETRY_DELAY);
  }

  void onConnectionLost()
  {
    // Only the heartbeat stops; no retry is scheduled, and callbacks keep waiting for their timer.
    this.handler.removeMessages(1);
  }

  void handleEvent(String user)
  {
    MyLog.info("push connection logged in as " + user);
  }

  void onChannelBound(ConnectionInfo info, boolean succeeded, String reasonMessage)
  {
    // Ignores answers for a channel object that is no longer in the pool, as happens after the
    // same id is opened again.
    if (ConnectionPool.getInstance().get(info.key) != info)
      return;
    // The first bind answer for any channel, success or failure, cancels the login timeout for all
    // channels.
    this.handler.removeMessages(3);
    Intent intent = new Intent(PushServiceConstants.ACTION_CHANNEL_OPENED);
    intent.putExtra(PushServiceConstants.EXTRA_CHANNEL_ID, info.key);
    intent.putExtra(PushServiceConstants.EXTRA_SUCCEEDED, succeeded);
    if (succeeded)
    {
      info.status = ConnectionStatus.connected;
      this.listener.channelBound(info.key);
      // A channel with statusText gets a status send queued once it is bound.
      if (info.statusText != null)
        this.taskQueue.add(new SendStatusTask(this, info, true));
    }
    else
    {
      // Back to idle, so the getIdle loop in a later onConnected can pick it up again.
      info.status = ConnectionStatus.idle;
      intent.putExtra(PushServiceConstants.EXTRA_REASON_MSG, reasonMessage);
    }
    sendBroadcast(intent.setPackage(getPackageName()));
  }

  // hands a received packet to the program, in the keys of the program's packet bundles
  void deliver(Packet packet)
  {
    String action;
    // an error presence on a channel: the server took the channel away (the user bound it elsewhere)
    if ((packet instanceof Presence) && (packet.getError() != null))
    {
      Intent intent = new Intent(PushServiceConstants.ACTION_KICKED);
      intent.putExtra(PushServiceConstants.EXTRA_CHANNEL_ID, PacketFields.getChannelId(packet));
      // The kick type is the error type's enum name in lower case, for example "cancel" for
      // CANCEL.
      intent.putExtra(PushServiceConstants.EXTRA_KICK_TYPE, packet.getError().getType().name().toLowerCase());
      intent.putExtra(PushServiceConstants.EXTRA_KICK_REASON, packet.getError().getCondition());
      sendBroadcast(intent.setPackage(getPackageName()));
      return;
    }
    Bundle bundle = new Bundle();
    bundle.putString("ext_pkt_id", packet.getPacketID());
    bundle.putString("ext_from", packet.getFrom());
    bundle.putString("ext_to", packet.getTo());
    if (PacketFields.getChannelId(packet) != null)
      bundle.putString("ext_chid", PacketFields.getChannelId(packet));
    if ((packet instanceof Message))
    {
      action = PushServiceConstants.ACTION_NEW_MESSAGE;
      Message message = (Message)packet;
      bundle.putString("ext_msg_type", PacketFields.getType(message));
      bundle.putString("ext_msg_body", message.getBody());
    }
    else if ((packet instanceof IQ))
    {
      action = PushServiceConstants.ACTION_NEW_IQ;
      bundle.putString("ext_iq_type", ((IQ)packet).getType().toString());
    }
    else if ((packet instanceof Presence))
    {
      action = PushServiceConstants.ACTION_NEW_PRESENCE;
      bundle.putString("ext_pres_type", ((Presence)packet).getType().toString());
    }
    else
    {
      // Other packet kinds are dropped without a broadcast.
      return;
    }
    ArrayList<Bundle> extensions = new ArrayList<Bundle>();
    Iterator<PacketExtension> iterator = packet.getExtensions().iterator();
    while (iterator.hasNext())
    {
      PacketExtension extension = iterator.next();
      // Extensions of other classes are left out, and a packet with no extensions still gets an
      // empty ext_exts array.
      if ((extension instanceof CommonPacketExtension))
        extensions.add(((CommonPacketExtension)extension).toBundle());
      else if ((extension instanceof DefaultPacketExtension))
        extensions.add(toCommon((DefaultPacketExtension)extension).toBundle());
    }
    bundle.putParcelableArray("ext_exts", extensions.toArray(new Bundle[extensions.size()]));
    Intent intent = new Intent(action);
    intent.putExtra(PushServiceConstants.EXTRA_PACKET, bundle);
    sendBroadcast(intent.setPackage(getPackageName()));
  }

  // an element that Smack parsed without a provider: its name, namespace and the text of its children
  private static CommonPacketExtension toCommon(DefaultPacketExtension extension)
  {
    ArrayList<CommonPacketExtension> children = new ArrayList<CommonPacketExtension>();
    Iterator<String> iterator = extension.getNames().iterator();
    while (iterator.hasNext())
    {
      String name = iterator.next();
      // Each child becomes a text-only element with no namespace, attributes or children. For <x
      // xmlns="n"><a>1</a></x> the result is element x in namespace n, with one child a holding
      // "1".
      children.add(new CommonPacketExtension(name, null, new String[0], new String[0], extension.getValue(name), null));
    }
    return new CommonPacketExtension(extension.getElementName(), extension.getNamespace(), new String[0], new String[0], null, children);
  }

  // a packet the program sent, already in XML
  static class RawPacket extends Packet
  {
    private final String xml;

    RawPacket(String xml)
    {
      this.xml = xml;
    }

    @Override
    public String toXML()
    {
      // Returns the text unchanged, so exactly what the program wrote goes out.
      return this.xml;
    }
  }

  // asks the server to open one channel for its user
  static class BindPacket extends IQ
  {
    private final CommonPacketExtension bind;

    BindPacket(ConnectionInfo info)
    {
      // Builds an IQ of type set from the user, whose one child is the bind element in namespace
      // "xm". It carries chid, token, method and kick ("true" or "false") attributes, and always
      // has client_attrs and cloud_attrs children, even when they are empty.
      setType(IQ.Type.SET);
      setFrom(info.name);
      List<String> attributeNames = new ArrayList<String>();
      List<String> attributeValues = new ArrayList<String>();
      attributeNames.add("chid");
      attributeValues.add(info.key);
      attributeNames.add("token");
      attributeValues.add(info.token);
      attributeNames.add("method");
      attributeValues.add(info.authMethod);
      attributeNames.add("kick");
      attributeValues.add(String.valueOf(info.kick));
      ArrayList<CommonPacketExtension> children = new ArrayList<CommonPacketExtension>();
      children.add(attributes("client_attrs", info.clientAttrs));
      children.add(attributes("cloud_attrs", info.cloudAttrs));
      this.bind = new CommonPacketExtension("bind", "xm", attributeNames.toArray(new String[0]), attributeValues.toArray(new String[0]), null, children);
    }

    private static CommonPacketExtension attributes(String elementName, Bundle attrs)
    {
      ArrayList<String> names = new ArrayList<String>();
      ArrayList<String> values = new ArrayList<String>();
      // A null bundle gives an element with no attributes; every value is read with getString.
      if (attrs != null)
        for (String key : attrs.keySet())
        {
          names.add(key);
          values.add(attrs.getString(key));
        }
      return new CommonPacketExtension(elementName, null, names.toArray(new String[0]), values.toArray(new String[0]));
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

    BindCallback(XMPushService service, ConnectionInfo info)
    {
      this.service = service;
      this.info = info;
    }

    @Override
    public void onSuccess()
    {
      this.service.onChannelBound(this.info, true, null);
    }

    @Override
    public void onError(ErrorReason reason, String message)
    {
      this.service.onChannelBound(this.info, false, message);
    }

    @Override
    public void onResponse(String packetId, String from, String to, String xml)
    {
      // Only logged: PacketSync calls this just before onSuccess, and the result is handled there.
      MyLog.v("bind answer for channel " + this.info.key + ": " + xml);
    }
  }

  // closes every channel and the connection, and keeps it closed
  static class CloseTask extends ServiceTask
  {
    final XMPushService service;

    CloseTask(XMPushService service)
    {
      this.service = service;
    }

    @Override
    void execute()
    {
      // Cancels any pending retry and sets resetting first, so the close this causes is not
      // followed by an automatic reconnect in onConnectionClosed.
      this.service.handler.removeMessages(2);
      hostManager.setResetting(true);
      // A connection that is still connecting is dropped as well. The flag is cleared again by the
      // next onConnected or connectWith.
      if ((connection != null) && ((connection.isConnected()) || (connection.isConnecting())))
        connection.disconnect();
    }
  }
}
