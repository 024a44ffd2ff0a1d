/*
 * Asks the server about another user's presence and capabilities, and separately whether an email
 * address is registered. queryUserStatus sends the current account's uuid and the friend's uuid,
 * then reads the "R" object of an ok reply into a UserStatus whose statusText comes from localized
 * resources: an online line naming the device, or a last-active line for offline users. Any
 * failure ends in a null result rather than a partially filled one. isEmailRegistered posts the
 * email and reads a plain-text reply.
 */
package com.xiaomi.channel.common.network;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.utils.ISO8601DateParser;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.XMDateUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserStatusQuery {
    
    /**
     * Returns null for an empty body, a status other than ok, a missing "online" or
     * "last_act_time", any caught exception, or an offline user whose formatted time is empty.
     */
    public static UserStatus queryUserStatus(Context context, String friendJid) {
        UserStatus us = null;
        
        String mJid = XiaoMiJID.getInstance(context).getUuid();
        
        String fJid = JIDUtils.toUuid(friendJid);
        String url = String.format(NetworkEndpoints.friendStatusUrl, mJid, fJid);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", mJid));
        params.add(new BasicNameValuePair("friend", fJid));
        
        us = new UserStatus();
        
        try {
            String res = HttpRequestHelper.getWithParamsAndContext(Uri.parse(url), params, context);
            if(!TextUtils.isEmpty(res)) {
                JSONObject obj = new JSONObject(res);
                if(obj.has("S") && obj.getString("S").equalsIgnoreCase("ok")) {
                    JSONObject result = obj.getJSONObject("R");
                    
                    boolean online = result.getBoolean("online");
                    // optString yields an empty string when "device" is absent, so the status text
                    // then names no device.
                    String device = result.optString("device");
                    
                    
                    //通知是否开启，可能没有push字段
                    if (result != null && result.has("push")) {
                        us.pushEnabled = result.getBoolean("push");
                    } else {
                        us.pushEnabled = null;
                    }
                    
                    if (result != null && result.has("model")) {
                        us.deviceModel = result.getString("model");
                    }
                    
                    if(online) {
                        if(device != null) {
                            // Only the two Symbian prefixes are replaced by localized names; other
                            // device strings are shown as sent.
                            if(device.startsWith("Symbian S60 V5")) {
                                device = context.getString(ResourceIds.symbianS60V5);
                            } else if (device.startsWith("Symbian S60 V3")) {
                                device = context.getString(ResourceIds.symbianS60V3);
                            }
                        } else {
                            device = "";
                        }
                        us.statusText = context.getString(ResourceIds.onlineOnDevice, device);
                        
                        //语音通话是否开启，可能没有voip字段
                        JSONObject attrs = result.optJSONObject("attrs");
                        // "voip" takes precedence; without it, a "voippush" key marks voice as
                        // enabled and records its value in voipPushEnabled; with neither,
                        // voipEnabled stays null to mean unknown.
                        if (attrs != null && attrs.has("voip")) {
                            us.voipEnabled = attrs.getBoolean("voip");
                        } else if (attrs != null && attrs.has("voippush")) {
                            us.voipPushEnabled = attrs.getBoolean("voippush");
                            us.voipEnabled = true;
                        } else {
                            us.voipEnabled = null;
                        }
                        
                        //视频通话是否开启，可能没有vd字段
                        if (attrs != null && attrs.has("vd")) {
                            us.videoEnabled = attrs.getBoolean("vd");
                            // When "vd" is present but the size is not, the size defaults to 240
                            // by 320.
                            us.videoWidth = attrs.optInt("width", 240);
                            us.videoHeight = attrs.optInt("height", 320);
                        } else {
                            us.videoEnabled = null;
                        }
                        
                        if (attrs != null) {
                            us.frequency = attrs.optInt("freq", 0);
                            us.yypadEnabled = attrs.optBoolean("yypad", false);
                        }
                        
                        //设备型号
                        if (attrs != null && attrs.has("model")) {
                            us.deviceModel = attrs.getString("model");
                        }
                        
                        // With attrs present, a missing key gives an empty string; with no attrs
                        // these fields are null.
                        us.publicIp = attrs != null ? attrs.optString("publicip") : null;
                        us.codec = attrs != null ? attrs.optString("codec") : null;
                        us.videoCodec = attrs != null ? attrs.optString("vdcodec") : null;
                        us.networkType = attrs != null ? attrs.optString("networkType") : null;
                        
                        us.online = true;
                    } else {
                        // Offline users need an ISO 8601 "last_act_time"; a missing key or bad
                        // format lands in the catch blocks and returns null.
                        Date mDate = ISO8601DateParser.parse(result.getString("last_act_time"));
                        // 按服务器时间偏移校正最后活跃时间
                        Date newDate = new Date(mDate.getTime() + CommonApplication.serverOffset);
                        CharSequence lastWord = XMDateUtils.formatDate(context, newDate);
                        
                        // An empty formatted date drops the whole result instead of showing a
                        // blank time.
                        if(!TextUtils.isEmpty(lastWord.toString())) {
                            us.statusText = context.getString(ResourceIds.lastActiveAt, lastWord.toString());
                        } else {
                            us = null;
                        }
                    }
                } else {
                    us = null;
                }
                
            } else {
                us = null;
            }
        } catch (MalformedURLException e) {
            us = null;
            MyLog.logException(e);
        } catch (IOException e) {
            us = null;
            MyLog.logException(e);
        } catch (JSONException e) {
            us = null;
            MyLog.logException(e);
        } catch (ParseException e) {
          us = null;
          MyLog.logException(e);
        }
        return us;
    }
    
    /**
     * Returns true only when the trimmed reply is "1", ignoring case; an empty reply, other text,
     * an IOException or a null XiaoMiJID instance all give false, and the last sends no request.
     */
    public static boolean isEmailRegistered(String email, Context context) {
        boolean isRegistered = false;
        
        XiaoMiJID xiaoMiJID = XiaoMiJID.getInstance(context);
        if (xiaoMiJID != null) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("uuid", xiaoMiJID.getUuid()));
            params.add(new BasicNameValuePair("email", email));
            
            String url = String.format(NetworkEndpoints.emailUrl, xiaoMiJID.getUuid());
            
            try {
                String response = HttpRequestHelper.postWithApiHosts(context, url, params);
                if (!TextUtils.isEmpty(response))
                    isRegistered = "1".equalsIgnoreCase(response.trim());
            } catch (IOException e) {
                MyLog.logError("查询用户email是否注册出错", e);
            }
        }
        
        return isRegistered;
    }
}
