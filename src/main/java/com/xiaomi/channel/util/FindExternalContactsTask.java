/*
 * Looks up a user's external contacts on a background thread and, when any are found, opens a
 * screen to invite them. onPreExecute shows a cancelable progress dialog, with contacts text when
 * mainAction is 1 and profile text otherwise. doInBackground runs queryContacts, which picks the
 * lookup by snsType. onPostExecute passes the result to showResult, which dismisses the dialog and
 * either shows a toast or stores the contacts in a static field shared by all instances before
 * starting InviteEmailFriendListActivity with the account, password, mainAction and snsType as
 * extras.
 */
package com.xiaomi.channel.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel.sync.AccountApi;
import com.xiaomi.channel.sync.MatchedContact;
import com.xiaomi.channel.sync.NetworkException;
import com.xiaomi.channel.ui.InviteEmailFriendListActivity;
import com.xiaomi.channel_mface.R;

public class FindExternalContactsTask extends AsyncTask<Void, Void, MatchedContact[]> {
	
	private static final String TAG = FindExternalContactsTask.class.getName();
	/**
	 * Shared by all instances: only showResult sets it, and only when a lookup returns at least
	 * one contact, so it holds the latest non-empty result and stays null until then.
	 */
	private static MatchedContact[] contactInfos;
	private final Activity activity;
	private final String account;
	private final String password;
	private final int snsType;
	private final int mainAction;
	private final boolean flag;
    ProgressDialog progressDialog;

	/**
	 * Defaults flag to false and mainAction to 1, so the progress dialog shows the contacts text.
	 */
	public FindExternalContactsTask(Activity activity, String account, String password, int snsType) {
		this(activity, account, password, snsType, false, 1);
	}
	
	public FindExternalContactsTask(Activity activity, String account, String password, int snsType,
			boolean flag, int mainAction) {
		this.activity = activity;
		this.account = account;
		this.password = password;
		this.snsType = snsType;
		this.flag = flag;
		this.mainAction = mainAction;
	}
	
	/**
	 * Throws IllegalStateException until some task has stored a non-empty result, then returns
	 * that stored array itself.
	 */
	public static MatchedContact[] getContactInfos() {
		if (contactInfos == null) {
			throw new IllegalStateException("mInfos is not initialized yet.");
		}
		return contactInfos;
	}

	@Override
	protected MatchedContact[] doInBackground(Void... params) {
		return queryContacts(params);
	}

	protected void showResult(MatchedContact[] contactInfos) {
		// When the activity is finishing, the dialog, toasts and new screen are all skipped, and
		// only the superclass hook still runs.
		if (!activity.isFinishing()) {
			progressDialog.dismiss();

			// Null comes from queryContacts when the lookup threw NetworkException or when snsType
			// was neither 0 nor 1.
			if (contactInfos == null) {
				Toast.makeText(activity, R.string.retrieving_contacts_failed, Toast.LENGTH_SHORT).show();
			} else if (contactInfos.length == 0) {
				Toast.makeText(activity, R.string.empty_contacts_list, Toast.LENGTH_SHORT).show();
			} else {
				FindExternalContactsTask.contactInfos = contactInfos;
				Intent intent = new Intent(activity, InviteEmailFriendListActivity.class);
				intent.putExtra("key_account_name", account);
				intent.putExtra("key_password", password);
				intent.putExtra("key_main_action", mainAction);
				intent.putExtra("key_sns_type", snsType);
				activity.startActivity(intent);
			}
		}
		super.onPostExecute(contactInfos);
	}

	@Override
	protected void onPostExecute(MatchedContact[] result) {
		showResult(result);
	}

	@Override
	protected void onPreExecute() {
		int noticeStringID;
		
		if (this.mainAction == 1) {
			noticeStringID = R.string.retrieving_contacts;
		} else {
			noticeStringID = R.string.retrieving_profile;
		}
		progressDialog = ProgressDialog.show(activity, null, activity.getString(noticeStringID));
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new FindContactsCancelListener(this));
	}

	protected MatchedContact[] queryContacts(Void... params) {
	    
		MatchedContact[] mcArray = null;
        try {
	            // snsType 0 queries by email and 1 uses the typed query with type 3; any other
	            // value leaves the result null.
	            switch (snsType) {
                case 0:
                        mcArray = AccountApi.queryContactsByEmail(account, password, activity);
                    break;
                case 1:
                        mcArray = AccountApi.queryContactsWithType(account, password, 3, activity);
                    break;
                default:
                    break;
            }
        } catch (NetworkException e) {
            // a failed lookup leaves the result null
        }
        return mcArray;
	}
}
