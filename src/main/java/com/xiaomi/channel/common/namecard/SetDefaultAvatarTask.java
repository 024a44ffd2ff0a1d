package com.xiaomi.channel.common.namecard;

import com.xiaomi.channel.common.data.BuddyEntryDetail;

/**
 * Moves the selected avatar to index 0 and uploads. Failure of uploadIcons restores the prior
 * copy.
 */
class SetDefaultAvatarTask extends RefreshNameCardTask
{
	SetDefaultAvatarTask(NameCardActivity nameCardActivity)
	{
		super(nameCardActivity);
	}
	
	@Override
	protected Boolean doInBackground(Void... params)
	{
        BuddyEntryDetail bedback=activity.buddyDetail.copy();
		activity.buddyDetail.moveToFront(activity.selectedPhotoIndex);
        Boolean bl = Boolean.valueOf(false);
        if (!activity.uploadIcons())
        {
            activity.buddyDetail = bedback;
            return bl;
        }
		
		return activity.savePhotosLocally();
	}
	
}
