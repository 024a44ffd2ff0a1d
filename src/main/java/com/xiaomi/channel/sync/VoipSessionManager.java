/*
 * Static helpers for VoIP relay sessions. They ask the server over HTTP to create, join or leave
 * one-to-one and group channels and to list groups or group users, and they parse server JSON into
 * VoipYYRelaySessionEntity objects. Each network helper sends a uuid plus call-specific pairs,
 * checks for an S value of ok in any case, and logs I/O and JSON errors instead of throwing them.
 * Both parsers fill relay servers through parseRelayServers and keep the session JSON text in
 * peerId. The class has no fields, so no state is shared between calls.
 */
package com.xiaomi.channel.sync;

import com.xiaomi.channel.account.XiaoMiAccount;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.duowan.mobile.xiaomi.media.IPInfo;
import com.duowan.mobile.xiaomi.utils.Utils;
import com.xiaomi.channel.account.AccountInfo;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.VoipYYRelaySessionEntity;
import com.xiaomi.channel.util.AudioCallUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoipSessionManager {
    /**
     * Reads a relay session that uses the suffixed keys cookie2, timestamp2, uid2, server2 and
     * videoserver2. If cid, cookie2, timestamp2, uid2, server2 or uid is missing or malformed, the
     * getX call throws and null is returned.
     */
    public static VoipYYRelaySessionEntity parseRelaySession(String result) {
        VoipYYRelaySessionEntity info = null;
        try {
            info = new VoipYYRelaySessionEntity();
            JSONObject session = new JSONObject(result);
            info.cid = session.getInt("cid");
            info.authToken = Utils.hexStringToBytes(session.getString("cookie2"));
            info.subSid = session.getInt("timestamp2");
            info.ttl = session.getInt("uid2");
            // The optX calls fall back instead of failing: width 240, height 320, the booleans
            // false, freq 0. A missing codec becomes an empty string before it goes through
            // AudioCallUtils.codecFor.
            String codec = session.optString("codec");
            info.audioOnly = session.optBoolean("videoEnabled", false);
            info.serverType = session.optInt("width", 240);
            info.codec = session.optInt("height", 320);
            info.maxRetry = AudioCallUtils.codecFor(codec);
            info.fullDuplex = session.optBoolean("isSplitVoice", false);
            info.retryCount = session.optInt("freq");
            info.muted = session.optBoolean("yypad");

            // Server entries are appended to the entity's lists; a missing server2 array fails the
            // whole parse, while videoserver2 is optional.
            parseRelayServers(session, "server2", info.tcpIpInfos);
            if (session.has("videoserver2")) {
                parseRelayServers(session, "videoserver2", info.udpIpInfos);
            }

            // peerId keeps the full session JSON text, including keys that are not copied into
            // fields.
            info.peerId = session.toString();
            // uid is read last, so a response that lacks it returns null even though everything
            // else was parsed.
            info.flags = session.getInt("uid");
        } catch (JSONException ex) {
            MyLog.error("VOIP: " + ex.getMessage());
            // Resetting to null discards the partly filled entity, so callers get either a
            // complete result or null.
            info = null;
        }

        return info;
    }

    /**
     * Asks the server to drop a one-to-one channel. A null entity returns without a request;
     * errors and a non-ok status are only logged, so the caller gets no result.
     */
    public static void removeVoipSession(Context activity, VoipYYRelaySessionEntity info, String uuid) {
        if (info == null) {
            return;
        }

        String baseUrl = String.format(NetworkEndpoints.voipChannelLeaveUrl, uuid);
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>(4);
        valuePairs.add(new BasicNameValuePair("uuid", uuid));
        // uid comes from info.ttl, which parseRelaySession fills from uid2 and
        // parseCreateChannelResponse fills from uid.
        valuePairs.add(new BasicNameValuePair("uid", String.format("%d", info.ttl)));
        valuePairs.add(new BasicNameValuePair("cid", String.format("%d", info.cid)));
        valuePairs.add(new BasicNameValuePair("sid", String.format("%d", info.yySid)));


        try {
            String result = HttpRequestHelper.requestWithHost(activity, baseUrl, valuePairs, true);

            // An empty or null response is skipped without a log entry.
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonResult = new JSONObject(result);
                String status = jsonResult.getString("S");
                if (!"ok".equalsIgnoreCase(status)) {
                    MyLog.error("VOIP: Failed to remove VOIP session, error message is: " + jsonResult.getString("R"));
                }
            }
        } catch (MalformedURLException e) {
            // MalformedURLException is a subclass of IOException, so its catch must come before
            // the IOException one.
            MyLog.error(e.getMessage());
        } catch (IOException e) {
            MyLog.error(e.getMessage());
        } catch (JSONException e) {
            MyLog.error(e.getMessage());
        }
    }

    /**
     * Group version of removeVoipSession: it adds the group id as gid, logs the raw response
     * before checking it, and logs an error on a null entity instead of returning silently.
     */
    public static void removeGroupVoipSession(Context activity, VoipYYRelaySessionEntity voipInfo,
                                              String myUuid, String groupUuid) {
        if (voipInfo == null) {
            MyLog.error("GVOIP: Failed to removeGroupVoIPSession because the VoipYYRelaySessionEntity is null!");
            return;
        }

        String baseUrl = String.format(NetworkEndpoints.voipGroupChannelLeaveUrl, myUuid);
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>(5);
        valuePairs.add(new BasicNameValuePair("uuid", myUuid));
        valuePairs.add(new BasicNameValuePair("uid", String.valueOf(voipInfo.ttl)));
        valuePairs.add(new BasicNameValuePair("cid", String.valueOf(voipInfo.cid)));
        valuePairs.add(new BasicNameValuePair("gid", groupUuid));
        valuePairs.add(new BasicNameValuePair("sid", String.valueOf(voipInfo.yySid)));


        try {
            String result = HttpRequestHelper.requestWithHost(activity, baseUrl, valuePairs, true);

            if (!TextUtils.isEmpty(result)) {
                MyLog.info("GVOIP: leave group VoIP channel, the result is " + result);
                JSONObject jsonResult = new JSONObject(result);
                String status = jsonResult.getString("S");
                if (!"ok".equalsIgnoreCase(status)) {
                    MyLog.error("GVOIP: Failed to remove VOIP session, error message is: " + jsonResult.getString("R"));
                }
            }
        } catch (MalformedURLException e) {
            MyLog.error(e.getMessage());
        } catch (IOException e) {
            MyLog.error(e.getMessage());
        } catch (JSONException e) {
            MyLog.error(e.getMessage());
        }
    }

    /**
     * Turns each object in the named array into an IPInfo with an integer ip and tcp and udp port
     * lists, and appends it to ips without clearing the list. A missing key throws JSONException
     * to the caller, which then discards the whole session.
     */
    private static void parseRelayServers(JSONObject session, String serverName,
                                          ArrayList<IPInfo> ips) throws JSONException {
        JSONArray array = session.getJSONArray(serverName);

        int count = array.length();
        for (int i = 0; i < count; i++) {
            JSONObject server = array.getJSONObject(i);

            IPInfo entry = new IPInfo();

            entry.setIP(server.getInt("ip"));

            JSONArray tcp = server.getJSONArray("tcp");
            JSONArray udp = server.getJSONArray("udp");
            int lenTcp = tcp.length();
            int lenUdp = udp.length();
            CommonUtils.assertTrue(lenTcp == lenUdp);
            // Unequal tcp and udp counts are logged with the full session JSON, and parsing
            // continues with the shorter length.
            if (lenTcp != lenUdp) {
                MyLog.error("VOIP: There's something wrong from the relay server manager, " +
                "the tcp port length is not equal with udp port! The json info is" + session);
            }

            // Ports are paired by index and the extras on the longer side are dropped. For
            // example, tcp [80, 443, 8080] with udp [53, 5353] gives size 2, which keeps tcp 80
            // and 443 and udp 53 and 5353.
            int size = lenTcp > lenUdp ? lenUdp : lenTcp;
            List<Integer> tcpPorts = new ArrayList<Integer>(size);
            List<Integer> udpPorts = new ArrayList<Integer>(size);

            for (int j = 0; j < size; j++) {
                tcpPorts.add(j, tcp.getInt(j));
                udpPorts.add(j, udp.getInt(j));
            }
            entry.setTcpPorts(tcpPorts);
            entry.setUdpPorts(udpPorts);

            ips.add(entry);
        }
    }

    /**
     * Sends a GET for the current user's VoIP group list and reports only whether the server
     * answered ok. An empty result, a non-ok status, or an I/O or JSON error all return false.
     */
    public static boolean requestGroupList(Context activity) {
        String myUuid = XiaoMiAccount.getInstance(activity).getUserId();

        String baseUrl = String.format(NetworkEndpoints.voipGroupChannelListUrl, myUuid);
        List<NameValuePair> valuePairs = new ArrayList<NameValuePair>(1);
        valuePairs.add(new BasicNameValuePair("uuid", myUuid));


        try {
            String result = HttpRequestHelper.getWithParamsAndContext(Uri.parse(baseUrl), valuePairs, activity);

            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonResult = new JSONObject(result);
                String status = jsonResult.getString("S");
                if ("ok".equalsIgnoreCase(status)) {
                    return true;
                } else {
                    MyLog.error("VOIP: Failed to request group list in VOIP session, error message is: " + jsonResult.getString("R"));
                }
            }
        } catch (IOException e) {
            // This IOException catch also handles MalformedURLException, which this method does
            // not catch separately.
            MyLog.error(e.getMessage());
        } catch (JSONException e) {
            MyLog.error(e.getMessage());
        }

        return false;
    }

    /**
     * Like requestGroupList, but for one group's users; it sends gid and subSid as sid, and the
     * assertion on groupUuid runs inside the try before any request.
     */
    public static boolean requestGroupUserList(Context activity, String groupUuid, String subSid) {
        try {
            CommonUtils.assertTrue(!TextUtils.isEmpty(groupUuid));
            String myUuid = XiaoMiAccount.getInstance(activity).getUserId();

            String baseUrl = String.format(NetworkEndpoints.voipGroupUserListUrl, myUuid);
            List<NameValuePair> valuePairs = new ArrayList<NameValuePair>(2);
            valuePairs.add(new BasicNameValuePair("uuid", myUuid));
            valuePairs.add(new BasicNameValuePair("gid", groupUuid));
            valuePairs.add(new BasicNameValuePair("sid", subSid));

            String result = HttpRequestHelper.getWithParamsAndContext(Uri.parse(baseUrl), valuePairs, activity);

            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonResult = new JSONObject(result);
                String status = jsonResult.getString("S");
                if ("ok".equalsIgnoreCase(status)) {
                    return true;
                } else {
                    MyLog.error("GVOIP: Failed to request user list in group voip, error message is: " + jsonResult.getString("R"));
                }
            }
        } catch (MalformedURLException e) {
            MyLog.error(e.getMessage());
        } catch (IOException e) {
            MyLog.error(e.getMessage());
        } catch (JSONException e) {
            MyLog.error(e.getMessage());
        }

        return false;
    }

    /**
     * Asks the server to add myUuid to a group channel and returns true on an ok status. Only a
     * non-empty subSid leads to a request, and an empty public ip is sent as 0.0.0.0.
     */
    public static boolean requestJoinGroupChannel(Context activity, String myUuid, String groupUuid, String publicIp, String subSid) {

        int start = MyLog.startTrace("GVOIP: requestJoinGroupChannel");
        MyLog.info("GVOIP: requestJoinGroupChannel, from UUID: " + myUuid
            + ", groupUuid: " + groupUuid
            + ", local public ip: " + publicIp);

        if (!TextUtils.isEmpty(subSid)) {
            CommonUtils.assertTrue(!TextUtils.isEmpty(myUuid));
            CommonUtils.assertTrue(!TextUtils.isEmpty(groupUuid));

            if (TextUtils.isEmpty(publicIp)) {
                publicIp = "0.0.0.0";
            }

            String baseUrl = String.format(NetworkEndpoints.voipGroupChannelAddUrl, myUuid);
            List<NameValuePair> valuePairs = new ArrayList<NameValuePair>(3);
            valuePairs.add(new BasicNameValuePair("uuid", myUuid));
            valuePairs.add(new BasicNameValuePair("gid", groupUuid));
            valuePairs.add(new BasicNameValuePair("publicip", publicIp));
            valuePairs.add(new BasicNameValuePair("sid", subSid));

            try {
                // The result goes straight into JSONObject, so an empty response fails as a
                // JSONException and the method returns false.
                String result = HttpRequestHelper.requestWithHost(activity, baseUrl, valuePairs, true);
                JSONObject jsonResult = new JSONObject(result);
                String status = jsonResult.getString("S");

                MyLog.info("VOIP: Request channel resouce and get the result: " + jsonResult.toString());


                // This return, whether true or false, comes before endTrace, which runs only after
                // a caught exception.
                return "ok".equalsIgnoreCase(status);

            } catch (MalformedURLException e) {
                MyLog.error("VOIP: " + e.getMessage());
            } catch (IOException e) {
                MyLog.error("VOIP: " + e.getMessage());
            } catch (JSONException e) {
                MyLog.error("VOIP: " + e.getMessage());
            }
            MyLog.endTrace(start);
            return false;
        }

        // without a sub sid no request is made and the call counts as successful
        return true;
    }

    /**
     * Requests a one-to-one channel from myUuid to friendUuid and returns true on an ok status;
     * the response body is only logged and is not turned into an entity.
     */
    public static boolean createVoipChannel(Context activity, String myUuid, String friendUuid,
                                            String localPublicIp, String remotePublicIp, String subSid,
                                            boolean isOffPay) {
        MyLog.info("VOIP: createVoipChannel, from UUID: " + myUuid
            + ", toUUID: " + friendUuid
            + ", local public ip: " + localPublicIp
            + ", remote public ip: " + remotePublicIp);
        int start = MyLog.startTrace("VOIP: createVoipChannel");

        if (!TextUtils.isEmpty(subSid)) {
            CommonUtils.assertTrue(!TextUtils.isEmpty(myUuid));
            CommonUtils.assertTrue(!TextUtils.isEmpty(friendUuid));
            // Only the local public ip is asserted; an empty remote ip is sent as 0.0.0.0.
            CommonUtils.assertTrue(!TextUtils.isEmpty(localPublicIp));

            if (TextUtils.isEmpty(remotePublicIp)) {
                remotePublicIp = "0.0.0.0";
            }

            // call API to create VOIP Channel
            String baseUrl = String.format(NetworkEndpoints.voipChannelAddUrl, myUuid);
            List<NameValuePair> valuePairs = new ArrayList<NameValuePair>(3);
            valuePairs.add(new BasicNameValuePair("uuid", myUuid));
            valuePairs.add(new BasicNameValuePair("fid", friendUuid));
            valuePairs.add(new BasicNameValuePair("publicip", localPublicIp));
            valuePairs.add(new BasicNameValuePair("publicip2", remotePublicIp));
            valuePairs.add(new BasicNameValuePair("sid", subSid));
            // type=3 is sent only when isOffPay is true; otherwise no type pair is added.
            if (isOffPay) {
                valuePairs.add(new BasicNameValuePair("type", "3"));
            }

            try {
                String result = HttpRequestHelper.requestWithHost(activity, baseUrl, valuePairs, true);
                JSONObject jsonResult = new JSONObject(result);
                String status = jsonResult.getString("S");

                MyLog.info("VOIP: Request channel resouce and get the result: " + jsonResult.toString());


                return "ok".equalsIgnoreCase(status);

            } catch (MalformedURLException e) {
                MyLog.error("VOIP: " + e.getMessage());
            } catch (IOException e) {
                MyLog.error("VOIP: " + e.getMessage());
            } catch (JSONException e) {
                MyLog.error("VOIP: " + e.getMessage());
            }
            // As in requestJoinGroupChannel, endTrace is reached only after a caught exception.
            MyLog.endTrace(start);
            return false;
        }

        // without a sub sid no request is made and the call counts as successful
        return true;
    }


    /**
     * Builds an entity from a channel-creation response. S must be ok and R must hold cid, cookie,
     * timestamp, uid and server; otherwise null is returned, and a non-ok status is logged with
     * the raw text.
     */
    public static VoipYYRelaySessionEntity parseCreateChannelResponse(String result) {
        VoipYYRelaySessionEntity info = null;
        try {
            JSONObject response = new JSONObject(result);

            String status = response.getString("S");
            MyLog.info("VOIP: Request channel resouce and get the result: " + response.toString());

            if ("ok".equalsIgnoreCase(status)) {
                JSONObject session = response.getJSONObject("R");

                info = new VoipYYRelaySessionEntity();
                info.cid = session.getInt("cid");
                info.authToken = Utils.hexStringToBytes(session.getString("cookie"));
                info.subSid = session.getInt("timestamp");
                info.ttl = session.getInt("uid");

                parseRelayServers(session, "server", info.tcpIpInfos);

                // These keys are written into the session before it is serialized into peerId, so
                // the stored JSON carries codec silk and isSplitVoice true, the keys
                // parseRelaySession reads with optString and optBoolean.
                session.put("codec", "silk");
                session.put("isSplitVoice", true);

                if (session.has("videoserver")) {
                    parseRelayServers(session, "videoserver", info.udpIpInfos);
                }

                // freq is the core count times getMaxCpuFrequency(); for example, 4 cores and a
                // return value of 1500 store 6000.
                int cpuCores = Runtime.getRuntime().availableProcessors();
                int retryCount = cpuCores * AudioCallUtils.getMaxCpuFrequency();
                session.put("freq", retryCount);
                session.put("yypad", true);

                // uid2 is optional here, so flags is 0 when it is absent, whereas
                // parseRelaySession requires uid for flags.
                info.flags = session.optInt("uid2");
                // peerId is set last so that it includes every key put into the session above.
                info.peerId = session.toString();
            } else {
                MyLog.error("VOIP: Failed to generate VOIP channel, error message is: " + result);
            }
        } catch (JSONException ex) {
            MyLog.error("VOIP: " + ex.getMessage());
            info = null;
        }

        return info;
    }


}
