/*
 * Backs the list of won awards: downloadMyAwardList fetches one page of award JSON from the award
 * URL in NetworkEndpoints, addAwards appends that page to awardList and records its last id, and
 * getView renders each entry. Paging state is shared with the activity: pageToken, pageSize and
 * currentPage live there, while hasMore lives here. Downloading and adding must alternate, since a
 * request only continues after the last stored id when the previous response reported more
 * results.
 */
package com.xiaomi.channel.mili;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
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

class MyAwardListAdapter extends BaseAdapter {
    /**
     * Raw award objects in server order; each row reads its fields from them by key when drawn.
     */
    public ArrayList<JSONObject> awardList = new ArrayList<JSONObject>();
    /**
     * Taken from the last successful response's more flag and false until then, so the first
     * request never sends a page token.
     */
    boolean hasMore = false;
    final MyAwardListActivity activity;

    MyAwardListAdapter(MyAwardListActivity activity) {
        this.activity = activity;
    }

    /**
     * 下载我的奖品列表
     */
    public JSONArray downloadMyAwardList() {
        // The user name is the node part of the bare JID and fills both the URL template and the
        // uuid parameter.
        final String userName = JIDUtils.getNode(XiaoMiJID.getBareJidFor(activity.context));
        final Uri url = Uri.parse(String.format(NetworkEndpoints.lotteryAwardUrl, userName));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uuid", userName));
        params.add(new BasicNameValuePair("appid", "1"));
        // divideId continues paging: with pageToken "42" from the previous page and hasMore true,
        // the request asks for awards after 42; otherwise it starts from the first page.
        if (!TextUtils.isEmpty(activity.pageToken) && hasMore) {
            params.add(new BasicNameValuePair("divideId", activity.pageToken));
        }
        params.add(new BasicNameValuePair("pagesize", activity.pageSize));
        try {
            final String resultStr = HttpRequestHelper.getWithParamsAndContext(url, params, activity.context);
            if (!TextUtils.isEmpty(resultStr)) {
                final JSONObject result = new JSONObject(resultStr);
                // An empty description, in any case, marks success; any other text is logged as an
                // error and null is returned. Either way the response code is copied into
                // activity.currentPage.
                if ("".equalsIgnoreCase(result.getString("description"))) {
                    activity.currentPage = result.getInt("code");
                    final JSONObject data = result.getJSONObject("data");
                    // A missing more flag reads as false, which ends paging.
                    hasMore = data.optBoolean("more");
                    return data.getJSONArray("awards");
                } else {
                    final String errorMsg = result.optString("description");
                    activity.currentPage = result.optInt("code");
                    MyLog.warn("code " + activity.currentPage + " description " + errorMsg);
                }
            }
        } catch (MalformedURLException e) {
            MyLog.error("MyAwardListAdapter.downloadMyAwardList()", e);
        } catch (IOException e) {
            MyLog.error("MyAwardListAdapter.downloadMyAwardList()", e);
        } catch (JSONException e) {
            MyLog.error("MyAwardListAdapter.downloadMyAwardList()", e);
        }

        // Reached on a server error, an empty response or any network or JSON failure, so callers
        // must handle null.
        return null;
    }

    /**
     * json转化为奖品对象
     * 
     * @param awardJsonArr
     */
    public void addAwards(JSONArray awardJsonArr) {
        try {
            // The token comes from the last element's id; an empty array, or a last element
            // without an id, throws before the assignment, which is caught below, so nothing is
            // appended and the token is unchanged.
            final int fetchCount = awardJsonArr.length();
            activity.pageToken = awardJsonArr.getJSONObject(fetchCount - 1).getString("id");
            if (null != activity.pageToken) {
                for (int i = 0; i < fetchCount; i++) {
                    JSONObject awardJson = awardJsonArr.getJSONObject(i);
                    awardList.add(awardJson);
                }
            }
        } catch (JSONException e) {
            MyLog.error("MyAwardListAdapter.addAward", e);
        }
    }

