/*
 * Checks on a worker thread whether one entry of MiidBindInfoActivity's bind info, chosen by
 * pairIndex, matches an account on the server, then shows the outcome in a dialog. onPreExecute
 * shows a cancellable progress dialog, and doInBackground queries through the activity's
 * accountHelper. onPostExecute passes the code to onBindCheckResult, which dismisses the progress
 * dialog. It then shows either the index-specific message, whose OK closes the activity, or a
 * plain failure message.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.channel_mface.R;
import com.xiaomi.channel.common.utils.MyLog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class BindCheckTask extends AsyncTask<Void, Void, Integer> {
  /**
   * Compared by value with the Integer from doInBackground; 0 means the server answered with S
   * equal to OK, ignoring case.
   */
  private int RESULT_BOUND = 0;
  private int RESULT_UNBOUND = 1;
  final MiidBindInfoActivity miidActivity;
  private final Context context;
  private final int pairIndex;
  private ProgressDialog progressDialog;

  public BindCheckTask(MiidBindInfoActivity miidActivity, Context context, int pairIndex) {
    this.miidActivity = miidActivity;
    this.context = context;
    this.pairIndex = pairIndex;
  }

  /**
   * Picks the bound message when the entry at index is a phone and the unbound message otherwise.
   */
  private int getErrorMessageId(int index) {

    return this.miidActivity.bindInfo.isPhone(index) ? R.string.bind_check_bound_message
        : R.string.bind_check_unbound_message;
  }

  @Override
  protected Integer doInBackground(Void... params) {
    try {
      Pair<String, String> pair = this.miidActivity.bindInfo.getPair(this.pairIndex);
      String result = this.miidActivity.accountHelper.queryAccount(
          this.miidActivity.bindInfo.uid, "UID",
          (String) pair.first);
      // An empty reply, a reply whose S is not OK, an I/O error and malformed JSON all fall
      // through to RESULT_UNBOUND, so the UI cannot tell failures from non-matches.
      if ((!TextUtils.isEmpty(result))
          && ("OK".equalsIgnoreCase(new JSONObject(result).getString("S")))) {
        return RESULT_BOUND;
      }
    } catch (IOException e) {
      MyLog.error(e);
    } catch (JSONException e) {
      MyLog.error(e);
    }
    return RESULT_UNBOUND;
  }

  protected void onBindCheckResult(Integer result) {
    if (this.progressDialog != null) {
      this.progressDialog.dismiss();
    }
    if (this.RESULT_BOUND == result) {
      new AlertDialog.Builder(this.context)
          .setMessage(getErrorMessageId(this.pairIndex))
          .setPositiveButton(R.string.ok, new BindCheckOkListener(this))
          .show();
    } else {
      new AlertDialog.Builder(this.context)
          .setMessage(R.string.bind_check_failed)
          .setPositiveButton(R.string.ok, null)
          .show();
    }
  }
  
  @Override
  protected void onPreExecute() {
      this.progressDialog = ProgressDialog.show(context, null, context.getString(R.string.checking_bind));
      this.progressDialog.setOnCancelListener(new BindCheckCancelListener(this));
  }

  @Override
  protected void onPostExecute(Integer result) {
    onBindCheckResult(result);
  }

}
