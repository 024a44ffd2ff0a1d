package com.xiaomi.channel.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.xiaomi.channel_mface.R;

/**
 * Updates the done button and runs the search on each edit of the recipients field.
 */
class SearchTextWatcher4 implements TextWatcher
{

    SearchTextWatcher4(RecipientsSelectActivity recipientsSelectActivity) {
        this.activity = recipientsSelectActivity;
    }

    public void afterTextChanged(Editable editable)
    {
        activity.doneButton.setText(activity.getString(R.string.select, new Object[] {
            Integer.valueOf(activity.countRecipients(activity.recipientsEditor.getRecipients()))
        }));
        // Done is enabled only when at least one recipient exists.
        if(activity.recipientsEditor.getRecipientCount() > 0)
            activity.doneButton.setEnabled(true);
        else
            activity.doneButton.setEnabled(false);
        String s = activity.recipientsEditor.getSearchText();
        if(!TextUtils.isEmpty(s))
        {
            // Lazily create the cursor used for search results
            if(activity.thirdBuddyCursor == null)
            {
                activity.thirdBuddyCursor = new BuddyListCursor(activity);
                if(activity.excludeList != null)
                    activity.thirdBuddyCursor.setExcludeList(activity.excludeList);
                // Mode 0 loads the group account's members; other modes filter by the selected
                // type map and requery first.
                if(activity.selectionMode == 0)
                {
                    activity.thirdBuddyCursor.setGroupAccount(activity.voipGroupAccount);
                    activity.thirdBuddyCursor.refreshData();
                } else
                {
                    activity.thirdBuddyCursor.setTypeMap(activity.buildSelectedTypeMap());
                    activity.thirdBuddyCursor.requery();
                    activity.thirdBuddyCursor.refreshData();
                }
            }
            activity.thirdBuddyCursor.setFilter(s);
            activity.thirdBuddyCursor.applyFilter();
            // pendingFlag marks a search in progress so that clearing the text restores the normal
            // list only once.
            activity.pendingFlag = true;
            activity.hideAlphabet();
            activity.tabsView.setVisibility(8);
        } else
        {
            if(activity.pendingFlag)
            {
                // Tabs come back only with no group account, a non-zero mode and two or three
                // types, the cases where tabs exist.
                if(TextUtils.isEmpty(activity.voipGroupAccount) && activity.selectionMode != 0 && activity.selectedTypes != null && activity.selectedTypes.length >= 2 && activity.selectedTypes.length <= 3)
                    activity.tabsView.setVisibility(0);
                activity.setupAdapter();
                activity.thirdBuddyCursor = null;
                activity.pendingFlag = false;
            }
        }
        activity.listAdapter.notifyDataSetChanged();
    }

    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    public void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    final RecipientsSelectActivity activity;
}
