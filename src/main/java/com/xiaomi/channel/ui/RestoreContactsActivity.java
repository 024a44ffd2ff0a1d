/*
 * Runs one contacts-restore ResetTask at a time, started from the loading button through a
 * listener that receives this activity. While a task reference is held, the back key is blocked
 * with a toast.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.common.controls.TitleBarCommon;
import com.xiaomi.channel.sync.ResetTask;
import com.xiaomi.channel_mface.R;

public class RestoreContactsActivity extends Activity {
	TextView loadingButton = null;
	private ResetTask restoreTask = null;
	TitleBarCommon titleBar = null;


	/**
	 * Cancels with interruption and drops the reference, so the back key works again and a later
	 * start can run.
	 */
	protected void cancelRestore() {
		if (restoreTask != null) {
			restoreTask.cancel(true);
			restoreTask = null;
		}
	}

	/**
	 * At most one task exists; starting while one is held does nothing.
	 */
	protected void startRestore() {
		if (restoreTask != null) {
			return;
		}
		restoreTask = new ResetTask(this, new RestoreContactsProgressListener(this));
		restoreTask.execute(new Void[0]);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.restore_contacts_activity);
		TitleBarCommon titleBar = (TitleBarCommon) this.findViewById(R.id.title_bar);
		this.titleBar = titleBar;
		loadingButton = (TextView) findViewById(R.id.loading_btn);
		OnClickListener click = new RestoreContactsStartListener(this);
		loadingButton.setOnClickListener(click);
	}

	@Override
	public boolean onKeyDown(int i, KeyEvent keyevent) {
		boolean flag;
		// Key code 4 is KeyEvent.KEYCODE_BACK. It is consumed only while restoreTask is non-null.
		if (4 == i && restoreTask != null) {
			Toast.makeText(this, R.string.restore_buddies_cannot_back,
					Toast.LENGTH_SHORT).show();
			flag = true;
		} else {
			flag = super.onKeyDown(i, keyevent);
		}
		return flag;
	}
}
