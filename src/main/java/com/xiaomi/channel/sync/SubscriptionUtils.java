package com.xiaomi.channel.sync;

import com.xiaomi.channel.account.XiaoMiAccount;
import android.content.Context;
import android.net.Uri;

import com.xiaomi.channel.ChannelApplication;
import com.xiaomi.channel.account.AccountInfo;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SubscriptionUtils {
    public static final String[] ROBOT_KEYS = new String[]{"#$#&*#!*&^_3"};
    public static final String[] ROBOT_USERNAMES = new String[]{"203"};
    
    /**
     * Filled by addRobotBuddies; entries stay null until it runs, and the array length follows
     * ROBOT_KEYS.
     */
    public static final SubscribeClickListener[] robotEntries = new SubscribeClickListener[ROBOT_KEYS.length];
    /**
     * Sized independently of ROBOT_KEYS; addRobotBuddies writes index 0, which the loop reads
     * for the single robot.
     */
    public static final String[] robotNicknames = new String[3];
    public static final int[] robotNameResIds = new int[]{R.string.subscribe_119};
    
    /**
     * Initializes the robot buddy entries and their click listeners.
     */
    public static void addRobotBuddies(Context context) {
        // The nickname array is indexed by robot position, so the loop reads robotNicknames[i] for
        // i from 0.
        robotNicknames[0] = context.getString(R.string.subscribe_119_nickname);
        for (int i = 0; i < ROBOT_KEYS.length; ++i) {
            // Type 12 is the value isBuddySubscribed and SubscriptionLoadTask treat as a
            // subscribed buddy.
            BuddyEntry buddy = new BuddyEntry(-1L, null, null, null, 12,
                    JIDUtils.toFullJid(ROBOT_USERNAMES[i]), robotNicknames[i], "", null, "", "", "",
                    0, 0L, "", "", "", "", "", "");
            robotEntries[i] = new SubscribeClickListener(ROBOT_USERNAMES[i], buddy);
        }
    }
    
    /**
     * Checks whether the numeric account is cached as a subscribed buddy.
     * 
     * @param context Context
     * @param index numeric account name
     */
    public static boolean isRobotSubscribed(Context context, int index) {
        // The int is turned into its decimal string before becoming a JID, e.g. 203 becomes the
        // JID for "203".
        return isBuddySubscribed(context, JIDUtils.toFullJid(String.valueOf(index)));
    }
    
    /**
     * Checks whether the given account is a cached buddy of type 12.
     */
    public static boolean isBuddySubscribed(Context context, String buddyJid) {
        BuddyEntry buddy = BuddyCache.getByAccount(JIDUtils.toFullJid(buddyJid), context);
        // A cached buddy of another type counts as not subscribed.
        if (buddy != null && 12 == buddy.buddyType) {
            return true;
        }
        return false;
    }
    
    /**
     * Checks if the argument is one of robot keys
     */
    public static boolean isRobotKey(String key) {
        boolean mayBeRobotKey = false;
        // Comparison is exact and case-sensitive; a null key matches nothing and returns false.
        for (String mKey : ROBOT_KEYS) {
            if (mKey.equals(key)) {
                mayBeRobotKey = true;
                break;
            }
        }
        return mayBeRobotKey;
    }
    
    /**
     * Fetches the subscription list from the server.
     * 
     * @return the response, or null on a network failure
     */
    static String fetchSubscriptionList(Context context, long gts, long sts) {
        String url = String.format(NetworkEndpoints.glbSubrelUrlUs, XiaoMiAccount.getInstance(context).getUuid());
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", XiaoMiAccount.getInstance(context).getUuid()));
        // Zero or negative timestamps are left out so the server sends the full list instead of a
        // delta.
        if (gts > 0) {
            params.add(new BasicNameValuePair("gts", String.valueOf(gts)));
        }
        if (sts > 0) {
            params.add(new BasicNameValuePair("sts", String.valueOf(sts)));
        }
        
        String response;
        try {
            // Only IOException is caught; the caller treats a null or empty string as "nothing to
            // do".
            response = HttpRequestHelper.getWithParamsAndContext(Uri.parse(url), params, context);
        } catch (IOException e) {
            MyLog.logWarning("获取订阅列表失败！！！ url = " + url);
            response = null;
        }
        return response;
    }
    
    /**
     * Queues a background task that fetches the subscription list and stores it.
     */
    public static void refreshSubscriptions(Context context) {
        ChannelApplication.queueTask(new SubscriptionLoadTask(context));
    }
}