    @Override
    public synchronized int getCount() {
        return awardList.size();
    }

    @Override
    public synchronized Object getItem(int position) {
        return awardList.get(position);
    }

    @Override
    public synchronized long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public synchronized View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, so every view state below is set on each call
        // rather than only on inflation.
        if (null == convertView) {
            convertView = activity.getLayoutInflater().inflate(R.layout.mili_award_item, null);
        }
        JSONObject awardMsg = (JSONObject) getItem(position);
        // optInt and optString give 0 or an empty string for missing keys, so an award with no
        // fields still renders.
        int type = awardMsg.optInt("type");
        String name = awardMsg.optString("title");
        String details = awardMsg.optString("details");
        String remarks = awardMsg.optString("remarks");
        String content = awardMsg.optString("content");
        int itemCount = awardMsg.optInt("subtype");
        String des = awardMsg.optString("guide");
        String picUrl = awardMsg.optString("pic");

        TextView nameTextView = (TextView) convertView.findViewById(R.id.name_of_prize);
        TextView detailsTextView = (TextView) convertView.findViewById(R.id.details_of_prize);
        TextView contentTextView = (TextView) convertView.findViewById(R.id.content_of_prize);
        TextView remarksTextView = (TextView) convertView.findViewById(R.id.remarks_of_prize);
        SmartImageView iconImageView = (SmartImageView) convertView.findViewById(R.id.avatar_award);
        
        // The icon chosen from type and subtype is shown directly when there is no picture or
        // image loading is off; otherwise it is the fallback while the URL loads with rounded
        // corners.
        int iconId =  activity.getAwardIcon(type, itemCount);
        if (TextUtils.isEmpty(picUrl) || CommonUtils.isImageLoadingDisabled()) {// 如果没有图片资源就用默认的图片
            iconImageView.setImageResource(iconId);
        } else {
            iconImageView.setImageUrl(picUrl, iconId, new com.loopj.android.image.RoundedCornerProcessor());
        }
        
        nameTextView.setText(name);
        detailsTextView.setText(details);
        remarksTextView.setText(remarks);
        contentTextView.setText(content);

        if (!TextUtils.isEmpty(details)) {
            detailsTextView.setVisibility(View.VISIBLE);
        } else {
            detailsTextView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(content)) {
            contentTextView.setVisibility(View.VISIBLE);
        } else {
            contentTextView.setVisibility(View.GONE);
        }

        TextView usageTextView = (TextView) convertView.findViewById(R.id.get_award_usage_btn);

        // Types 1 and 4 hide the usage button area; 2 and 3 show it and replace the server guide
        // with a fixed string resource; any other type shows it and keeps the server guide.
        // Remarks are visible in every case.
        if (1 == type || 4 == type) {
            convertView.findViewById(R.id.get_award_btn_view).setVisibility(View.GONE);
            remarksTextView.setVisibility(View.VISIBLE);
        } else if (2 == type) {
            convertView.findViewById(R.id.get_award_btn_view).setVisibility(View.VISIBLE);
            remarksTextView.setVisibility(View.VISIBLE);
            des = activity.getResources().getString(R.string.mili_lottery_award_fma);
        } else if (3 == type) {
            convertView.findViewById(R.id.get_award_btn_view).setVisibility(View.VISIBLE);
            remarksTextView.setVisibility(View.VISIBLE);
            des = activity.getResources().getString(R.string.mili_lottery_award_discountma);
        } else {
            convertView.findViewById(R.id.get_award_btn_view).setVisibility(View.VISIBLE);
            remarksTextView.setVisibility(View.VISIBLE);
        }

        // A fresh listener is set on every bind so a recycled row never shows the previous award's
        // guide.
        usageTextView.setOnClickListener(new AwardMessageClickListener(this, des));

        return convertView;
    }

}
