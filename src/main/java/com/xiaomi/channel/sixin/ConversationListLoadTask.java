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

/**
 * Loads the next page of conversations older than the last one shown and appends it to the list.
 */
class ConversationListLoadTask
  extends AsyncTask<Void, Integer, String>
{
  final SixinConversationActivity activity;
  
  ConversationListLoadTask(SixinConversationActivity paramSixinConversationActivity)
  {
    this.activity = paramSixinConversationActivity;
  }
  
  /**
   * Requires a non-empty list, because the last item's orderTime becomes endTime. Asks for pages
   * of 20 and returns null on IOException.
   */
  protected String fetchConversations(Void... paramVarArgs)
  {
    String str1 = XiaoMiAccount.getInstance(this.activity.context).getUserId();
    ConversationItem localConversationItem = (ConversationItem)this.activity.conversations.get(-1 + this.activity.conversations.size());
    ArrayList localArrayList = new ArrayList();
    localArrayList.add(new BasicNameValuePair("uuid", str1));
    localArrayList.add(new BasicNameValuePair("endTime", localConversationItem.orderTime));
    localArrayList.add(new BasicNameValuePair("limit", "20"));
    String str2 = String.format(NetworkEndpoints.pmsgsUrl, new Object[] { str1 });
    String str3 = null;
    try
    {
      str3 = HttpRequestHelper.getWithParamsAndContext(Uri.parse(str2), localArrayList, this.activity.context);
    }
    catch (IOException localIOException)
    {
      MyLog.logException(localIOException);
    }
    return str3;
  }
  
  protected void handleConversationList(String paramString)
  {
    // A null response is only logged, and the list stays unchanged.
    if (paramString == null) {
      MyLog.warn("getSixinConversationList result == null");
    }
    else
    {
      try
      {
        JSONObject localJSONObject1 = new JSONObject(paramString);
        if (localJSONObject1.getString("result").equals("ok"))
        {
          JSONObject localJSONObject2 = localJSONObject1.getJSONObject("data");
          JSONArray localJSONArray = localJSONObject2.getJSONArray("list");
          for (int i = 0; i < localJSONArray.length(); i++)
          {
            ConversationItem localConversationItem = ConversationItem.fromJson(localJSONArray.getJSONObject(i), this.activity.context);
            this.activity.conversations.add(localConversationItem);
          }
          // Adds to the stored count, because this page extends the list; a full refresh assigns
          // the count instead.
          SixinManager.noPosition = (localJSONObject2.getInt("totalNewMsgCount") + SixinManager.noPosition);
          // optLong stores 0 when "ts" is absent.
          SyncManager.setSixinTime(this.activity.context, localJSONObject2.optLong("ts"));
          this.activity.updateConversationList();
        }
      }
      catch (JSONException localJSONException)
      {
        MyLog.logException(localJSONException);
      }
    }
  }
  
  @Override
  protected String doInBackground(Void... paramVarArgs)
  {
    return fetchConversations(paramVarArgs);
  }
  
  @Override
  protected void onPostExecute(String paramString)
  {
    handleConversationList(paramString);
  }
}
