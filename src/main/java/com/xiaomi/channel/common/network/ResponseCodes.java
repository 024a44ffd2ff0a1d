/*
 * Shared string constants for JSON reply keys, status values and server error codes used when
 * reading and writing server responses in this package.
 */
package com.xiaomi.channel.common.network;

/**
 *
 * Response keys and status codes.
 *
 */
public class ResponseCodes {

  // Status
  public static final String STATUS_KEY = "S";
  public static final String RESPONSE_KEY = "R";
  /**
   * The _ALT keys hold the same strings as their primary counterparts, so a lookup through either
   * name reads the same JSON field.
   */
  public static final String STATUS_KEY_ALT = "S";
  public static final String RESPONSE_KEY_ALT = "R";

  // Others
  public static final String DESCRIPTION_KEY = "description";
  public static final String DESCRIPTION_KEY_ALT = "description";
  public static final String CODE_KEY = "code";
  public static final String CODE_KEY_ALT = "code";

  public static final String DATA_KEY = "data";
  public static final String LIST_KEY = "list";
  public static final String RESULT_KEY = "result";
  public static final String EMPTY = "";

  // Status codes
  public static final String OK_LOWER = "ok";
  /**
   * Status checks in this package compare against OK_LOWER with equalsIgnoreCase, so a reply
   * carrying OK_UPPER passes them as well.
   */
  public static final String OK_UPPER = "OK";
  public static final String ERROR_STATUS = "Err";

  // Error codes
  public static final String CODE_400 = "400";
  public static final String CODE_401 = "401";
  public static final String CODE_402 = "402";
  public static final String CODE_1001 = "1001";

  public static final String CODE_CONFLICT = "25004";
  public static final String CODE_BINDED = "binded";
  public static final String CODE_CONFLICT_NICKNAME = "25001";
  public static final String CODE_CONFLICT_BINDED = "25005";
  public static final String CODE_CONFLICT_SENDPHONE = "25002";
  public static final String CODE_CONFLICT_PHONE = "25003";
  public static final String CODE_CONFLICT_REBIND = "24005";

}
