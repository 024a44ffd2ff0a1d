/*
 * Receives the outcome of a sent packet: success, an error with its reason, or a response's id,
 * addresses and XML.
 */
package com.xiaomi.push.service;

public abstract interface PacketCallback
{
  public abstract void onSuccess();

  public abstract void onError(ErrorReason reason, String message);

  public abstract void onResponse(String packetId, String from, String to, String xml);
}
