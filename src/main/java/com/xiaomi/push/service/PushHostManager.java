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

  void setHosts(Map<String, Integer> paramMap)
  {
    this.hosts.clear();
    if (paramMap != null)
      this.hosts.putAll(paramMap);
  }

  boolean hasHosts()
  {
    return !this.hosts.isEmpty();
  }

  String nextHost()
  {
    return HostManager.selectLeastLoadedHost(this.hosts, null);
  }

  void reportFailedHosts(List<String> paramList)
  {
    HostManager.penalizeHosts(this.hosts, paramList);
  }

  void setResetting(boolean paramBoolean)
  {
    this.resetting = paramBoolean;
  }

  boolean isResetting()
  {
    return this.resetting;
  }

  static String hostName(String paramString)
  {
    int i = paramString.lastIndexOf(':');
    return i > 0 ? paramString.substring(0, i) : paramString;
  }

  static int port(String paramString)
  {
    int i = paramString.lastIndexOf(':');
    return i > 0 ? Integer.parseInt(paramString.substring(i + 1)) : PushServiceConstants.DEFAULT_PORT;
  }
}
