/*
 * Names the intent actions and extra keys shared by PushSender, XMPushService and the program's
 * receivers, so that both ends of each intent agree on the strings.
 */
package com.xiaomi.push.service;

public class PushServiceConstants
{
  // intents the program sends to XMPushService
  public static final String ACTION_START = "com.xiaomi.push.START";
  public static final String ACTION_OPEN_CHANNEL = "com.xiaomi.push.OPEN_CHANNEL";
  public static final String ACTION_CLOSE_CHANNEL = "com.xiaomi.push.CLOSE_CHANNEL";
  public static final String ACTION_RESET_CONNECTION = "com.xiaomi.push.RESET_CONNECTION";
  public static final String ACTION_SEND_PACKET = "com.xiaomi.push.SEND_PACKET";

  // broadcasts XMPushService sends to the program
  public static final String ACTION_SERVICE_STARTED = "com.xiaomi.push.service_started";
  /**
   * Carries EXTRA_CHANNEL_ID and EXTRA_SUCCEEDED, plus EXTRA_REASON_MSG only on failure.
   */
  public static final String ACTION_CHANNEL_OPENED = "com.xiaomi.push.channel_opened";
  /**
   * Carries EXTRA_REASON, the close reason passed to onConnectionClosed; 0 never leads to an
   * automatic retry.
   */
  public static final String ACTION_CHANNEL_CLOSED = "com.xiaomi.push.channel_closed";
  public static final String ACTION_NEW_MESSAGE = "com.xiaomi.push.new_msg";
  public static final String ACTION_NEW_IQ = "com.xiaomi.push.new_iq";
  public static final String ACTION_NEW_PRESENCE = "com.xiaomi.push.new_pres";
  /**
   * Sent for a presence that carries an error, with the channel id, the error type in lower case
   * and the error's condition.
   */
  public static final String ACTION_KICKED = "com.xiaomi.push.kicked";

  /**
   * The value must be a Serializable Map of host to failure count; anything else leaves the hosts
   * unchanged.
   */
  public static final String EXTRA_HOSTS = "msg_data_hots";
  /**
   * Holds XML text on requests to the service, and a Bundle of packet fields on the new-packet
   * broadcasts.
   */
  public static final String EXTRA_PACKET = "ext_packet";
  public static final String EXTRA_CHANNEL_ID = "ext_chid";
  public static final String EXTRA_USER = "ext_user";
  public static final String EXTRA_TOKEN = "ext_token";
  public static final String EXTRA_AUTH_METHOD = "ext_auth_method";
  public static final String EXTRA_SECURITY = "ext_security";
  public static final String EXTRA_KICK = "ext_kick";
  public static final String EXTRA_CLIENT_ATTRS = "ext_client_attr";
  public static final String EXTRA_CLOUD_ATTRS = "ext_cloud_attr";
  public static final String EXTRA_SUCCEEDED = "ext_succeeded";
  public static final String EXTRA_REASON = "ext_reason";
  public static final String EXTRA_REASON_MSG = "ext_reason_msg";
  public static final String EXTRA_KICK_TYPE = "ext_kick_type";
  public static final String EXTRA_KICK_REASON = "ext_kick_reason";

  /**
   * The standard XMPP client port, used for hosts given without a port.
   */
  public static final int DEFAULT_PORT = 5222;
}
