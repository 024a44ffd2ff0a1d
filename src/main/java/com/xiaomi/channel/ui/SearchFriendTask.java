/*
 * Fetches one page of friend search results on a background thread and appends them to the
 * activity's shared list on the UI thread. The search button is disabled in onPreExecute and
 * enabled again in showUsers, however the request ends. fetchUsers writes totalHits, errorMessage
 * and loadFailed on the activity. showUsers clears isLoading, adds the parsed entries to results
 * and notifies the adapter, whose row count and footer depend on those fields.
 */
package com.xiaomi.channel.ui;

import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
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

class SearchFriendTask extends AsyncTask<Void, Void, JSONArray> {
    final int offset;
    final String keyword;
    final SearchFriendActivity activity;
    
    SearchFriendTask(SearchFriendActivity activity, String keyword, int offset) {
        this.activity = activity;
        this.keyword = keyword;
        this.offset = offset;
    }

    /**
     * Sends the keyword, the requested fields, the offset and a page size of 20 to the search URL
     * formatted with the user's UUID. When S equals ok, R.hits is stored in totalHits and R.users
     * is returned; when S equals err, R is stored as errorMessage. Every path that returns no
     * array, including network and JSON errors, sets loadFailed, which turns the adapter's footer
     * into the error row.
     */
    protected JSONArray fetchUsers(Void... params) {
        String myUuid = XiaoMiAccount.getInstance(this.activity).getUuid();
        String url = String.format(NetworkEndpoints.searchUsersUrl, new Object[] {myUuid });
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("query", this.keyword));
        nvps.add(new BasicNameValuePair("fields", "id,nn,sc,c"));
        nvps.add(new BasicNameValuePair("offset", String.valueOf(this.offset)));
        nvps.add(new BasicNameValuePair("limit", String.valueOf(20)));
        nvps.add(new BasicNameValuePair("uuid", myUuid));

        try {
            String response = HttpRequestHelper.getWithParamsAndContext(Uri.parse(url), nvps, this.activity);
            JSONObject jsonResult = new JSONObject(response);
            if ("ok".equalsIgnoreCase(jsonResult.optString("S"))) {
                JSONObject resultObj = jsonResult.getJSONObject("R");
                this.activity.totalHits = resultObj.getInt("hits");
                return resultObj.getJSONArray("users");
            }
            if ("err".equalsIgnoreCase(jsonResult.optString("S"))) {
                this.activity.errorMessage = jsonResult.optString("R");
            }
        } catch (MalformedURLException e) {
            MyLog.logException(e);
        } catch (IOException ioe) {
            MyLog.logException(ioe);
        } catch (JSONException je) {
            MyLog.logException(je);
        }
        
        this.activity.loadFailed = true;
        return null;
    }

    /**
     * Runs on the UI thread with the array from fetchUsers, or null. An empty array means nothing
     * lies past this offset, so totalHits drops to the count held. For example, 40 results against
     * 45 reported hits sets it to 40, which removes the footer and stops the scroll listener from
     * asking for more.
     */
    protected void showUsers(JSONArray users) {
        this.activity.isLoading = false;
        
        View btn = this.activity.headerView.findViewById(R.id.search_friend);
        if (users != null) {
            if (users.length() == 0)
                this.activity.totalHits = this.activity.results.size();

            // The hit label shows totalHits after that adjustment, so it can be lower than the
            // figure the server sent.
            TextView hits = (TextView)this.activity.headerView.findViewById(R.id.search_header_hits);
            hits.setVisibility(0);
            hits.setText(this.activity.getString(R.string.search_friend_hits, new Object[] { Integer.valueOf(this.activity.totalHits) }));
            for (int i = 0; i < users.length(); i++) {
                try {
                    JSONObject userObject = users.getJSONObject(i);
                    SearchFriendResult result = new SearchFriendResult(this.activity);
                    // nickname and username are required: if either is missing, getString throws,
                    // and only that user is skipped and logged. The other fields fall back to
                    // empty strings, and v falls back to 0.
                    result.nickname = userObject.getString("nickname");
                    result.username = userObject.getString("username");
                    result.city = userObject.optString("city");
                    result.school = userObject.optString("school");
                    result.company = userObject.optString("coorp");
                    result.icon = userObject.optString("icon");
                    result.verifiedType = userObject.optInt("v", 0);
                    this.activity.results.add(result);
                } catch (JSONException je) {
                    MyLog.logException(je);
                }
            }
        }

        // The button is enabled again even when users is null, so a failed page can be requested
        // again from the button.
        btn.setEnabled(true);
        this.activity.adapter.notifyDataSetChanged();

        super.onPostExecute(users);
    }
    
    @Override
    protected JSONArray doInBackground(Void... params) {
        return fetchUsers(params);
    }

    @Override
    protected void onPostExecute(JSONArray users) {
        showUsers(users);
    }

    @Override
    protected void onPreExecute() {
        this.activity.headerView.findViewById(R.id.search_friend).setEnabled(false);
        super.onPreExecute();
    }
}
