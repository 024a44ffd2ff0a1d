/*
 * Carries out a confirmed background deletion, reaching the preview activity through its owning
 * DeleteClickListener. It deletes the local file of the current page. Only when the delete
 * succeeds does it update the image list, remove unselected files and close the screen; on failure
 * it shows a toast and the screen stays open.
 */
package com.xiaomi.channel.common.controls;

import android.content.DialogInterface;
import android.widget.Toast;

import com.xiaomi.channel.common.CommonStrings;
import com.xiaomi.channel.common.utils.StatisticUtils;

import java.io.File;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

	final DeleteClickListener owner;

	DeleteConfirmListener(DeleteClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		StatisticUtils.recordStatistic(owner.activity,
				2338);
		File file = new File(owner.activity.imageList.get(owner.activity.viewPager.getCurrentItem()).getLocalPath());
		if (file.delete()) {
			// On tab 0 the entry is removed from the list; on other tabs it stays but is marked as
			// not downloaded.
			if(owner.activity.currentTab == 0) {
				owner.activity.imageList.remove(owner.activity.viewPager.getCurrentItem());
			} else {
				owner.activity.imageList.get(owner.activity.viewPager.getCurrentItem()).downloaded = false;
			}
			
			owner.activity.deleteUnselectedFiles();
			Toast.makeText(owner.activity, owner.activity.getString(CommonStrings.delete_succeeded), Toast.LENGTH_SHORT)
					.show();
			owner.activity.finish();
		} else {
			Toast.makeText(owner.activity, owner.activity.getString(CommonStrings.delete_failed), Toast.LENGTH_SHORT)
					.show();
		}
	}
}
