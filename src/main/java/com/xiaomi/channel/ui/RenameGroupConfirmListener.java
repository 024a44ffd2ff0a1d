/*
 * Applies a group rename from the edit dialog. An empty name shows a toast, and an unchanged name
 * does nothing. Otherwise it writes display_name to the buddy provider, updates the in-memory
 * entry and header, and ORs value 4 into the row's flags.
 */
package com.xiaomi.channel.ui;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel_mface.R;

public class RenameGroupConfirmListener implements DialogInterface.OnClickListener {

	final RenameGroupClickListener owner;
	final EditText nameInput;
	
	RenameGroupConfirmListener(RenameGroupClickListener ctx, EditText et) {
		this.owner = ctx;
		this.nameInput = et;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String groupName = nameInput.getText().toString();
        // Empty input is rejected with a toast, and neither storage nor the entry is touched.
        if (TextUtils.isEmpty(groupName)) { // group name couldn't be empty
            Toast.makeText(owner.activity, R.string.group_name_could_not_be_empty, Toast.LENGTH_SHORT).show();
        } else if (!groupName.equals(owner.activity.groupEntry.nickname)){
            ContentValues values = new ContentValues();
            values.put("display_name", groupName);
            WifiMessage$Buddy.updateByAccountName(owner.activity, values, owner.activity.groupEntry.accountId);
            owner.activity.groupEntry.nickname = groupName;
            owner.activity.updateHeader();
            // Flags are read first and 4 is ORed in, so the other flag values on the row are kept.
            int flag = WifiMessage$Buddy.getFlagsById(
                    owner.activity.groupEntry.rowId, owner.activity) | 4;
            WifiMessage$Buddy.setFlagsById(owner.activity.groupEntry.rowId, flag, owner.activity);
        }
	}
	
}
