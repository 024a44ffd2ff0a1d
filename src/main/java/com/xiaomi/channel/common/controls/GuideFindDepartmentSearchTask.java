package com.xiaomi.channel.common.controls;

import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GuideFindDepartmentSearchTask extends
		AsyncTask {
	final GuideFindDepartmentLayout layout ;

	GuideFindDepartmentSearchTask(GuideFindDepartmentLayout paramGuideFindDepartmentLayout) {
		this.layout = paramGuideFindDepartmentLayout;
	}

	/**
	 * Sends type d, with the title text as the query, to the school search URL through the
	 * host-fallback helper. An IOException is logged and yields null.
	 */
	protected String fetchDepartments(Void[] paramArrayOfVoid) {
		String localString = null;

		try {
			
			List<NameValuePair> localObject2 = new ArrayList<NameValuePair>(
					3);
			((List<NameValuePair>) localObject2).add(new BasicNameValuePair("type",
					"d"));
			((List<NameValuePair>) localObject2).add(new BasicNameValuePair("query",
					this.layout.titleText));
			Uri localObject3 = Uri.parse(NetworkEndpoints.searchSchoolsUrl);

			localString = HttpRequestHelper.getWithHostFallback(
					(Uri) localObject3, (List<NameValuePair>) localObject2,
					this.layout.university);
			
			
		} catch (IOException localIOException) {
			MyLog.error("下载学校IO异常!", localIOException);
		}
		return localString;
	}

	protected void showDepartments(String paramString) {
		// The progress bar is hidden first, so it goes away on every outcome, including a null
		// reply or bad JSON.
		this.layout.progressBar.setVisibility(View.INVISIBLE);
		if (paramString == null) {
			MyLog.warn("下载Department列表返回null");
			return;
		} else {
			try {
				JSONObject localJSONObject1 = new JSONObject(paramString);
				// Only a reply whose S field equals ok (case ignored) replaces the adapter; any
				// other status leaves the list as it was.
				if ((localJSONObject1.has("S"))
						&& (localJSONObject1.getString("S")
								.equalsIgnoreCase("ok"))) {
					JSONObject localJSONObject2 = localJSONObject1
							.getJSONObject("R");
					JSONArray localJSONArray = localJSONObject2
							.getJSONArray("names");

					String[] arrayOfString = new String[localJSONArray.length()];

					for (int i = 0; i < localJSONArray.length(); i++)
						arrayOfString[i] = localJSONArray.getString(i);

					// Each name fills the itemText view of one department row layout.
					ArrayAdapter<String> localArrayAdapter = new ArrayAdapter<String>(
							layout.university, LayoutIds.departmentItem,
							IdRes.itemText, arrayOfString);

					layout.listView.setAdapter(localArrayAdapter);
					layout.listView
							.setOnItemClickListener(new DepartmentItemClickListener(this));
				}
			} catch (JSONException localJSONException) {
				MyLog.error("JSON返回异常，转换失败!", localJSONException);
			}
		}
	}

	@Override
	protected Object doInBackground(Object[] paramArrayOfObject) {
		// The raw AsyncTask passes Object arrays; the two overrides only cast and delegate.
		return fetchDepartments((Void[]) paramArrayOfObject);
	}

	@Override
	protected void onPostExecute(Object paramObject) {
		showDepartments((String) paramObject);
	}
}
