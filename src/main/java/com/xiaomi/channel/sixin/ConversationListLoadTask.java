/*
 * Loads the next page of conversations after those already shown. In the background it asks the
 * pmsgs endpoint for up to 20 items ending at the orderTime of the last loaded conversation. On
 * the UI thread it parses an ok reply and appends each item to the activity's list. It then adds
 * the reply's new-message count to the shared total, stores the reply's ts as the sixin time and
 * redraws the list.
 */
package com.xiaomi.channel.sixin;

import com.xiaomi.channel.account.XiaoMiAccount;
import android.net.Uri;
import android.os.AsyncTask;

import com.xiaomi.channel.account.AccountInfo;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.sync.SyncManager;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ConversationListLoadTask
  extends AsyncTask<Void, Integer, String>
{
  final SixinConversationActivity activity;
  
  ConversationListLoadTask(SixinConversationActivity activity)
  {
    this.activity = activity;
  }
  
  protected String fetchConversations(Void... params)
  {
    String userId = XiaoMiAccount.getInstance(this.activity.context).getUserId();
    // The list must hold at least one conversation, because the last item's orderTime becomes
    // endTime and the page continues from there.
    ConversationItem lastConversation = this.activity.conversations.get(-1 + this.activity.conversations.size());
    ArrayList requestParams = new ArrayList();
    requestParams.add(new BasicNameValuePair("uuid", userId));
    requestParams.add(new BasicNameValuePair("endTime", lastConversation.orderTime));
    requestParams.add(new BasicNameValuePair("limit", "20"));
    // The user id fills the placeholder in pmsgsUrl and is also sent as the uuid parameter.
    String url = String.format(NetworkEndpoints.pmsgsUrl, new Object[] { userId });
    String response = null;
    try
    {
      response = HttpRequestHelper.getWithParamsAndContext(Uri.parse(url), requestParams, this.activity.context);
    }
    catch (IOException e)
    {
      // An IOException is logged and leaves response null, which handleConversationList then
      // reports as a warning.
      MyLog.logException(e);
    }
    return response;
  }
  
  protected void handleConversationList(String response)
  {
    if (response == null) {
      MyLog.warn("getSixinConversationList result == null");
    }
    else
    {
      try
      {
        JSONObject json = new JSONObject(response);
        // A result other than ok, or any JSON error below, leaves the list, the counts and the
        // sync time unchanged.
        if (json.getString("result").equals("ok"))
        {
          JSONObject data = json.getJSONObject("data");
          JSONArray list = data.getJSONArray("list");
          for (int i = 0; i < list.length(); i++)
          {
            ConversationItem conversation = ConversationItem.fromJson(list.getJSONObject(i), this.activity.context);
            this.activity.conversations.add(conversation);
          }
          // The count is added, not assigned, because a page extends the list. For example, a
          // total of 3 plus a page reporting 2 gives 5; the pull-down refresh assigns the count
          // instead.
          SixinManager.totalNewMsgCount = (data.getInt("totalNewMsgCount") + SixinManager.totalNewMsgCount);
          // optLong yields 0 when ts is missing, so the stored time becomes 0 in that case.
          SyncManager.setSixinTime(this.activity.context, data.optLong("ts"));
          this.activity.updateConversationList();
        }
      }
      catch (JSONException e)
      {
        MyLog.logException(e);
      }
    }
  }
  
  @Override
  protected String doInBackground(Void... params)
  {
    return fetchConversations(params);
  }
  
  @Override
  protected void onPostExecute(String response)
  {
    handleConversationList(response);
  }
}
