package com.xiaomi.channel.common.namecard;

import com.xiaomi.channel.common.data.BuddyEntryDetail;

/**
 * Moves the selected avatar to index 0 and uploads. Failure of uploadIcons restores the prior
 * copy.
 */
class SetDefaultAvatarTask extends RefreshNameCardTask
{
    final NameCardActivity activity5;
	SetDefaultAvatarTask(NameCardActivity nameCardActivity)
	{
		super(nameCardActivity);
        activity5 = nameCardActivity;
	}
	
	@Override
	protected Boolean doInBackground(Void... params)
	{
        BuddyEntryDetail bedback=activity5.buddyDetail.copy();
		activity5.buddyDetail.moveToFront(activity5.selectedPhotoIndex);
        Boolean bl = Boolean.valueOf(false);
        if (!activity5.uploadIcons())
        {
            activity5.buddyDetail = bedback;
            return bl;
        }
		
		return activity5.savePhotosLocally();
	}
	
}
