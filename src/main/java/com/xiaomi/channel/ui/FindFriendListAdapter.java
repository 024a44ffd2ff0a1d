/*
 * Draws FindFriendItem rows from a fixed array, reusing a recycled row view when one is given.
 * Each row gets a title with a left icon, an indicator image and a container background, all taken
 * from the item's resource ids.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.channel_mface.R;

class FindFriendListAdapter extends ArrayAdapter<FindFriendItem> {
	final RelationalFriendActivity activity;
	private final LayoutInflater inflater;

	public FindFriendListAdapter(RelationalFriendActivity activity, Context context, int resource,
			int textViewResourceId, FindFriendItem[] objects) {
		super(context, resource, textViewResourceId, objects);
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View localView = convertView;
		// A recycled view already has the find_friend_list_item layout, so the layout is inflated
		// only for a new row.
		if (localView == null)
			localView = this.inflater.inflate(R.layout.find_friend_list_item, null);
		FindFriendItem localFindFriendItem = getItem(position);
		TextView localTextView = (TextView) localView
				.findViewById(R.id.title);
		ImageView localImageView = (ImageView) localView
				.findViewById(R.id.indicator);
		// Title and indicator are shown only when both the icon and the text ids are positive. If
		// either is missing, their visibility stays as the inflated or recycled view left it.
		if ((localFindFriendItem.iconRes > 0) && (localFindFriendItem.textRes > 0)) {
			localTextView.setVisibility(View.VISIBLE);
			localImageView.setVisibility(View.VISIBLE);
			localTextView.setCompoundDrawablesWithIntrinsicBounds(
					localFindFriendItem.iconRes, 0, 0, 0);
			localTextView.setText(localFindFriendItem.textRes);
		}
		// A non-positive background id becomes 0, which clears the background so a recycled row
		// drops the previous item's background.
		localView.findViewById(R.id.container).setBackgroundResource(
				localFindFriendItem.backgroundRes > 0 ? localFindFriendItem.backgroundRes : 0);
		return localView;
	}
}
