/*
 * Runs one request for the bound identifier at index and reports the outcome in a dialog.
 * onPreExecute shows a progress dialog whose cancel listener cancels this task. doInBackground
 * calls fetchWithIdAndType with the account id, the type UID and the first element of the pair,
 * and counts a JSON reply whose S field equals OK, in any case, as success. onPostExecute
 * dismisses the progress dialog. It then shows either the matching hint with a button handled by
 * FinishActivityClickListener, or a request-failed message.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class MiidPasswordRequestTask extends AsyncTask<Void, Void, Integer> {
  /**
   * Result codes are 0 for success and 1 for every failure: an empty reply, a status other than
   * OK, or an IO or JSON error.
   */
  private int successResult = 0;
  private int failureResult = 1;
  private ProgressDialog progressDialog;
  private final Context context;
  private final int index;
  final MiidBindInfoActivity activity;
  
  public MiidPasswordRequestTask(MiidBindInfoActivity activity, Context context, int index) {
    this.activity = activity;
    this.context = context;
    this.index = index;
  }

  /**
   * An email identifier gets the send_pwd_by_email hint; any other identifier gets
   * send_pwd_by_sms.
   */
  private int getHintResId(int index) {
    boolean isMail = activity.bindInfo.isEmailAt(index);
    if (isMail) {
      return R.string.send_pwd_by_email;
    }
    return R.string.send_pwd_by_sms;
  }
  
  @Override
  protected Integer doInBackground(Void... params) {
    try {
      Pair<String, String> bindInfoPair = activity.bindInfo.getPair(index);
      String result = activity.accountManager.fetchWithIdAndType(
          activity.bindInfo.accountId, "UID", bindInfoPair.first);
      if (!TextUtils.isEmpty(result)) {
        JSONObject jsonObject = new JSONObject(result);
        // getString throws JSONException when S is missing, which leads to the failure result.
        if (jsonObject.getString("S").equalsIgnoreCase("OK")) {
          return successResult;
        }
      }
    } catch (IOException e) {
      MyLog.logException(e);
    } catch (JSONException e) {
      MyLog.logException(e);
    }

    return failureResult;
  }
  
  @Override
  protected void onPostExecute(Integer result) {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    // result unboxes to int here. doInBackground never returns null, and a cancelled task skips
    // onPostExecute.
    if (successResult == result) {
      new AlertDialog.Builder(context)
        .setMessage(getHintResId(index))
        .setPositiveButton(R.string.ok_button,
            new FinishActivityClickListener(this))
        .show();
    } else {
      new AlertDialog.Builder(context)
        .setMessage(R.string.request_failed)
        .setPositiveButton(R.string.ok_button, null)
        .show();
    }
  }
  
  @Override
  protected void onPreExecute() {
    progressDialog = ProgressDialog.show(context, null,
        context.getString(R.string.requesting));
    progressDialog.setOnCancelListener(new RequestCancelListener(this));
  }
}
