/*
 * Starts a contact restore on click and puts the screen into its in-progress state. The button
 * stops taking clicks, the title bar's left icon is hidden (8 matches View.GONE), and the label
 * reads 0%.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel_mface.R;

class RestoreContactsStartListener implements View.OnClickListener {
    final RestoreContactsActivity activity;

    RestoreContactsStartListener(RestoreContactsActivity restoreContactsActivity) {
        this.activity = restoreContactsActivity;
    }

    @Override
    public void onClick(View view) {
        this.activity.startRestore();
        this.activity.loadingButton.setClickable(false);
        this.activity.titleBar.setLeftIconVisibility(8);
        // Builds "0%" the same way the progress updater builds its text, so the label keeps one
        // format from the first update onward.
        String percentText = String.format("%d", new Object[]{Integer.valueOf(0)}) + "%";
        this.activity.loadingButton.setText(this.activity.getString(R.string.restoring_buddies, new Object[]{percentText}));
    }
}
