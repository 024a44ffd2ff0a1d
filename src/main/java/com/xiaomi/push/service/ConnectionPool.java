package com.xiaomi.push.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectionPool
{
  private static ConnectionPool instance;
  private ConcurrentHashMap<String, ConnectionInfo> connections = new ConcurrentHashMap<String, ConnectionInfo>();

  private ConnectionPool()
  {
  }

  public static ConnectionPool getInstance()
  {
    if (instance == null)
      instance = new ConnectionPool();
    return instance;
  }

  public void put(String paramString, ConnectionInfo paramConnectionInfo)
  {
    paramConnectionInfo.key = paramString;
    this.connections.putIfAbsent(paramString, paramConnectionInfo);
  }

  public void remove(String paramString)
  {
    this.connections.remove(paramString);
  }

  public void resetAll(Context paramContext, int paramInt)
  {
    Iterator<ConnectionInfo> localIterator = this.connections.values().iterator();
    while (localIterator.hasNext())
    {
      ConnectionInfo localConnectionInfo = localIterator.next();
      StatsReporter.report(paramContext, localConnectionInfo.key, localConnectionInfo.name, paramInt);
      localConnectionInfo.status = ConnectionStatus.idle;
    }
  }

  public int size()
  {
    return this.connections.size();
  }

  public ConnectionInfo get(String paramString)
  {
    return this.connections.get(paramString);
  }

  public ConnectionInfo getIdle()
  {
    ConnectionInfo localObject = null;
    Iterator<ConnectionInfo> localIterator = this.connections.values().iterator();
    while (true)
    {
      if (localIterator.hasNext())
      {
        ConnectionInfo localConnectionInfo = localIterator.next();
        if (!localConnectionInfo.status.equals(ConnectionStatus.idle))
          continue;
        localObject = localConnectionInfo;
      }
      return localObject;
    }
  }

  public List<String> findKeysByName(String paramString)
  {
    ArrayList<String> localArrayList = new ArrayList<String>();
    Iterator<Map.Entry<String, ConnectionInfo>> localIterator = this.connections.entrySet().iterator();
    while (localIterator.hasNext())
    {
      Map.Entry<String, ConnectionInfo> localEntry = localIterator.next();
      if (!paramString.equals(localEntry.getValue().name))
        continue;
      localArrayList.add(localEntry.getKey());
    }
    return localArrayList;
  }
}
