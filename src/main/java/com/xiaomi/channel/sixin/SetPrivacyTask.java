/*
 * Sends one privacy setting of SixinSettingActivity off the UI thread through sendSetting and
 * checks the reply on the UI thread. A null reply is logged as a failure. A reply whose "S" field
 * equals "ok", ignoring case, logs success. Any other reply is ignored, and malformed JSON only
 * prints a stack trace.
 */
package com.xiaomi.channel.sixin;

import android.os.AsyncTask;

import com.xiaomi.channel.common.utils.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

class SetPrivacyTask extends AsyncTask<Void, Void, String> {
	final SixinSettingActivity activity;
	final String setting;

	SetPrivacyTask(SixinSettingActivity activity, String setting) {
		this.activity = activity;
		this.setting = setting;
	}

	@Override
	protected String doInBackground(Void... params) {
		return this.activity.sendSetting(this.setting);
	}

	@Override
	protected void onPostExecute(String result) {
		if(result == null) {
			MyLog.info("sixin setting failed");
		} else {
			try {
				JSONObject json = new JSONObject(result);
				if(json.has("S")) {
					String status = json.getString("S");
					if(status.equalsIgnoreCase("ok")) {
						MyLog.info("小纸条隐私设置成功");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
