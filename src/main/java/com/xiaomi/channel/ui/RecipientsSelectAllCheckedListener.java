/*
 * Responds to the select-all checkbox on RecipientsListActivity. It always clears the activity's
 * shared selectedUnits first; on check it rebuilds the list from every row of the adapter's
 * cursor. Both paths then refresh the count and the list.
 */
package com.xiaomi.channel.ui;

import android.database.Cursor;
import android.widget.CompoundButton;

import com.xiaomi.channel.util.MLPreferenceUtils;

/**
 * Select-all checkbox. Checking it selects every cursor row, and unchecking it clears the
 * selection.
 */
class RecipientsSelectAllCheckedListener implements android.widget.CompoundButton.OnCheckedChangeListener
{

    RecipientsSelectAllCheckedListener(RecipientsListActivity recipientsListActivity) {
        this.activity = recipientsListActivity;
    }

    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        // Clearing first means that checking again does not add duplicate units.
        activity.selectedUnits.clear();
        if(flag)
        {
            Cursor cursor = activity.adapter.getCursor();
            // Walks every row from the first; an empty cursor adds nothing.
            for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
            {
                RecipientsListActivity.ResultUnit resultunit = new RecipientsListActivity.ResultUnit();
                // For recipient type 2 columns are read by position; for other types they are read
                // by name, and the lookup throws if a column is absent.
                if(activity.recipientType == 2)
                {
                    resultunit.displayName = cursor.getString(1);
                    resultunit.number = cursor.getString(2);
                } else
                {
                    resultunit.displayName = cursor.getString(cursor.getColumnIndexOrThrow("phone_num"));
                    resultunit.number = cursor.getString(cursor.getColumnIndexOrThrow("ACCOUNT_NAME"));
                }
                activity.selectedUnits.add(resultunit);
            }

            // The cursor is moved back to the first row so that the adapter does not find it past
            // the end.
            cursor.moveToFirst();
        } else
        {
            // The persisted flag is set only on uncheck and is never cleared here.
            MLPreferenceUtils.setSettingBoolean(activity, "un_selected_all", true);
        }
        // Called after selectedUnits has its final contents so that the count matches them.
        activity.refreshCount();
        activity.adapter.notifyDataSetChanged();
    }

    /**
     * The list activity whose selection and adapter this listener changes.
     */
    final RecipientsListActivity activity;
}
