/*
 * Collects audio quality samples for one VoIP session and reports them as a single JSON record.
 * Each valid updateStatistics call adds to running sums and maxima, and on the first call that
 * finds a non-empty session id in the VoipDataModel singleton it copies that session's id, public
 * IP, channel id and media IP list. toJson turns the totals into averages, and reportStatistics
 * logs that JSON and records it under StatisticsType.STAT_1067. writeToParcel fixes the field
 * order that CREATOR must read back.
 */
package com.xiaomi.channel.util;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.data.VoipDataModel;

import org.json.JSONException;
import org.json.JSONObject;

public class VoipStatisticsUtils implements Parcelable {
    /**
     * 客户端SDK会话的统计结果；包括音频丢包率、RTT
     */

    /** the sum of the audio loss rate  **/
    double totalLossRate = 0;
    /** the sum of the rtt **/
    double totalRtt = 0;
    /** the max loss rate  **/
    double maxLossRate = 0;
    /** the max rtt  **/
    double maxRtt = 0;
    /** statistic count  **/
    int sampleCount = 0;
    /**
     * Fetched once at construction; refreshSessionInfo reads the session fields from it.
     */
    private VoipDataModel dataModel = VoipDataModel.getInstance();
    private Context context;
    public long talkTime = 0;
    public String calleeId;
    public float score = 0;

    /**
     * Stays null or empty until a session id is copied, and refreshSessionInfo uses that as the
     * sign that the session fields are unset.
     */
    String sessionId;
    String publicIp;
    int channelId;
    String mediaIpList;


    public VoipStatisticsUtils(Context context) {
        this.context = context;
    }

    /**
     * The fields are copied together only while sessionId is empty, so once the model has a
     * session id they stay fixed for this object's life. channelId stays 0 when there is no relay
     * session.
     */
    public void refreshSessionInfo() {
        if (TextUtils.isEmpty(sessionId)) {
            this.sessionId = dataModel.sessionId;
            this.publicIp = dataModel.publicIp;
            if (dataModel.relaySession != null) {
                this.channelId = dataModel.relaySession.cid;
            }
            this.mediaIpList = dataModel.mediaEngine.getIPList();
        }
    }

    /**
     *
     * @param lossRate 统计到的音频接收流的丢包率
     * @param rtt 统计到的音频接收流的rtt
     */
    public void updateStatistics(double lossRate, double rtt) {
        // Rejects negatives and NaN, since any comparison with NaN is false. Samples (0.1, 100)
        // and (0.3, 50) give sums 0.4 and 150, count 2, and maxima 0.3 and 100.
        if (!(lossRate >= 0 && rtt >= 0)) {
            // ignore invalid samples
            return;
        }
        this.totalLossRate += lossRate;
        this.totalRtt += rtt;
        this.sampleCount++;
        if (this.maxLossRate < lossRate) {
            this.maxLossRate = lossRate;
        }
        if (this.maxRtt < rtt) {
            this.maxRtt = rtt;
        }
        refreshSessionInfo();
    }

    /**
     * 上报MiliaoStatistic；
     */
    public void reportStatistics() {
        MyLog.d("VOIP: client statistics: " + toJson());
        MiliaoStatistic.recordLookup(StatisticsType.STAT_1067, toJson(), context);
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so unset string fields are left
            // out.
            jsonObject.put("sessionID", this.sessionId);
            jsonObject.put("publicIP", this.publicIp);
            jsonObject.put("channelID", channelId);
            jsonObject.put("mediaIpList", mediaIpList);
            // A total of 0.3 over 3 samples gives 0.1. With no samples the averages are left out,
            // since 0.0 / 0 is NaN, which JSONObject rejects.
            if (this.sampleCount > 0) {
                jsonObject.put("avgLossRate", this.totalLossRate / this.sampleCount);
                jsonObject.put("avgRTT", this.totalRtt / this.sampleCount);
            }
            jsonObject.put("talkTime", this.talkTime);
            jsonObject.put("maxLossRate", this.maxLossRate);
            jsonObject.put("maxRtt", this.maxRtt);
            jsonObject.put("calleeID", calleeId);
            jsonObject.put("deviceName", Build.MODEL);
            jsonObject.put("SDKLevel", Build.VERSION.SDK_INT);
            // A score of 0 or less is left out.
            if (score > 0) {
                jsonObject.put("score", score);
            }
        } catch (JSONException ex) {
            // On failure the keys added before the error are still returned.
            MyLog.logError("VOIP: failed to generate the statistics information." + ex.getMessage());
        }
        return jsonObject.toString();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in exactly this order; score and context are not written.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(totalLossRate);
        out.writeDouble(totalRtt);
        out.writeDouble(maxLossRate);
        out.writeDouble(maxRtt);
        out.writeInt(sampleCount);
        out.writeLong(talkTime);
        out.writeString(calleeId);
        out.writeString(sessionId);
        out.writeString(publicIp);
        out.writeInt(channelId);
        out.writeString(mediaIpList);
    }

    public static final Parcelable.Creator<VoipStatisticsUtils> CREATOR
            = new VoipStatisticsCreator();

}
