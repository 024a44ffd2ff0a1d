/*
 * Maps packet types to ChannelDataListener handlers in a SparseArray and keeps one separately set
 * current listener; an unregistered type yields null, and putHandler replaces an existing entry.
 */
package com.duowan.mobile.xiaomi.media.channel;

import android.util.SparseArray;

public class ProtoRegistry
{
  private SparseArray<ChannelDataListener> handlers = new SparseArray();
  
  private ChannelDataListener current = null;
  
  public ChannelDataListener getCurrent() {
    return this.current;
  }
  
  public ChannelDataListener getHandler(int type) { return this.handlers.get(type); }

  
  public void putHandler(int type, ChannelDataListener handler)
  {
    this.handlers.put(type, handler);
  }
  
  public void setCurrent(ChannelDataListener media) { this.current = media; }

}
