/*
 * Adds or removes one recipient in the activity's recipients editor when its row is tapped in
 * multi-select mode. Removal is always allowed. Adding is refused with a toast once mMaxSelected
 * would be exceeded, and mMaxSelected of -1 means no limit.
 */
package com.xiaomi.channel.ui;

import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.List;

class RecipientToggleClickListener implements View.OnClickListener {
	final RecipientsSelectAdapter adapter;
	final String recipient;

	RecipientToggleClickListener(RecipientsSelectAdapter adapter, String recipient) {
		this.adapter = adapter;
		this.recipient = recipient;
	}

	public void onClick(View v) {
		List recipients = this.adapter.activity.mRecipientsEditor
				.getRecipients();
		// A copy of the current list with this recipient added, built so the limit can be checked
		// before the editor changes. For example, with mMaxSelected 5 and countRecipients of this
		// list giving 6, the add is refused.
		List recipientsAfterAdd = new ArrayList(recipients);
		recipientsAfterAdd.add(this.recipient);
		// An already selected recipient is removed, so a second tap on the same row undoes the
		// first.
		if (recipients.contains(this.recipient))
			this.adapter.activity.mRecipientsEditor
					.removeRecipient(this.recipient);
		else if ((this.adapter.activity.mMaxSelected == -1)
				|| (this.adapter.activity
						.countRecipients(recipientsAfterAdd) <= this.adapter.activity.mMaxSelected))
			if (this.adapter.activity.pendingFlag)
				this.adapter.activity.mRecipientsEditor
						.addRecipient(this.recipient);
			else
				this.adapter.activity.mRecipientsEditor
						.appendRecipient(this.recipient);
		else
			Toast.makeText(
					this.adapter.activity,
					this.adapter.activity
							.getString(
									R.string.recipient_selection_max_count_reached,
									new Object[] { Integer
											.valueOf(this.adapter.activity.mMaxSelected) }),
					0).show();
	}
}
