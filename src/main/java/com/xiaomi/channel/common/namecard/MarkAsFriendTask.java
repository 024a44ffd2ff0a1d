/*
 * Sends a request that marks the shown buddy as a friend of the signed-in account. On success it
 * updates the buddy type locally, shows a toast and closes the card. doInBackground returns true
 * only when the reply's S field is ok, ignoring case. An empty reply, any other status or a caught
 * exception gives false.
 */
package com.xiaomi.channel.common.namecard;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkAsFriendTask extends RefreshNameCardTask
{
    public MarkAsFriendTask(NameCardActivity nameCardActivity)
	{
		super(nameCardActivity);
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		// The request carries the own account as uuid and the shown buddy as friendId. The same
		// own account is also formatted into the endpoint URL.
		httpParams.add(new BasicNameValuePair("uuid", activity.selfAccount));
		httpParams.add(new BasicNameValuePair("friendId", activity.uuid));
		
		String url = String.format(NetworkEndpoints.friendUnblockUrl, activity.selfAccount);
		try
		{
			String json = HttpRequestHelper.getWithParamsAndContext(Uri.parse(url), httpParams, activity);
			if (!TextUtils.isEmpty(json))
			{
				JSONObject jo = new JSONObject(json);
				if ("ok".equalsIgnoreCase(jo.optString("S")))
				{
                    // Type 5 is written to the in-memory entry and, when relationship callbacks
                    // are registered, to the stored buddy row. Without callbacks only the
                    // in-memory change is made, and true is still returned.
                    activity.buddyDetail.entry.buddyType = 5;
                    ContentValues cv = new ContentValues();
                    cv.put("type", 5);
                    if(NameCardActivity.getRelationshipCallbacks() != null)
                    {
                        NameCardActivity.getRelationshipCallbacks().updateBuddy(activity.getBaseContext(),cv,activity.account);
                        NameCardActivity.getRelationshipCallbacks().setPrivacyFlag(activity.getBaseContext(),true);
                    }
					return true;
				}
				else
				{
					// The R field is only logged.
					String errMsg = jo.optString("R");
					MyLog.d(errMsg);
					return false;
				}
			}
			else
			{
				return false;
			}
		}
		catch (MalformedURLException e)
		{
			MyLog.exception(e);
		}
		catch (IOException e)
		{
			MyLog.exception(e);
		}
		catch (JSONException e)
		{
			MyLog.exception(e);
		}
		// Reached only after a caught URL, IO or JSON exception. It returns false, so onPostExecute
		// takes the failure path.
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		// Success skips super.onPostExecute and finishes the activity right after the toast. A
		// failure is left to the parent task's handling.
		if (result)
		{
			Toast.makeText(activity.getBaseContext(), activity.getBaseContext().getString(ResourceIds.markFriendSuccess), Toast.LENGTH_SHORT).show();
			activity.finish();
		}
		else
		{
			super.onPostExecute(result);
		}
	}
	
}
