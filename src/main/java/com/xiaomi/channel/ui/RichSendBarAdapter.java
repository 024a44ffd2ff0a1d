/*
 * Supplies the rich send dialog's grid with one cell per entry in the dialog's items list. It
 * reads that list on each call, so the count, items and views stay in step with it. Each cell gets
 * its background from the dialog, the entry's click listener, and a title with the entry's icon
 * drawn above it.
 */
package com.xiaomi.channel.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

class RichSendBarAdapter extends BaseAdapter {
    final RichSendBarDialog dialog;

    RichSendBarAdapter(RichSendBarDialog richSendBarDialog) {
        this.dialog = richSendBarDialog;
    }

    @Override
    public int getCount() {
        MyLog.debug("The message type count is " + this.dialog.items.size());
        return this.dialog.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.dialog.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell entries apart.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view is reused as is. The background, listener, icon and text are all set
        // below, so nothing from its previous position is left.
        if (view == null) {
            view = this.dialog.inflater.inflate(R.layout.rich_send_grid_item, null);
        }
        RichSendBarDialog.RichSendItem richSendItem = (RichSendBarDialog.RichSendItem) this.dialog.items.get(i);
        View findViewById = view.findViewById(R.id.grid_item);
        this.dialog.applyItemBackground(findViewById, i);
        findViewById.setOnClickListener(richSendItem.clickListener);
        TextView textView = (TextView) view.findViewById(R.id.send_item_textview);
        // The icon goes in the top slot of the compound drawables, which places it above the
        // title.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, richSendItem.iconResId, 0, 0);
        textView.setText(richSendItem.title);
        return view;
    }
}
