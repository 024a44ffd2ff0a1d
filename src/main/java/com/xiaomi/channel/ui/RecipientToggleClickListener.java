package com.xiaomi.channel.ui;

import android.view.View;
import android.widget.Toast;

import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Toggles one recipient in the editor and enforces maxSelection, where -1 means unlimited.
 */
class RecipientToggleClickListener implements View.OnClickListener {
	final RecipientsSelectAdapter adapter;
	final String recipient;

	RecipientToggleClickListener(RecipientsSelectAdapter paramAdapter, String paramString) {
		this.adapter = paramAdapter;
		this.recipient = paramString;
	}

	public void onClick(View paramView) {
		List localList1 = this.adapter.activity.mRecipientsEditor
				.getRecipients();
		// The limit is checked against the list as it would be after adding this recipient. For
		// example, with max 5 and 5 already chosen, the add is refused and a toast is shown.
		List localList2 = new ArrayList(localList1);
		localList2.add(this.recipient);
		// Removing a recipient is never limited.
		if (localList1.contains(this.recipient))
			this.adapter.activity.mRecipientsEditor
					.removeRecipient(this.recipient);
		else if ((this.adapter.activity.mMaxSelected == -1)
				|| (this.adapter.activity
						.countRecipients(localList2) <= this.adapter.activity.mMaxSelected))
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
