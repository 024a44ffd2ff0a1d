/*
 * Posts the birthday and hide-year choice for the shown buddy to the user endpoint. When the
 * reply's S is ok, it stores the birthday in the buddy row, reloads buddyDetail and saves the
 * hide-year preference. Any other reply, an empty body or a caught IO or JSON error returns false.
 */
package com.xiaomi.channel.common.namecard;

import android.content.ContentValues;
import android.text.TextUtils;

import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class SaveBirthdayTask extends RefreshNameCardTask
{
    String birthday;
	boolean hideYear;

	SaveBirthdayTask(NameCardActivity nameCardActivity)
	{
		super(nameCardActivity);
	}
	

	@Override
	protected Boolean doInBackground(Void... params)
	{
		List<NameValuePair> params2 = new ArrayList<NameValuePair>();
		params2.add(new BasicNameValuePair("birth", birthday));
		// hideYear is sent as "1" or "0". The same flag is kept locally as a boolean preference
		// once the save succeeds.
		params2.add(new BasicNameValuePair("hideyear", hideYear ? "1" : "0"));
		params2.add(new BasicNameValuePair("uuid",activity.uuid));
		String url = String.format(NetworkEndpoints.userUrlV31,activity.uuid);
		
		try
		{
			String json = HttpRequestHelper.postWithApiHosts(activity, url, params2);
			if (!TextUtils.isEmpty(json))
			{
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has("S") && jsonObject.getString("S").equalsIgnoreCase("ok"))
				{
					ContentValues cv = new ContentValues();
                    cv.put("birthday",birthday);

                    if(NameCardActivity.getRelationshipCallbacks() != null)
                    {
                        NameCardActivity.getRelationshipCallbacks().updateBuddy(activity,cv,activity.buddyDetail.entry.accountId);
                        // buddyDetail is replaced by a fresh read through the callbacks, so it
                        // picks up the birthday just written. Without callbacks neither update
                        // happens, but the preference is still saved and true is returned.
                        activity.buddyDetail = NameCardActivity.getRelationshipCallbacks().getBuddyDetail(activity.buddyDetail.entry.accountId,activity);
                    }

					PreferenceUtils.putBoolean2(activity, "is_hide_birthday_year", hideYear);
					return true;
				}
			}
		}
		catch (IOException e)
		{
			MyLog.exception(e);
		}
		catch (JSONException e)
		{
			MyLog.exception(e);
		}
		return false;
	}
}
