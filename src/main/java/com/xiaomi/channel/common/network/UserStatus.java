/*
 * Result of a user status query; Boolean fields left null mean the server sent no value, unlike
 * false, while plain fields default to false or zero.
 */
package com.xiaomi.channel.common.network;

public class UserStatus {

    public Boolean voipEnabled = null;
    public Boolean videoEnabled = null;
    public String statusText;
    public boolean online = false;
    public boolean yypadEnabled = false;
    public boolean voipPushEnabled = false;
    public Boolean pushEnabled = null;
    public String deviceModel;
    public boolean reserved = false;
    public int videoWidth;
    public int videoHeight;
    public int frequency;
    public String publicIp;
    public String codec;
    public String videoCodec;
    public String networkType;
}
