package com.xiaomi.channel.common.namecard;

import android.content.Context;

import com.xiaomi.channel.common.utils.RelationshipCallbacks;

/**
 * Background task for handling name card update events.
 * It fetches the BuddyEntryDetail of the shown buddy and then
 * refreshes the name card views.
 */
class RefreshNameCardRunnable implements Runnable
{

    /**
     * Receiver whose activity gets refreshed.
     */
    final NameCardActivity$UpdateNameCardReceiver receiver;
    final Context context;
    RefreshNameCardRunnable(NameCardActivity$UpdateNameCardReceiver paramUpdateNameCardReceiver,Context context)
    {
        receiver = paramUpdateNameCardReceiver;
        this.context = context;
    }

    public void run()
    {
        // Get the buddy detail for the shown buddy, then refresh the name card views.
        if (this.receiver.activity.buddyDetail == null || this.receiver.activity.buddyDetail.entry == null)
        {
            return;
        }
        RelationshipCallbacks relationshipCallbacks = NameCardActivity.getRelationshipCallbacks();
        if(relationshipCallbacks != null)
        {
            // The third refreshView flag is true only when the callbacks find no detail for this
            // buddy.
            if(relationshipCallbacks.getBuddyDetail(this.receiver.activity.buddyDetail.entry.accountId,context) != null)
            {
                this.receiver.activity.refresh(true, true, false);
            }else{
                this.receiver.activity.refresh(true, true, true);
            }
        }
    }

}
