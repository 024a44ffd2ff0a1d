/*
 * Bind task that shows its outcome in an alert dialog as well as the base toast, and finishes the
 * activity once the user presses OK.
 */
package com.xiaomi.channel.common.sns;

import android.app.Activity;
import android.app.AlertDialog;

import com.xiaomi.channel.common.ResourceIds;

class SnsBindDialogTask extends SnsBindTask {
	final OAuthBindRunnable owner;

	SnsBindDialogTask(OAuthBindRunnable owner, SnsUtils snsUtils, Activity activity, String userId, String snsType, String snsAccountId, String accessToken,
			String accessSecret, boolean followMiliao, SnsActionListener callback) {
		super(snsUtils, activity, userId, snsType, snsAccountId, accessToken, accessSecret, followMiliao, callback);
		this.owner = owner;
	}

	@Override
	protected void showResult(Boolean result) {
		// The base call dismisses the progress dialog and shows the toast; the finishing check
		// below keeps a dialog from being built on a closing activity.
		super.showResult(result);
		if (activity.isFinishing()) {
			return;
		}
		String successPrompt = activity.getString(ResourceIds.bind_success);
		// On failure errorMessage holds the text set by one of bindAccount's catch blocks.
		String message = result.booleanValue() ? successPrompt : errorMessage;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message);
		builder.setPositiveButton(ResourceIds.ok, new FinishOnClickListener(this, result));
		builder.show();
	}

	@Override
	protected void onPostExecute(Object result) {
		this.showResult((Boolean) result);
	}
}
