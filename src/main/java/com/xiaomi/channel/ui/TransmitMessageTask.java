/*
 * Background task that sends a pending message to the given addresses. Afterwards, on the UI
 * thread, it clears the pending id, closes the compose screen and opens XMTabActivity. The static
 * ComposeMessageActivity.pendingTransmitId is shared state: it is read off the UI thread while the
 * task runs and reset afterwards.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.os.AsyncTask;

/**
 * Sends the pending message to the addresses, then returns to the main tab screen.
 */
class TransmitMessageTask extends AsyncTask<Void, Void, Void> {
  final ComposeMessageActivity activity;
  
  final String[] addresses;
  
  TransmitMessageTask(ComposeMessageActivity activty, String[] param1ArrayOfString) {
    activity = activty;
    addresses = param1ArrayOfString;
  }
  
  @Override
  protected Void doInBackground(Void... paramVarArgs) {
    // The id is read from the static field when the background work starts, not when the task is
    // built, so it must be set before execute is called.
    ComposeMessageActivity.transmitMessage(ComposeMessageActivity.pendingTransmitId, this.addresses);
    return null;
  }
  
  @Override
  protected void onPostExecute(Void paramVoid) {
    // Cleared on the UI thread after the send so the same message is not sent twice.
    ComposeMessageActivity.pendingTransmitId = 0L;
    // The compose screen is finished and the tab screen started after the send has returned,
    // whatever its outcome.
    this.activity.finish();
    Intent localIntent = new Intent(this.activity, XMTabActivity.class);
    this.activity.startActivity(localIntent);
  }
}
