/*
 * Queued task that syncs the user's subscriptions with the server using saved global and
 * subscription timestamps. It deletes returned entries whose relation is not 1, upserts the rest
 * as type-12 buddies, then saves the new timestamps. Finally it triggers BuddySyncer if any of the
 * three built-in robot buddies is absent or not of type 114.
 */
package com.xiaomi.channel.sync;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.common.utils.SerializedAsyncTaskProcessor;
import com.xiaomi.channel.providers.WifiMessage$Buddy;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SubscriptionLoadTask extends SerializedAsyncTaskProcessor.SerializedAsyncTask {

    final Context context;
    
    SubscriptionLoadTask(Context context) {
        this.context = context;
    }
    
    @Override
    public void process() {
        // Timestamps saved by the previous run; fetchSubscriptionList sends each one only when it
        // is above 0, so a first run with both at 0 asks for the full list.
        long gts = SyncManager.getGlobalUserTime(context);
        long sts = SyncManager.getSubscriptionTime(context);
        String responseStr = SubscriptionUtils.fetchSubscriptionList(context, gts, sts);
        // An empty response or a network failure returns here, which skips both the timestamp
        // update and the robot check below.
        if (TextUtils.isEmpty(responseStr)) {
            return;
        }
        
        try {
            JSONObject response = new JSONObject(responseStr);
            // A status other than ok (in any case) or an empty R also returns early; optString
            // avoids a throw when either key is missing.
            if (!"ok".equalsIgnoreCase(response.optString("S"))
                    || TextUtils.isEmpty(response.optString("R"))) {
                return;
            }
            JSONObject dataObj = response.getJSONObject("R");
            JSONArray subArray = dataObj.getJSONArray("sub");
            // The server's new timestamps are read here but saved only after the database insert.
            gts = dataObj.getLong("gts");
            sts = dataObj.getLong("sts");

            // Element with accounts to be inserted to database
            ArrayList<BuddyEntryDetail> dbToInsert = new ArrayList<BuddyEntryDetail>();
            for (int i = 0; i < subArray.length(); ++i) {
                String uid = JIDUtils.toFullJid(((JSONObject) subArray.get(i)).getString("username"));
                String nickname = ((JSONObject) subArray.get(i)).optString("nickname");
                String pubName = ((JSONObject) subArray.get(i)).optString("icon");
                String birthday = ((JSONObject) subArray.get(i)).optString("birthday");
                String sex = ((JSONObject) subArray.get(i)).optString("sex");
                String city = ((JSONObject) subArray.get(i)).optString("city");
                String signature = ((JSONObject) subArray.get(i)).optString("signature");
                // A missing relation defaults to 0, which counts as not subscribed.
                int relation = ((JSONObject) subArray.get(i)).optInt("relation", 0);
                String introduction = ((JSONObject) subArray.get(i)).optString("intro");
                int verifiedType = ((JSONObject) subArray.get(i)).optInt("v", 0);
                String collage = ((JSONObject) subArray.get(i)).optString("school");
                String company = ((JSONObject) subArray.get(i)).optString("corp");

                // Entries whose relation is not 1 are deleted locally and not inserted.
                if (1 != relation) {
                    WifiMessage$Buddy.deleteBuddy(uid, context);
                    continue;
                }

                // Fetch current BuddyEntryDetail from database using given
                // account
                BuddyEntryDetail detail = WifiMessage$Buddy.getDetailByAccount(uid, context);
                // With no stored detail, a new buddy keyed by the full JID is built; otherwise the
                // stored detail is updated, so any field not set below keeps its value.
                if (detail == null) {
                    detail = new BuddyEntryDetail(new BuddyEntry());
                    detail.entry.accountId = uid;
                }

                // Merges subscription-related fields into the detail
                detail.entry.buddyType = 12;
                // Only the nickname keeps its stored value when the server sends none; the other
                // fields are overwritten, and optString gives an empty string for missing keys.
                detail.entry.nickname = TextUtils.isEmpty(nickname) ? detail.entry.nickname
                        : nickname;
                detail.entry.photoUrl = pubName;
                detail.note = birthday;
                detail.entry.gender = BuddyEntry.normalizeGender(sex);
                detail.entry.extraJson = city;
                detail.entry.signature = signature;
                detail.title = introduction;
                detail.entry.verifiedType = verifiedType;
                detail.entry.detailInfo = collage;
                detail.entry.workInfo = company;
                dbToInsert.add(detail);
            }

            // Inserts subscribed buddies to database
            WifiMessage$Buddy.bulkInsertDetails(dbToInsert, context);

            // Stores the timestamps returned by the server for the next request
            SyncManager.setGlobalUserTime(context, gts);
            // Both timestamps are saved last, so a JSONException anywhere above leaves the old
            // ones and the next run repeats the same request.
            SyncManager.setSubscriptionTime(context, sts);
        } catch (JSONException e) {
            // After a parse error, execution still goes on to the robot check.
            MyLog.logError("加载订阅失败！", e);
        }

        // Re-adds the built-in robot buddies if any of them is missing
        BuddyEntryDetail chatSystem = WifiMessage$Buddy.getDetailByAccount("114@im.example", context);
        BuddyEntryDetail microBlog = WifiMessage$Buddy.getDetailByAccount("200@im.example", context);
        BuddyEntryDetail offsite = WifiMessage$Buddy.getDetailByAccount("500@im.example", context);
        // If any of the three robots is absent or not of type 114, pref_robots_added is cleared
        // and ensureRobotBuddies is called.
        if (chatSystem == null || microBlog == null || offsite == null
                || 114 != chatSystem.entry.buddyType
                || 114 != microBlog.entry.buddyType
                || 114 != offsite.entry.buddyType) {
            PreferenceUtils.putBoolean2(context, "pref_robots_added", false);
            BuddySyncer.ensureRobotBuddies(context);
        }
    }

}
