/*
 * Click handler that hides the smiley picker only when it is currently visible; a click while it
 * is hidden does nothing.
 */
package com.xiaomi.channel.common.smiley;

import android.view.View;

class PickerToggleListener implements View.OnClickListener {

    final SmileyPicker picker;

    PickerToggleListener(SmileyPicker smileyPicker) {
        picker = smileyPicker;
    }

    public void onClick(View v) {
        if (picker.getVisibility() == View.VISIBLE) {
            picker.hide();
        }
    }
}
