/*
 * Decides whether this device and network can place voice and video calls, and which message
 * explains why not. Model checks compare Build.MODEL or a callee's model, ignoring case, against
 * two blacklists; video is refused on every voice-blacklisted model plus a few more. The reason
 * methods run local checks first (device, network, push channel, 3gwap) and only then look at the
 * callee's UserStatus flags. getNetworkType feeds both the reason methods and the capability list
 * that getCapabilityParams builds to describe this device.
 */
package com.xiaomi.channel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.network.UserStatus;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.data.VoipDataModel;
import com.xiaomi.channel.service.receiver.XMPushBroadcastReceiver;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VoipSupportHelper {

    /**
     * Name of the voice codec.
     */
    public static final String CODEC_SILK = "silk";
    private static final String[] DEVICE_MODELS = new String[] {
            "mione",
            "Desire HD",
            "MI-ONE Plus",
            "MI-ONE",
            "GT-P1000",
            "GT-I9003",
            "GT-I9000",
            "soju",
            "SHW-M110S",
            "SHW-M100S",
            "SHW-M130L",
            "SHW-M250",
            "cdma_shadow",
            "libra_umts_sholes",
            "MB525",
            "MB501",
            "htc_ace",
            "Nexus One",
            "HTC Desire",
            "HTC Desire A8181",
            "C8500S"
    };
    /**
     * Models refused for voice. A model must equal an entry ignoring case; a model that only
     * contains one of these names passes.
     */
    private static final String[] VOIP_BLACKLIST = new String[] {
        "C8500S",
        "HTC Wildfire",
        "C8500",
        "W700",
        "W650"
    };
    /**
     * Models refused for video. It repeats every voice entry, and canUseVideo also requires
     * canUseVoip, so a voice-blacklisted model never reports video.
     */
    private static final String[] VIDEO_BLACKLIST = new String[] {
        "C8500S",
        "HTC Wildfire",
        "C8500",
        "W700",
        "W650",
        "HTC Hero",
        "E15i",
        "X10i",
        "C8600"
    };

    /**
     * Network types accepted by isSupportedNetworkType, compared against the strings
     * getNetworkType returns; #777 is the value it reports for any CDMA network.
     */
    private static final String[] SUPPORTED_NETWORK_TYPES = new String[] {
        "wifi",
        "3gnet",
        "#777"
    };

    /**
     * Returns the string resource explaining why a video call can't be made.
     */
    public static int getVideoUnsupportedReason(UserStatus user, Context context) {
        // Local problems are checked first, in this order, and the first one found wins: a
        // blacklisted device with no network still reports voip_local_device_not_support.
        int result = R.string.voip_offline_hint;
        if (!isVideoSupportedDevice()) {
            result = R.string.voip_local_device_not_support;
        } else if (!CommonUtils.isNetworkAvailable(context)) {
            result = R.string.voip_local_no_network;
        } else if (!XMPushBroadcastReceiver.isChannelConnected()) {
            result = R.string.notify_connection_off;
        } else if ("3gwap".equals(getNetworkType(context))) {
            result = R.string.voip_local_3gwap_network_not_support;
        } else {
            // The callee branch runs when there is no callee, or when the callee is online without
            // videoEnabled set to true. An offline callee, or an online one with video enabled,
            // leaves the initial voip_offline_hint.
            if ((user == null || user.online) && (user == null || !user.online || user.videoEnabled == null || !user.videoEnabled)) {
                // This test also guarantees that pushEnabled is non-null when it is unboxed two
                // branches below.
                if (user != null && (user.videoEnabled == null || user.pushEnabled == null)) {
                    result = R.string.video_not_support_callee_msg;
                } else if ((user != null) && (!isVideoSupportedModel(user.deviceModel).booleanValue())) {
                    result = R.string.video_remote_device_not_support;
                } else if ((user != null) && (!user.pushEnabled.booleanValue())) {
                    result = R.string.voip_remote_use_httpconnection;
                } else {
                    // Reached with a null user, since every earlier branch needs a non-null one,
                    // or with a callee whose model passes and whose push is enabled.
                    result = R.string.video_not_support_callee_msg;
                }
            }
        }
        return result;
    }

    public static Boolean isVoipSupportedDevice() {
        return isVoipSupportedModel(Build.MODEL);
    }

    public static Boolean isVoipAvailable(Context context) {
        return isVoipSupportedDevice() && isVoipEnabled(context);
    }

    /**
     * A null or empty model counts as supported. Otherwise any case-insensitive exact match, e.g.
     * "htc wildfire", returns false.
     */
    public static Boolean isVoipSupportedModel(String model) {
        if (!TextUtils.isEmpty(model)) {
            for (String blackItem : VOIP_BLACKLIST) {
                if (blackItem.equalsIgnoreCase(model)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns the string resource explaining why a voice call can't be made.
     */
    public static int getVoipUnsupportedReason(UserStatus user, Context context) {
        int result = R.string.voip_offline_hint;
        if (!isVoipSupportedDevice()) {
            result = R.string.voip_local_device_not_support;
        } else if (!CommonUtils.isNetworkAvailable(context)) {
            result = R.string.voip_local_no_network;
        } else if (!XMPushBroadcastReceiver.isChannelConnected()) {
            result = R.string.notify_connection_off;
        } else if ("3gwap".equals(getNetworkType(context))) {
            result = R.string.voip_local_3gwap_network_not_support;
        } else {
            // Same as the video check but keyed on voipEnabled. Only pushEnabled is null-tested
            // below, so a null voipEnabled with push known falls through to the model and push
            // checks.
            if ((user == null || user.online) && (user == null || !user.online || user.voipEnabled == null || !user.voipEnabled)) {
                if (user != null && user.pushEnabled == null) {
                    result = R.string.voip_not_support_callee_msg;
                } else if ((user != null) && (!isVoipSupportedModel(user.deviceModel).booleanValue())) {
                    result = R.string.voip_remote_device_not_support;
                } else if ((user != null) && (!user.pushEnabled.booleanValue())) {
                    result = R.string.voip_remote_use_httpconnection;
                } else {
                    result = R.string.voip_not_support_callee_msg;
                }
            }
        }
        return result;
    }

    public static Boolean isVideoSupportedDevice() {
        return isVideoSupportedModel(Build.MODEL);
    }

    public static Boolean isVideoSupportedModel(String model) {
        if (!TextUtils.isEmpty(model)) {
            for (String blackItem : VIDEO_BLACKLIST) {
                if (blackItem.equalsIgnoreCase(model)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds name-value pairs describing this device's call abilities in a fixed order: voip flag,
     * model, public IP from VoipDataModel, codec, split voice, network type, vd flag, combined CPU
     * frequency, yypad, then screen width and height.
     */
    public static List<NameValuePair> getCapabilityParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList();
        if (canUseVoip(context)) {
            params.add(new BasicNameValuePair("voip", "true"));
        } else {
            params.add(new BasicNameValuePair("voip", "false"));
        }
        params.add(new BasicNameValuePair("model", Build.MODEL));
        params.add(new BasicNameValuePair("publicip", VoipDataModel.getInstance().publicIp));
        params.add(new BasicNameValuePair("codec", "silk"));
        params.add(new BasicNameValuePair("isSplitVoice", "true"));
        params.add(new BasicNameValuePair("networkType", getNetworkType(context)));
        if (canUseVideo(context)) {
            params.add(new BasicNameValuePair("vd", "true"));
        } else {
            params.add(new BasicNameValuePair("vd", "false"));
        }
        // Maximum CPU frequency times core count; e.g. 1500 from AudioCallUtils on 4 cores gives
        // freq 6000.
        int freq = AudioCallUtils.getMaxCpuFrequency() * Runtime.getRuntime().availableProcessors();
        params.add(new BasicNameValuePair("freq", String.valueOf(freq)));
        params.add(new BasicNameValuePair("yypad", "true"));
        // Screen size comes from the AppGlobals context rather than the passed context, read from
        // the default display.
        WindowManager windowManager = (WindowManager) AppGlobals.getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        params.add(new BasicNameValuePair("width", String.valueOf(width)));
        params.add(new BasicNameValuePair("height", String.valueOf(height)));
        return params;
    }

    /**
     * isVoipEnabled always returns true, so this reduces to the voice blacklist check on
     * Build.MODEL.
     */
    public static boolean canUseVoip(Context context) {
        return isVoipEnabled(context) && isVoipSupportedDevice();
    }

    /**
     * Linear, case-insensitive scan. A null or unlisted type, such as unknown or 3gwap, gives
     * false.
     */
    public static boolean isSupportedNetworkType(String networkType) {
        boolean supported = false;
        for (String supportedType : SUPPORTED_NETWORK_TYPES) {
            if (!supportedType.equalsIgnoreCase(networkType)) {
                continue;
            }
            supported = true;
            break;
        }
        return supported;
    }

    /**
     * Video needs both the voice checks and the video blacklist to pass.
     */
    public static boolean canUseVideo(Context context) {
        return canUseVoip(context) && isVideoSupportedDevice();
    }

    public static boolean isVoipEnabled(Context context) {
        return true;
    }

    public static boolean isNetworkSupported(Context context) {
        return isSupportedNetworkType(getNetworkType(context));
    }

    /**
     * Wi-Fi wins when connected. Otherwise the extra info of the mobile network (type 0) is used,
     * which callers compare to names such as 3gnet and 3gwap, and any CDMA network overrides it
     * with #777. With no mobile network info the result stays unknown.
     */
    public static String getNetworkType(Context context) {
        String networkType = "unknown";
        if (CommonUtils.isWifiConnected(context)) {
            networkType = "wifi";
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(0);
            if (networkInfo != null) {
                networkType = networkInfo.getExtraInfo();
            }
            if (CommonUtils.isCdmaNetwork(context)) {
                networkType = "#777";
            }
        }
        return networkType;
    }
}
