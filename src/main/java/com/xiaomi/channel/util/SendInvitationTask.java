/*
 * Sends invitations to a set of recipients on a background thread while a cancellable progress
 * dialog is shown. onPreExecute creates progressDialog, doInBackground delegates to
 * sendInvitations, and onPostExecute hands the Boolean result to showResult. showResult dismisses
 * that dialog and shows a success or failure alert.
 */
package com.xiaomi.channel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.xiaomi.channel.sync.AccountApi;
import com.xiaomi.channel.sync.NetworkException;
import com.xiaomi.channel_mface.R;

import java.util.Set;

public class SendInvitationTask extends AsyncTask<Void, Void, Boolean> {

  private static final String TAG = SendInvitationTask.class.getName();

  private String userId;

  private String message;

  private Set<String> recipients;

  ProgressDialog progressDialog;

  final Activity activity;
  int extraFlag;
  private int sendMode;

  public SendInvitationTask(Activity activity, String userId, String message,
      Set<String> recipients, int extraFlag, int sendMode) {
    super();
    this.activity = activity;
    this.userId = userId;
    this.message = message;
    this.recipients = recipients;
    this.extraFlag = extraFlag;
    this.sendMode = sendMode;
  }

  protected Boolean sendInvitations(Void... v) {
    try {
      // The set is copied into an array sized to its current count.
      String[] emailAccounts = new String[recipients.size()];
      recipients.toArray(emailAccounts);
      // sendMode 2 and 3 call AccountApi.sendInvitation with codes 14 and 13, and any other mode
      // uses inviteEmails. Only NetworkException becomes false; other exceptions leave
      // doInBackground.
      if(sendMode == 2) {
    	  AccountApi.sendInvitation(userId, message, emailAccounts, 14, activity);
      } else if (sendMode == 3) {
    	  AccountApi.sendInvitation(userId, message, emailAccounts, 13, activity);
      }else {
          AccountApi.inviteEmails(userId, message, emailAccounts, activity);
      }
      return true;
    } catch (NetworkException e) {
      return false;
    }
  }

  protected void showResult(Boolean success) {
    // When the activity is finishing, the method returns before dismissing the dialog or building
    // any AlertDialog on that activity.
    if (!this.activity.isFinishing()) {
      progressDialog.dismiss();
    } else {
      return;
    }
    if (success) {
      // The success title is formatted with the number of recipients.
      AlertDialog builder = new AlertDialog.Builder(activity)
          .setTitle(activity.getString(R.string.invite_friends_count, recipients.size()))
          .setPositiveButton(R.string.ok_button, new InvitationClickListener(this)).create();
      builder.show();
    } else {
      AlertDialog builder = new AlertDialog.Builder(activity)
          .setTitle(R.string.invite_failed)
          .setPositiveButton(R.string.ok_button, new InvitationNoopListener(this)).create();
      builder.show();
    }
    // onPostExecute delegates here, so the superclass step runs at the end of this method instead.
    super.onPostExecute(success);
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    return sendInvitations(params);
  }

  @Override
  protected void onPostExecute(Boolean result) {
    showResult(result);
  }

  @Override
  protected void onPreExecute() {
    progressDialog = ProgressDialog.show(activity, null, activity
        .getString(R.string.send_inviting_email));
    progressDialog.setCancelable(true);
    progressDialog.setOnCancelListener(new InvitationCancelListener(this));
  }

}
