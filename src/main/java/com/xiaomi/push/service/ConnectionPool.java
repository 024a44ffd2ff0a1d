/*
 * Keeps the process-wide set of ConnectionInfo entries, keyed by string, in a concurrent map. Each
 * key is added once, and entries are looked up by key or by name. resetAll reports every entry to
 * StatsReporter with the given reason and then marks it idle.
 */
package com.xiaomi.push.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectionPool
{
  /**
   * Created lazily on the first getInstance call.
   */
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

  public void put(String key, ConnectionInfo info)
  {
    // The key is written into info even when it is already present; in that case putIfAbsent keeps
    // the existing entry and the passed info is not stored.
    info.key = key;
    this.connections.putIfAbsent(key, info);
  }

  public void remove(String key)
  {
    this.connections.remove(key);
  }

  public void resetAll(Context context, int reason)
  {
    Iterator<ConnectionInfo> iterator = this.connections.values().iterator();
    while (iterator.hasNext())
    {
      ConnectionInfo info = iterator.next();
      StatsReporter.report(context, info.key, info.name, reason);
      info.status = ConnectionStatus.idle;
    }
  }

  public int size()
  {
    return this.connections.size();
  }

  public ConnectionInfo get(String key)
  {
    return this.connections.get(key);
  }

  /**
   * Returns the first entry whose status is idle, in the map's iteration order, or null when the
   * pool is empty or has no idle entry.
   */
  public ConnectionInfo getIdle()
  {
    ConnectionInfo idle = null;
    Iterator<ConnectionInfo> iterator = this.connections.values().iterator();
    while (true)
    {
      if (iterator.hasNext())
      {
        ConnectionInfo info = iterator.next();
        if (!info.status.equals(ConnectionStatus.idle))
          continue;
        idle = info;
      }
      return idle;
    }
  }

  /**
   * Collects every key whose entry carries this name; an empty list means no match. The name must
   * not be null, because equals is called on it.
   */
  public List<String> findKeysByName(String name)
  {
    ArrayList<String> keys = new ArrayList<String>();
    Iterator<Map.Entry<String, ConnectionInfo>> iterator = this.connections.entrySet().iterator();
    while (iterator.hasNext())
    {
      Map.Entry<String, ConnectionInfo> entry = iterator.next();
      if (!name.equals(entry.getValue().name))
        continue;
      keys.add(entry.getKey());
    }
    return keys;
  }
}
