/*
 * Reports a message on a background thread. onPreExecute shows a progress dialog. doInBackground
 * looks up the message's attachment and sends the message id, the buddy's node, the reason and the
 * attachment's realLink through PplManager. onPostExecute dismisses the dialog and shows a toast
 * with the result.
 */
package com.xiaomi.channel.ppl;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.data.Attachment;
import com.xiaomi.channel.util.ToastUtil;
import com.xiaomi.channel.sync.AttachmentUtils;
import com.xiaomi.channel_mface.R;

import org.json.JSONException;
import org.json.JSONObject;

class ReportTask extends AsyncTask<Void, Void, String> {
	final long pplId;
	final String reason;
	final PPLComposeActivity activity;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, both on the main thread.
	 */
	ProgressDialog progressDialog;
	
	ReportTask(PPLComposeActivity pplComposeActivity, long pplID, String pplReason) {
		activity = pplComposeActivity;
		pplId = pplID;
		reason = pplReason;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		Attachment attachment = AttachmentUtils.getAttachmentByResId(pplId, activity);
		return PplManager.getInstance().reportMessage(activity, String.valueOf(pplId), JIDUtils.getNode(activity.buddyEntry.accountId), reason, attachment.realLink);
	}
	
	@Override
	protected void onPostExecute(String resp) {
		super.onPostExecute(resp);
		progressDialog.dismiss();
		boolean res = false;
		if (resp != null) {
			try {
				JSONObject jsonObj = new JSONObject(resp);
				Object sObj = jsonObj.get("S");
				// Success needs a JSON reply whose "S" field equals "Ok". A null reply, any other
				// value, a missing field or a parse error all count as failure.
				if (sObj.equals("Ok")) {
					res = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		int msgId = res ? R.string.ppl_report_success : R.string.ppl_report_fail;
		ToastUtil.showToast(activity, msgId);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.ppl_report_ing));
	}
	
}
