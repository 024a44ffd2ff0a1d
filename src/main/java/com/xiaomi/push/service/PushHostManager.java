/*
 * Holds the map of host to failure count and leaves choosing and penalizing hosts to HostManager.
 * It also keeps a resetting flag that CloseTask sets and onConnectionClosed reads to skip the
 * automatic retry.
 */
package com.xiaomi.push.service;

import com.xiaomi.channel.common.network.HostManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The XMPP hosts the service was started with, each with the count of its failures; the next
 * connect goes to the host that failed least. A host is "name" or "name:port".
 */
class PushHostManager
{
  private final Map<String, Integer> hosts = new ConcurrentHashMap<String, Integer>();
  private boolean resetting = false;

  void setHosts(Map<String, Integer> hosts)
  {
    this.hosts.clear();
    if (hosts != null)
      this.hosts.putAll(hosts);
  }

  boolean hasHosts()
  {
    return !this.hosts.isEmpty();
  }

  String nextHost()
  {
    return HostManager.selectLeastLoadedHost(this.hosts, null);
  }

  void reportFailedHosts(List<String> failedHosts)
  {
    HostManager.penalizeHosts(this.hosts, failedHosts);
  }

  void setResetting(boolean resetting)
  {
    this.resetting = resetting;
  }

  boolean isResetting()
  {
    return this.resetting;
  }

  static String hostName(String host)
  {
    int colon = host.lastIndexOf(':');
    // Splits at the last colon: "h:5223" gives the name "h" and port 5223, while "h" alone gets
    // DEFAULT_PORT. A colon at index 0 keeps the whole text as the name.
    return colon > 0 ? host.substring(0, colon) : host;
  }

  static int port(String host)
  {
    int colon = host.lastIndexOf(':');
    // A port part that is not a number throws NumberFormatException.
    return colon > 0 ? Integer.parseInt(host.substring(colon + 1)) : PushServiceConstants.DEFAULT_PORT;
  }
}
