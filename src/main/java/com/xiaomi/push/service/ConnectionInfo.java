/*
 * Plain mutable record of one channel: it is filled from an open or reset intent, read when its
 * bind packet is built, and updated as binds succeed or fail.
 */
package com.xiaomi.push.service;

import android.os.Bundle;

/**
 * One channel over the push connection: its id (key), the user that opens it and what the bind
 * needs, and where it stands.
 */
public class ConnectionInfo
{
  public String key;
  public String name;
  public String token;
  public String authMethod;
  public String security;
  public boolean kick;
  public Bundle clientAttrs;
  public Bundle cloudAttrs;
  public ConnectionStatus status = ConnectionStatus.idle;
  public String statusText;
}
