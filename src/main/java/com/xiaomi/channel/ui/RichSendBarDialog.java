/*
 * A dialog that shows rich-send items in a grid. The caller supplies the RichSendItem list, and
 * onCreate attaches a RichSendBarAdapter built with this dialog. applyItemBackground chooses each
 * cell's one-line background from its position and the item count.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.xiaomi.channel_mface.R;

import java.util.List;

public class RichSendBarDialog extends AlertDialog {

	/**
	 * Set in onCreate from the dialog's own inflater.
	 */
	LayoutInflater                              inflater;
	List<RichSendItem>        items;
	private RichSendBarAdapter                  adapter;

	public RichSendBarDialog(Context context) {
		super(context);
	}

	/**
	 * With three or fewer items, position 0 gets the left piece and the last position the right,
	 * checked in that order. Three items give left, center, right; two give left, right; a single
	 * item gets left. With more than three items, resource 0 clears the background.
	 */
	final void applyItemBackground(View view, int pos) {
		final int count = this.items.size();
		final int bgResId;

		int itemLeftBkgResId = R.drawable.all_send_left_oneline;
		int itemRightBkgResId = R.drawable.all_send_right_oneline;
		int itemCenterBkgResId = R.drawable.all_send_center_oneline;

		if (count <= 3) {
			if (pos == 0) {
				bgResId = itemLeftBkgResId;
			} else if (pos == count - 1) {
				bgResId = itemRightBkgResId;
			} else {
				bgResId = itemCenterBkgResId;
			}
		} else {
			bgResId = 0;
		}
		view.setBackgroundResource(bgResId);
	}

	/**
	 * Like replaceItems, this only swaps the list reference.
	 */
	public void setItems(List<RichSendItem> items) {
		this.items = items;
	}

	public void replaceItems(List<RichSendItem> items) {
		this.items = items;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rich_send_layout);
		this.inflater = getLayoutInflater();
		// The grid gets its adapter only here, after the layout is set.
		this.adapter = new RichSendBarAdapter(this);
		GridView gridView = (GridView) findViewById(R.id.rich_send_gridview);
		gridView.setAdapter(this.adapter);
	}

	/**
	 * One entry of the rich-send bar: its icon, its title and what a tap on it does.
	 */
	public static class RichSendItem {
	    /**
	     * A drawable resource id for the cell's icon.
	     */
	    public int iconResId;
	    public CharSequence title;
	    public View.OnClickListener clickListener;

	    public RichSendItem(int iconResId, CharSequence title, View.OnClickListener clickListener) {
	        this.iconResId = iconResId;
	        this.title = title;
	        this.clickListener = clickListener;
	    }
	}
}
