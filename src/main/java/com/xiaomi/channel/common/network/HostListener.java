/*
 * Callback run after HostFetchTask successfully applies a fetched host list.
 */
package com.xiaomi.channel.common.network;

public abstract interface HostListener
{
  public abstract void onHostsUpdated();
}
