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

/**
 * Handles pull-to-refresh by reloading the first page of conversations from the server.
 */
class ConversationRefreshListener
  implements PullDownRefreshListView.OnRefreshListener
{
  final SixinConversationActivity activity;
  
  ConversationRefreshListener(SixinConversationActivity paramSixinConversationActivity)
  {
    this.activity = paramSixinConversationActivity;
  }
  
  @Override
  public void onPullStart() {}
  
  @Override
  public void onRefreshDone(boolean paramBoolean)
  {
    if (paramBoolean) {
      Toast.makeText(this.activity, R.string.wall_refresh_succeeded, 0).show();
    } else {
      Toast.makeText(this.activity, R.string.wall_refresh_failed, 0).show();
    }
  }
  
  @Override
  public boolean shouldRequest()
  {
    this.activity.setSelection(0);
    return true;
  }
  
  /**
   * Runs the network request on the caller's thread and hands the new list to the UI thread.
   * Returns false for a non-"ok" result or for any exception, including a null response body.
   */
  @Override
  public boolean doRequest()
  {
    boolean bool1 = true;
    String str1 = XiaoMiAccount.getInstance(this.activity.context).getUserId();
    ArrayList localArrayList1 = new ArrayList();
    localArrayList1.add(new BasicNameValuePair("uuid", str1));
    localArrayList1.add(new BasicNameValuePair("limit", String.valueOf(20)));
    String str2 = String.format(NetworkEndpoints.pmsgsUrl, new Object[] { str1 });
    try
    {
      JSONObject localJSONObject1 = new JSONObject(HttpRequestHelper.getWithParamsAndContext(Uri.parse(str2), localArrayList1, this.activity.context));
      if (localJSONObject1.getString("result").equals("ok"))
      {
        ArrayList localArrayList2 = new ArrayList();
        // Set true only once the result is "ok" and false for other results. An exception leaves
        // it unchanged.
        SixinManager.refreshing = true;
        JSONObject localJSONObject2 = localJSONObject1.getJSONObject("data");
        JSONArray localJSONArray = localJSONObject2.getJSONArray("list");
        for (int i = 0; i < localJSONArray.length(); i++)
        {
          ConversationItem localConversationItem = ConversationItem.fromJson(localJSONArray.getJSONObject(i), this.activity.context);
          localArrayList2.add(localConversationItem);
        }
        // Replaces the count, since the whole list is replaced.
        SixinManager.noPosition = localJSONObject2.getInt("totalNewMsgCount");
        SyncManager.setSixinTime(this.activity.context, localJSONObject2.optLong("ts"));
        this.activity.runOnUiThread(new ConversationRefreshRunnable(this, localArrayList2));
      }
      else
      {
        SixinManager.refreshing = false;
        bool1 = false;
      }
    }
    catch (Exception localException)
    {
      MyLog.logException(localException);
      bool1 = false;
    }
    return bool1;
  }
}
