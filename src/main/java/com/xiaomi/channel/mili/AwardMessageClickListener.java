/*
 * Shows an award's guide text in a dialog with a single acknowledgement button when the bound view
 * is clicked.
 */
package com.xiaomi.channel.mili;

import android.app.AlertDialog;
import android.view.View;

import com.xiaomi.channel_mface.R;

class AwardMessageClickListener implements View.OnClickListener {
    final String message;
    final MyAwardListAdapter adapter;

    AwardMessageClickListener(MyAwardListAdapter adapter, String message) {
        this.adapter = adapter;
        this.message = message;
    }

    @Override
    public void onClick(View view) {
        // The dialog is built on the adapter's activity, so that activity must still be alive when
        // the click arrives.
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.remind_i_know_btn, null);
        builder.show();
    }
}
