/*
 * On each edit, afterTextChanged refreshes the done button's label and enabled state from the
 * editor's recipients, then switches the activity's list between search mode and normal mode.
 * Non-empty search text lazily builds a BuddyListCursor, filters it and hides the alphabet and the
 * tabs. Clearing the text after a search restores the adapter, drops the cursor and resets
 * pendingFlag. All of the state is in activity fields, and every path ends with
 * notifyDataSetChanged.
 */
package com.xiaomi.channel.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.xiaomi.channel_mface.R;

/**
 * Updates the done button and runs the search on each edit of the recipients field.
 */
class RecipientsSearchTextWatcher implements TextWatcher
{

    RecipientsSearchTextWatcher(RecipientsSelectActivity recipientsSelectActivity) {
        this.activity = recipientsSelectActivity;
    }

    public void afterTextChanged(Editable editable)
    {
        // The number on the label comes from countRecipients over the recipient list, while the
        // enabled check below uses the chip count directly.
        activity.mBottomDoneTextView.setText(activity.getString(R.string.select, new Object[] {
            Integer.valueOf(activity.countRecipients(activity.mRecipientsEditor.getRecipients()))
        }));
        // Done is enabled only when at least one recipient exists.
        if(activity.mRecipientsEditor.getRecipientCount() > 0)
            activity.mBottomDoneTextView.setEnabled(true);
        else
            activity.mBottomDoneTextView.setEnabled(false);
        // The search text is only what follows the last chip, so picking recipients alone never
        // starts a search.
        String s = activity.mRecipientsEditor.getSearchText();
        if(!TextUtils.isEmpty(s))
        {
            // Lazily create the cursor used for search results
            if(activity.mFriendsInVoipCursor == null)
            {
                activity.mFriendsInVoipCursor = new BuddyListCursor(activity);
                // The exclude list is set before any data is loaded into the new cursor.
                if(activity.mExcptionList != null)
                    activity.mFriendsInVoipCursor.setExcludeList(activity.mExcptionList);
                // Mode 0 loads the group account's members; other modes filter by the selected
                // type map and requery first.
                if(activity.mSelectedTabType == 0)
                {
                    activity.mFriendsInVoipCursor.setGroupAccount(activity.mVoipGroupAccount);
                    activity.mFriendsInVoipCursor.refreshData();
                } else
                {
                    activity.mFriendsInVoipCursor.setTypeMap(activity.buildSelectedTypeMap());
                    activity.mFriendsInVoipCursor.requery();
                    activity.mFriendsInVoipCursor.refreshData();
                }
            }
            // The cursor is built once per search session, and only its filter is changed on later
            // edits.
            activity.mFriendsInVoipCursor.setFilter(s);
            activity.mFriendsInVoipCursor.applyFilter();
            // pendingFlag marks a search in progress so that clearing the text restores the normal
            // list only once.
            activity.pendingFlag = true;
            activity.hideAlphabet();
            // 8 is View.GONE; 0 in the restore branch below is View.VISIBLE.
            activity.mTabsBarView.setVisibility(8);
        } else
        {
            if(activity.pendingFlag)
            {
                // Tabs come back only with no group account, a non-zero mode and two or three
                // types, the cases where tabs exist.
                if(TextUtils.isEmpty(activity.mVoipGroupAccount) && activity.mSelectedTabType != 0 && activity.mSelectedTabs != null && activity.mSelectedTabs.length >= 2 && activity.mSelectedTabs.length <= 3)
                    activity.mTabsBarView.setVisibility(0);
                activity.setupAdapter();
                // Dropping the cursor makes the next search build a new one with the settings
                // current at that time.
                activity.mFriendsInVoipCursor = null;
                activity.pendingFlag = false;
            }
        }
        // Runs on every edit, even when the mode did not change.
        activity.adapter.notifyDataSetChanged();
    }

    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    public void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    final RecipientsSelectActivity activity;
}
