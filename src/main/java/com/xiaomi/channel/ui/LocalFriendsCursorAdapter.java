/*
 * Binds rows of the local-friends cursor to list items showing a checkbox, a name and a formatted
 * number. The box is checked when the activity's selectedNumbers holds that number. Filtering asks
 * the activity for a new cursor that matches the typed constraint.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.xiaomi.channel.common.utils.PhoneNumUtils;
import com.xiaomi.channel_mface.R;

class LocalFriendsCursorAdapter extends CursorAdapter {
    final InviteLocalFriendActivity activity;

    public LocalFriendsCursorAdapter(InviteLocalFriendActivity inviteLocalFriendActivity, Context activity) {
        // The adapter starts with no cursor and no auto-requery. Data arrives later through
        // changeCursor.
        super(activity, null, false);
        this.activity = inviteLocalFriendActivity;
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = this.activity.getLayoutInflater().inflate(R.layout.invite_local_friends_item, parent, false);
        LocalFriendViewHolder holder = new LocalFriendViewHolder();
        holder.name = (TextView) view.findViewById(R.id.name);
        holder.number = (TextView) view.findViewById(R.id.number);
        holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        // The holder stored as the tag lets bindView reach the views without calling findViewById.
        view.setTag(holder);
        return view;
    }

    public void bindView(View view, Context context, Cursor cursor) {
        LocalFriendViewHolder holder = (LocalFriendViewHolder) view.getTag();
        String name = cursor.getString(2);
        // Column 2 holds the name and column 1 the raw number. The number is formatted before the
        // selection lookup, so selectedNumbers must also hold formatted numbers.
        String number = PhoneNumUtils.formatPhoneNumber(context, cursor.getString(1));
        if (this.activity.selectedNumbers.contains(number)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        // without a name, the number goes in the name view and the number view stays blank
        if (TextUtils.isEmpty(name)) {
            name = "";
        } else {
            // When a name exists, the two values swap so the name shows on top and the number
            // below. For example, name Ann and number 123 show Ann over 123.
            String tmp = number;
            number = name;
            name = tmp;
        }
        holder.name.setText(number);
        holder.number.setText(name);
        view.setBackgroundResource(R.drawable.list_item_bg_2);
    }

    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
    }

    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // This runs on the filter's worker thread. The constraint must not be null, because
        // toString is called on it.
        return this.activity.filterCursor(constraint.toString());
    }
}
