package com.xiaomi.channel.common.namecard;

import com.xiaomi.channel.common.data.BuddyEntryDetail;

/**
 * Removes the avatar at the selected index and uploads the new list. Failure of uploadIcons
 * restores the prior copy.
 */
class DeleteAvatarTask extends RefreshNameCardTask
{
    final NameCardActivity activity4;
	DeleteAvatarTask(NameCardActivity nameCardActivity)
	{
		super(nameCardActivity);
        activity4 = nameCardActivity;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
        BuddyEntryDetail beck = activity4.buddyDetail.copy();
        activity4.buddyDetail.removeName(activity4.selectedPhotoIndex);
        Boolean bl = Boolean.valueOf(false);
        if (!activity4.uploadIcons())
        {
            activity4.buddyDetail = beck;
            return bl;
        }
		// A failed savePhotosLocally keeps the local removal.
		return activity4.savePhotosLocally();
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
}
