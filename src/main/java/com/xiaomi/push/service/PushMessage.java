/*
 * A plain holder of a push message's fields, with no logic.
 */
package com.xiaomi.push.service;

import java.util.Map;

public class PushMessage
{
  public int code;
  public Map<String, String> extras;
  public String id;
  public String message;
  public String token;
}
