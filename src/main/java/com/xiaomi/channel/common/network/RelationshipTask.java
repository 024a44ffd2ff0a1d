/*
 * Unsubscribes from a contact on a background thread while a progress dialog shows, then reports
 * the outcome with a toast. onPreExecute shows the dialog on the UI thread, doInBackground runs
 * the unsubscribe and the local cleanup, and onPostExecute dismisses the dialog and shows the
 * toast. The dialog field is the state these steps share.
 */
package com.xiaomi.channel.common.network;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.RelationshipCallbacks;

class RelationshipTask extends AsyncTask<Void, Integer, Boolean> {
    ProgressDialog progressDialog;
    final ConfirmDialogListener args;

    RelationshipTask (ConfirmDialogListener wtfaList) {
        this.args = wtfaList;
    }

    /**
     * Unsubscribes using the node part of the stored url. On success, and only if a callbacks
     * instance exists, it also deletes the buddy by its full id and clears the privacy flag. The
     * boolean is passed on to onPostExecute.
     */
    protected Boolean performRelationship(Void... params) {        
        boolean success =  SubscriptionHelper.unsubscribe(this.args.activity,
                JIDUtils.getNode(this.args.url));
        if(success){
        	RelationshipCallbacks relationshipCallbacks = RelationshipCallbacks.getInstance();
        	if (relationshipCallbacks!=null) {
        		relationshipCallbacks.deleteBuddy(JIDUtils.toXiaomiJid(this.args.url),  this.args.activity);
        		relationshipCallbacks.setPrivacyFlag(this.args.activity, false);
        	}
        }
        return success;
    }
    
    protected void showResult(Boolean success) {
        // The result is shown only while the dialog is still up. If the dialog was dismissed
        // elsewhere, no toast appears and the activity is not finished. On success with
        // forceRefresh set, the calling activity is closed.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            if(success) {
                Toast.makeText(this.args.activity, this.args.activity.getString(ResourceIds.unsubscribeSucceeded), Toast.LENGTH_SHORT).show();
                if(this.args.forceRefresh) {
                    this.args.activity.finish();
                }
            }
            else {
                Toast.makeText(this.args.activity, this.args.activity.getString(ResourceIds.unsubscribeFailed), Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    @Override
    protected Boolean doInBackground(Void... params) {
        return performRelationship(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        showResult(result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = ProgressDialog.show(this.args.activity, null,
                this.args.activity.getString(ResourceIds.unsubscribeProgress, this.args.message));
    }
}
