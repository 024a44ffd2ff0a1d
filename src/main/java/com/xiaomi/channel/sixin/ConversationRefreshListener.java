/*
 * Drives pull-to-refresh of the conversation list. shouldRequest scrolls to the top and always
 * allows the request. doRequest fetches the newest 20 conversations from the pmsgs endpoint, with
 * no endTime, and parses them into a fresh list. It sets the shared new-message total and the
 * sixin time, then hands the list to a ConversationRefreshRunnable that swaps it in on the UI
 * thread. onRefreshDone shows a success or failure toast depending on its flag.
 */
package com.xiaomi.channel.sixin;

import com.xiaomi.channel.account.XiaoMiAccount;
import android.net.Uri;
import android.widget.Toast;

import com.xiaomi.channel.account.AccountInfo;
import com.xiaomi.channel.common.controls.advancedlistviews.PullDownRefreshListView;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.sync.SyncManager;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

class ConversationRefreshListener
  implements PullDownRefreshListView.OnRefreshListener
{
  final SixinConversationActivity activity;
  
  ConversationRefreshListener(SixinConversationActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public void onPullStart() {}
  
  @Override
  public void onRefreshDone(boolean succeeded)
  {
    if (succeeded) {
      Toast.makeText(this.activity, R.string.wall_refresh_succeeded, Toast.LENGTH_SHORT).show();
    } else {
      Toast.makeText(this.activity, R.string.wall_refresh_failed, Toast.LENGTH_SHORT).show();
    }
  }
  
  @Override
  public boolean shouldRequest()
  {
    // Jumping to the first row before every refresh; the request is never vetoed.
    this.activity.setSelection(0);
    return true;
  }
  
  @Override
  public boolean doRequest()
  {
    // Starts true and becomes false only on a non-ok result or an exception.
    boolean succeeded = true;
    String userId = XiaoMiAccount.getInstance(this.activity.context).getUserId();
    ArrayList requestParams = new ArrayList();
    requestParams.add(new BasicNameValuePair("uuid", userId));
    // Without endTime the request returns the newest page rather than continuing from the last
    // loaded item.
    requestParams.add(new BasicNameValuePair("limit", String.valueOf(20)));
    String url = String.format(NetworkEndpoints.pmsgsUrl, new Object[] { userId });
    try
    {
      // Any exception here, from the request or from JSON parsing, is caught below and makes the
      // result false.
      JSONObject json = new JSONObject(HttpRequestHelper.getWithParamsAndContext(Uri.parse(url), requestParams, this.activity.context));
      if (json.getString("result").equals("ok"))
      {
        ArrayList conversations = new ArrayList();
        // refreshing is set true before parsing an ok reply and false on any other result; the
        // catch branch leaves it as it was at that point.
        SixinManager.refreshing = true;
        JSONObject data = json.getJSONObject("data");
        JSONArray list = data.getJSONArray("list");
        for (int i = 0; i < list.length(); i++)
        {
          ConversationItem conversation = ConversationItem.fromJson(list.getJSONObject(i), this.activity.context);
          conversations.add(conversation);
        }
        // The count is assigned, not added, because a refresh replaces the whole list, while the
        // paging task adds to it.
        SixinManager.totalNewMsgCount = data.getInt("totalNewMsgCount");
        SyncManager.setSixinTime(this.activity.context, data.optLong("ts"));
        // The swap goes through runOnUiThread so the activity's list and counts are changed only
        // on the UI thread.
        this.activity.runOnUiThread(new ConversationRefreshRunnable(this, conversations));
      }
      else
      {
        SixinManager.refreshing = false;
        succeeded = false;
      }
    }
    catch (Exception e)
    {
      MyLog.logException(e);
      succeeded = false;
    }
    return succeeded;
  }
}
