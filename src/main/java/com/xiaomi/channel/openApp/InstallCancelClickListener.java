/*
 * Takes the same arguments as InstallDownloadClickListener, the owning RecentAppClickListener and
 * the dialog, but its click only closes that dialog.
 */
package com.xiaomi.channel.openApp;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses the dialog and does nothing else. The owner is stored but never read here.
 */
class InstallCancelClickListener implements View.OnClickListener {
	final Dialog dialog;
	final RecentAppClickListener owner;

	InstallCancelClickListener(RecentAppClickListener owner, Dialog dialog){
	    this.owner = owner;
		this.dialog = dialog;
	}
	    
	@Override
    public void onClick(View v) {
		dialog.dismiss();
    }

}
