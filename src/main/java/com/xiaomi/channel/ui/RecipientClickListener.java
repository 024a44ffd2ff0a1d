/*
 * Handles a tap on one recipient row. It flips whether the row's key is in the adapter's shared
 * selectedKeys list, keeps the row checkbox in step, and refreshes the count view.
 */
package com.xiaomi.channel.ui;

import android.view.View;

import com.xiaomi.channel_mface.R;

class RecipientClickListener implements View.OnClickListener {
    final String key;

    final RecipientSelectAdapter adapter;
    final RecipientViewHolder holder;

    RecipientClickListener(RecipientSelectAdapter adapter, String key, RecipientViewHolder holder) {
        this.adapter = adapter;
        this.key = key;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // newView makes the checkbox non-clickable, so the tap lands on the row and the box is set
        // here in code.
        if (adapter.selectedKeys.contains(key)) {
            holder.checkBox.setChecked(false);
            adapter.selectedKeys.remove(key);
        } else {
            holder.checkBox.setChecked(true);
            adapter.selectedKeys.add(key);
        }
        adapter.countView.setText(adapter.context.getString(R.string.select, adapter.selectedKeys.size()));
        // With nothing selected the count view is disabled, so it cannot be used with an empty
        // selection.
        if (adapter.selectedKeys.size() == 0) {
            adapter.countView.setEnabled(false);
        } else {
            adapter.countView.setEnabled(true);
        }
    }
}
