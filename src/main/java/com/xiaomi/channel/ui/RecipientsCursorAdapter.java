/*
 * CursorAdapter that shows one selectable recipient row per cursor row for RecipientsListActivity.
 * newView inflates a row and caches its child views in a holder. bindView picks the name and
 * number columns by the activity's recipientType and ticks the checkbox when the number is already
 * among the activity's selected units. Filter queries are delegated to the activity, and section
 * indexing is forwarded to an optional SectionIndexer.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel_mface.R;

import java.util.Iterator;

class RecipientsCursorAdapter extends CursorAdapter implements SectionIndexer
{

    public RecipientsCursorAdapter(RecipientsListActivity rla, Context context)
    {
        // Starts with no cursor and auto-requery off; rows appear only after changeCursor supplies
        // a cursor.
        super(context, null, false);
        activity = rla;
    }

    public void bindView(View view, Context context, Cursor cursor)
    {
        RecipientsViewHolder viewholder = (RecipientsViewHolder)view.getTag();
        String name = null;
        String number = null;
        boolean flag = false;
        // Type 2 cursors are read by fixed index, with the name at 2 and the number at 1. Other
        // cursors are read by column name, and getColumnIndexOrThrow throws
        // IllegalArgumentException if display_name or ACCOUNT_NAME is missing.
        if(activity.recipientType == 2) {
            name = cursor.getString(2);
            number = cursor.getString(1);
        } else {
            name = cursor.getString(cursor.getColumnIndexOrThrow("display_name"));
            number = JIDUtils.getNode(cursor.getString(cursor.getColumnIndexOrThrow("ACCOUNT_NAME")));
        }
        // The row counts as selected when any ResultUnit's displayName equals this row's number,
        // ignoring case; the scan stops at the first match.
        Iterator iterator = activity.selectedUnits.iterator();
        while(iterator.hasNext()) {
            RecipientsListActivity.ResultUnit resultunit = (RecipientsListActivity.ResultUnit)iterator.next();
            if(!resultunit.displayName.equalsIgnoreCase(number))
                continue;
            flag = true;
            break;
        }
        // Both states are set explicitly because a recycled row view keeps the previous row's
        // checkbox state.
        if(flag) {
            viewholder.checkBox.setChecked(true);
        } else {
            viewholder.checkBox.setChecked(false);
        }
        // With a null or empty name, the number is shown in the name slot and the number line is
        // blanked.
        if(!TextUtils.isEmpty(name)) {
            viewholder.nameView.setText(name);
            viewholder.numberView.setText(number);
        }
        else {
            viewholder.nameView.setText(number);
            viewholder.numberView.setText("");
        }
        view.setBackgroundResource(R.drawable.list_item_bg_2);
    }

    public void changeCursor(Cursor cursor)
    {
        super.changeCursor(cursor);
    }

    /**
     * Returns -1 for both lookups when no SectionIndexer is set; getSections then offers a single
     * blank section.
     */
    public int getPositionForSection(int i)
    {
        if(sectionIndexer == null)
            return -1;
        else
            return sectionIndexer.getPositionForSection(i);
    }

    public int getSectionForPosition(int i)
    {
        if(sectionIndexer == null)
            return -1;
        else
            return sectionIndexer.getSectionForPosition(i);
    }

    public Object[] getSections()
    {
        if(sectionIndexer == null)
            return (new String[] {
                " "
            });
        else
            return sectionIndexer.getSections();
    }

    /**
     * Storing the holder in the view tag lets bindView reuse the child views instead of finding
     * them on every bind.
     */
    public View newView(Context context, Cursor mcursor, ViewGroup viewgroup)
    {
        View view = activity.inflater.inflate(R.layout.phone_number_picker_item, viewgroup, false);
        RecipientsViewHolder viewholder = new RecipientsViewHolder();
        viewholder.nameView = (TextView)view.findViewById(R.id.name);
        viewholder.numberView = (TextView)view.findViewById(R.id.number);
        viewholder.checkBox = (CheckBox)view.findViewById(R.id.checkbox);
        view.setTag(viewholder);
        return view;
    }

    /**
     * Called on a worker thread when the adapter is filtered; the activity builds the cursor for
     * the typed text.
     */
    public Cursor runQueryOnBackgroundThread(CharSequence charsequence)
    {
        return activity.queryByText(charsequence.toString());
    }


    private SectionIndexer sectionIndexer;

    final RecipientsListActivity activity;

}
