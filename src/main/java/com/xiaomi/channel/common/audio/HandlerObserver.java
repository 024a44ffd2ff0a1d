/*
 * Bridges java.util.Observable notifications onto an Android Handler. Each update wraps its data
 * object in a Message and sends it, so the event is handled on the handler's thread. The create
 * factory builds that handler around an AudioEventListener.
 */
package com.xiaomi.channel.common.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Observable;
import java.util.Observer;

/**
 * 消息处理类
 */
public class HandlerObserver implements Observer {
  private final Handler handler;

  public HandlerObserver(Handler handler) {
    this.handler = handler;
  }

  public static HandlerObserver create(Context context, AudioEventListener listener) {
    AudioEventHandler handler = new AudioEventHandler(listener);
    return new HandlerObserver(handler);
  }

  public Handler getHandler() {
    return handler;
  }

  @Override
  public void update(Observable observable, Object data) {
    // Only obj is set and what stays 0, so the receiving handler must read the event from obj.
    Message message = new Message();
    message.obj = data;
    handler.sendMessage(message);
  }
}
