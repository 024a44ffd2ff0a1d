/*
 * Saves text typed into the floating input dialog as the new value of the name card row chosen by
 * selectedIndex; cancelling does nothing.
 */
package com.xiaomi.channel.common.namecard;

import com.xiaomi.channel.common.controls.FloatInputDialog;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;

class RemarkInputListener implements FloatInputDialog.OnFloatActionListener {
    final NameCardActivity activity;
    
    RemarkInputListener(NameCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(CharSequence text) {
    }

    @Override
    public void onConfirm(CharSequence text, int type) {
        CharSequence charSequence = SmileyParser.getInstance().replaceSymbols(text.toString() == null ? "" : text.toString(), 1);
        String gVal = charSequence.toString();

        // selectedIndex must still point at the edited row, since the other dialog listeners reset
        // it to -1.
        CardKey key = (CardKey) activity.adapter.getItem(activity.selectedIndex);
        String gCurVal = key.label.second == null ? "" : key.label.second;
        // Runs of newlines collapse to one space, so "a\n\nb" becomes "a b"; an unchanged value
        // starts no task.
        gVal = gVal.replaceAll("\n+", " ");

        if (!gCurVal.equals(gVal)) {
            EditFieldTask datingEmotionTask = new EditFieldTask(activity);
            datingEmotionTask.item = key;
            datingEmotionTask.newValue = gVal;
            AsyncTaskUtils.executeTask(datingEmotionTask, new Void[0]);
        }
    }
}
