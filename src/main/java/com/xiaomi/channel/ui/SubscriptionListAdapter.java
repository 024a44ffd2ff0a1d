/*
 * Backs the subscription list with raw JSON objects fetched page by page from the server.
 * fetchSubscriptions requests the next page using the timestamp cursor and returns its array, and
 * appendItems adds those entries to items. getView binds each object to a row and attaches a
 * name-card listener and a delete listener. The timestamp field is state shared between calls: it
 * moves only after a successful response, so a failed fetch can be retried with the same cursor.
 */
package com.xiaomi.channel.ui;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.image.request.ImageLoadRequest;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.namecard.BuddyNameView;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel_mface.R;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SubscriptionListAdapter extends BaseAdapter {
    final SubscriptionListActivity activity;
    /**
     * Raw server objects in display order; the delete task removes entries from this list by
     * index.
     */
    public ArrayList<JSONObject> items = new ArrayList<JSONObject>();
    /**
     * Paging cursor sent as ts. It starts at 0 for the first page, and each successful fetch
     * replaces it with the ts the server returns.
     */
    public long timestamp = 0;

    SubscriptionListAdapter(SubscriptionListActivity activity) {
        this.activity = activity;
    }

    /**
     * Asks for a page of ten entries and returns the array. It returns null when the status is not
     * OK or when a network or JSON error occurs.
     */
    public JSONArray fetchSubscriptions() {
        String jid = JIDUtils.getNode(XiaoMiAccount.getBareJidFor(activity));
        Uri uri = Uri.parse(String.format(NetworkEndpoints.glbUserUrl, jid));
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("uuid", jid));
        data.add(new BasicNameValuePair("ts", String.valueOf(timestamp)));
        data.add(new BasicNameValuePair("pagesize", "10"));
        try {
            String response = HttpRequestHelper.getWithParamsAndContext(uri, data, this.activity);
            JSONObject obj = new JSONObject(response);
            // timestamp is assigned only after both ts and glbuser parse, so a response missing
            // either leaves the cursor unchanged. For example, a first call sends ts=0; if the
            // server answers with ts 500, the next call sends ts=500.
            if ("OK".equalsIgnoreCase(obj.getString("S"))) {
                JSONObject result = obj.getJSONObject("R");
                long ts = result.getLong("ts");
                JSONArray array = result.getJSONArray("glbuser");
                timestamp = ts;
                return array;
            }
        } catch (MalformedURLException e) {
            MyLog.logError("SubscriptionListAdapter.requery ", e);
        } catch (IOException e) {
            MyLog.logError("SubscriptionListAdapter.requery ", e);
        } catch (JSONException e) {
            MyLog.logError("SubscriptionListAdapter.requery ", e);
        }
        return null;
    }

    /**
     * array must be non-null, since a null would throw outside the catch. A JSONException partway
     * through keeps the entries already added.
     */
    public void appendItems(JSONArray array) {
        try {
            int N = array.length();
            for (int i = 0; i < N; ++i) {
                JSONObject item = array.getJSONObject(i);
                items.add(item);
            }
        } catch (JSONException e) {
            MyLog.logError("SubscriptionListAdapter.addMore", e);
        }
    }

    @Override
    public synchronized int getCount() {
        return items.size();
    }

    @Override
    public synchronized long getItemId(int position) {
        // Every row reports id 0, which matches hasStableIds returning false.
        return 0;
    }

    @Override
    public synchronized boolean hasStableIds() {
        return false;
    }

    @Override
    public synchronized Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        // Row views are recycled, so every field below is reset on each bind rather than only when
        // the view is inflated.
        View view = convertView;
        if (view == null) {
            view = activity.getLayoutInflater().inflate(R.layout.subscription_list_item, null);
        }
        JSONObject obj = (JSONObject) getItem(index);
        String nickname = obj.optString("nickname");
        int verified = obj.optInt("v", 0);
        String title = obj.optString("signature");
        String account = obj.optString("username");
        String jid = JIDUtils.toXiaomiJid(account);
        String iconUrl = PhotoNameUtil.getThumbnailName(obj.optString("icon"));
        String gender = BuddyEntry.normalizeGender(obj.optString("sex"));
        BuddyNameView nameView = (BuddyNameView)view.findViewById(R.id.buddy_name_view);
        TextView titleView = (TextView)view.findViewById(R.id.buddy_subtitle);
        SmartImageView iconView = (SmartImageView)view.findViewById(R.id.avatar);
        // fill views with data
        // pretty icon when icon is not ready
        if (gender.equalsIgnoreCase("F")) {
            iconView.setImageDrawable(activity.defaultGirlAvatar);
        } else {
            iconView.setImageDrawable(activity.defaultBoyAvatar);
        }
        ImageLoadRequest request = new ImageLoadRequest();
        request.options = new com.loopj.android.image.RoundedCornerProcessor();
        request.url = iconUrl;
        // Any load still pending for this recycled image view is cancelled before the new request.
        // The fling state is passed only while the list is flinging.
        activity.flingUtils.flingState.cancel(iconView);
        activity.imageFetcher.loadImage(
                request, iconView,
                (activity.flingUtils.flinging) ? activity.flingUtils.flingState : null);
        // nickname
        nameView.setName(nickname);
        // verified
        nameView.setVerified(verified, false);
        // title
        if (!TextUtils.isEmpty(title)) {
            // An empty signature falls back to showing the username as the subtitle.
            titleView.setText(title);
        } else {
            titleView.setText(account);
        }
        // name card click listener
        view.setOnClickListener(new SubscriptionNameCardClickListener(this, jid));
        // delete click listener
        View deleteButton = view.findViewById(R.id.subscription_button);
        // Both listeners capture the converted JID. The delete listener also captures the row
        // index that is later used to remove the item.
        deleteButton.setOnClickListener(new SubscriptionDeleteClickListener(this, jid, index));
        return view;
    }
}
