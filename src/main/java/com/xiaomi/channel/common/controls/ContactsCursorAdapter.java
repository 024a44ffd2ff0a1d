/*
 * Binds phone-contact cursor rows to checkable list items and provides section indexing for fast
 * scrolling. newView inflates a row and stores a ContactViewHolder as its tag. bindView reads that
 * holder, ticks the box when the row's phone matches a selected unit, and fills the two text
 * lines. Filtering runs the activity's filterContacts on a background thread.
 */
package com.xiaomi.channel.common.controls;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;

class ContactsCursorAdapter extends CursorAdapter implements SectionIndexer {

	/**
	 * While this is unset, the three section methods do not delegate; they return -1 or a single
	 * blank section.
	 */
	private SectionIndexer sectionIndexer;

	final PhoneContactsListActivity activity;

	public ContactsCursorAdapter(PhoneContactsListActivity activity, Context context) {
		super(context, null, false);
		this.activity = activity;
	}

	public void bindView(View view, Context context, Cursor cursor) {
		ContactViewHolder holder = (ContactViewHolder) view.getTag();
		// Column 2 is the name shown on the first line, and column 1 is the phone number shown
		// below it.
		String displayOneText = cursor.getString(2);
		String displayTwoText = cursor.getString(1);
		boolean contained = false;
		// A linear scan over the selected units. The comparison ignores case, so the box is ticked
		// when any selected phone equals this row's number.
		for (PhoneContactsListActivity.ResultUnit unit : activity.selectedUnits) {
			if (unit.phone.equalsIgnoreCase(displayTwoText)) {
				// 发现已选中的联系人与当前显示的项目相同
				contained = true;
				break;
			}
		}

		if (contained) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		// A contact without a name shows its number as the primary line and leaves the secondary
		// line blank. For example, an empty name with a number puts the number on top.
		if (TextUtils.isEmpty(displayOneText)) {
			displayOneText = displayTwoText;
			displayTwoText = "";
		}

		holder.primaryText.setText(displayOneText);
		holder.secondaryText.setText(displayTwoText);

		view.setBackgroundResource(DrawableResources.contact_list_item_bg);
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
	}

	@Override
	public int getPositionForSection(int section) {
		return sectionIndexer == null ? -1 : sectionIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return sectionIndexer == null ? -1 : sectionIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return sectionIndexer == null ? new String[] { " " } : sectionIndexer.getSections();
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = activity.inflater.inflate(LayoutIds.phone_contact_item, parent, false);
		ContactViewHolder holder = new ContactViewHolder();
		holder.primaryText = (TextView) view.findViewById(IdRes.contact_primary_text);
		holder.secondaryText = (TextView) view.findViewById(IdRes.contact_secondary_text);
		holder.checkBox = (CheckBox) view.findViewById(IdRes.contact_check);
		// The holder is attached here, so every row that later reaches bindView, recycled rows
		// included, already carries it.
		view.setTag(holder);
		return view;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// The cursor returned here becomes the adapter's filtered data; the activity builds the
		// query from the constraint text.
		return activity.filterContacts(constraint.toString());
	}
}
