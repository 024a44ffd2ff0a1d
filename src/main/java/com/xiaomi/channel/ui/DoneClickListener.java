/*
 * Returns the recipients from the editor to the caller as a String array extra under
 * "ext_sel_recips" with RESULT_OK, then finishes the activity.
 */
package com.xiaomi.channel.ui;

import android.content.Intent;
import android.view.View;

import java.util.List;

class DoneClickListener implements android.view.View.OnClickListener
{

    DoneClickListener(RecipientsSelectActivity recipientsSelectActivity) {
        this.activity = recipientsSelectActivity;
    }

    @Override
    public void onClick(View v) {
        List list = activity.mRecipientsEditor.getRecipients();
        Intent intent = new Intent();
        // The typed array copy needs every list element to be a String; any other element type
        // makes toArray throw ArrayStoreException.
        intent.putExtra("ext_sel_recips", (String[])list.toArray(new String[list.size()]));
        activity.setResult(RecipientsSelectActivity.RESULT_OK, intent);
        activity.finish();
    }

    final RecipientsSelectActivity activity;
}
