/*
 * Reasons passed to PacketCallback.onError; SendPacketWithCallbackTask reports CONNECTION_DOWN.
 */
package com.xiaomi.push.service;

public enum ErrorReason
{
  EXCEPTION_OCCUR,
  SERVICE_DOWN,
  CONNECTION_DOWN,
  ANSWER_ERROR,
  ANSWER_TIMEOUT
}
