package com.xiaomi.channel.common.namecard;

import com.xiaomi.channel.common.data.BuddyEntryDetail;

/**
 * Removes the avatar at the selected index and uploads the new list. Failure of uploadIcons
 * restores the prior copy.
 */
class DeleteAvatarTask extends RefreshNameCardTask
{
	DeleteAvatarTask(NameCardActivity nameCardActivity)
	{
		super(nameCardActivity);
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
        BuddyEntryDetail beck = activity.buddyDetail.copy();
        activity.buddyDetail.removeName(activity.selectedPhotoIndex);
        Boolean bl = Boolean.valueOf(false);
        if (!activity.uploadIcons())
        {
            activity.buddyDetail = beck;
            return bl;
        }
		// A failed savePhotosLocally keeps the local removal.
		return activity.savePhotosLocally();
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
}
