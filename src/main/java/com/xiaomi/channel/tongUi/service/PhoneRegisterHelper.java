/*
 * Drives phone-number registration by SMS and keeps its state in preferences. sendRegisterSms
 * builds a message from the user id and the device id and sends it to a number chosen by build and
 * region. needsPhoneRegister reads back the registration flag and web-request status under the
 * same keys that resetPhoneRegister and markWebRequestDone write. checkUrlReachable is a separate
 * HTTP probe.
 */
package com.xiaomi.channel.tongUi.service;

import android.content.Context;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.xiaomi.common.NetworkUtils;
import com.xiaomi.channel.BuildSettings;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.util.MLPreferenceUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class PhoneRegisterHelper {
    public static final String PHONE_REGISTER_PREF = "pref_phone_register";
    
    public static final String REGISTER_REQ_TIME_KEY = "register_req_t";

    public static final String WEB_REQUEST_STATUS_KEY = "web_request_status";

    public static final String WEB_REQUEST_URL_KEY = "web_request_url";

    /**
     * resetPhoneRegister stores this under PHONE_REGISTER_PREF, and needsPhoneRegister treats it
     * as a request to register.
     */
    public static final int NOT_REGISTERED = -1;

    public static final int STATUS_NONE = 0;

    public static final int STATUS_SENDING = 1;

    public static final int STATUS_WAITING = 2;

    public static final int STATUS_FAILED = 3;

    public static final int STATUS_DONE = 3;


    private static final int ONE_DAY_MILLIS= 24 * 60 * 60 * 1000;

    public static void markWebRequestDone(Context ctx) {
        MLPreferenceUtils.putInt2(ctx, WEB_REQUEST_STATUS_KEY, STATUS_DONE);

    }

    public static void sendRegisterSms(Context context, String userId) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        // The text is "bd", then the user id, a slash and the TelephonyManager device id; for
        // example, user 42 gives "bd42/" followed by the device id.
        String smsText = String.format("bd%s/%s", userId, tm.getDeviceId());
        String registerPhone = getRegisterNumber(context);
        sendSms(context, registerPhone, smsText);
    }

    private static void sendSms(Context context, String phoneNumber, String smsText) {
        MyLog.info(String.format("Send SMS to %s; Body %s", phoneNumber, smsText));
        SmsManager smsManager = SmsManager.getDefault();
        try {
            // No sent or delivery PendingIntents are passed, so the outcome of the send is not
            // reported back. A missing SMS permission surfaces as a SecurityException, which is
            // only logged.
            smsManager.sendTextMessage(phoneNumber, null, smsText, null, null);
        }
        catch (SecurityException e) {
            MyLog.error(e);
        }
    }

    public static void resetPhoneRegister(Context context) {
        MLPreferenceUtils.putInt2(context, PHONE_REGISTER_PREF, NOT_REGISTERED);
    }


    public static void setWebRequestUrl(Context context, String url) {
        MLPreferenceUtils.putString(context, WEB_REQUEST_URL_KEY, url);
    }


    public static boolean needsPhoneRegister(Context context) {
        // Returns true when the registration flag was reset to NOT_REGISTERED or the web-request
        // status equals STATUS_FAILED. Absent keys default to STATUS_NONE (0), which matches
        // neither.
        return MLPreferenceUtils.getInt2(context, PHONE_REGISTER_PREF, STATUS_NONE) == NOT_REGISTERED
                        || MLPreferenceUtils.getInt2(context, PhoneRegisterHelper.WEB_REQUEST_STATUS_KEY, PhoneRegisterHelper.STATUS_NONE) == PhoneRegisterHelper.STATUS_FAILED;
    }

    public static boolean checkUrlReachable(Context context, String url) {
        boolean canBeReached = false;
        try {
            // setFollowRedirects is static, so this changes redirect handling for every
            // HttpURLConnection in the process, not only for this probe.
            HttpURLConnection.setFollowRedirects(true);
            URL testurl  = new URL(url);
            HttpURLConnection conn = NetworkUtils.getHttpUrlConnection(context, testurl);
            // Only the connect phase is bounded here, to five seconds; no read timeout is set in
            // this method.
            conn.setConnectTimeout(5 * 1000);
            MyLog.info("http请求的response code" + conn.getResponseCode());
            // Only HTTP 200 counts as reachable; any other code, or a URL or I/O error, leaves the
            // result false.
            if (HttpURLConnection.HTTP_OK == conn.getResponseCode()) {
                canBeReached = true;
            }

        } catch (MalformedURLException e) {
            MyLog.error(e);
        } catch (IOException e) {
            MyLog.error(e);
        }
        return canBeReached;
    }

    private static String getRegisterNumber(Context context) {
        // Test-server builds send to the configured support number; otherwise the destination
        // depends on whether CommonUtils judges the device to be in mainland China.
        if(BuildSettings.IS_TEST_SERVER) {
            return NetworkEndpoints.supportPhoneNumber;
        }
        return CommonUtils.isChinaMainland(context) ? "106000000001" : "106000000002";
    }
}
