/*
 * Queries phone contacts on a worker thread. Back on the UI thread, it installs the cursor in the
 * activity and sets the screen state to loaded or empty.
 */
package com.xiaomi.channel.ui;

import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import com.xiaomi.channel_mface.R;

class InvitePhoneContactsLoadTask extends AsyncTask<Void, Void, Cursor> {
    final InvitePhoneContactsActivity activity;

    InvitePhoneContactsLoadTask(InvitePhoneContactsActivity invitePhoneContactsActivity) {
        this.activity = invitePhoneContactsActivity;
    }

    protected Cursor doInBackground(Void... params) {
        return this.activity.queryPhoneContacts();
    }

    protected void onPostExecute(Cursor result) {
        showCursor(result);
    }

    protected void showCursor(Cursor cursor) {
        String errorMessage;
        if (cursor != null) {
            // The adapter reads contactCursor directly, so assigning the cursor and then notifying
            // is enough to redraw the list.
            this.activity.contactCursor = cursor;
            this.activity.contactAdapter.notifyDataSetChanged();
        } else {
            errorMessage = this.activity.getString(R.string.sns_unknown_error);
            Toast.makeText(this.activity, errorMessage, Toast.LENGTH_SHORT).show();
        }
        // A null cursor leaves any earlier cursor in place, so the state follows whatever count
        // the adapter now reports.
        if (this.activity.contactAdapter == null || this.activity.contactAdapter.getCount() <= 0) {
            this.activity.setState(PhoneContactsState.E_EMPTY);
        } else {
            this.activity.setState(PhoneContactsState.E_LOADED);
        }
    }
}
