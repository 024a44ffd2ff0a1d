/*
 * Keeps the chooser's currentTheme equal to the Gallery's selected position, which the confirm
 * button later saves, and moves the page indicator to match.
 */
package com.xiaomi.channel.common.namecard.mycard;

import android.view.View;
import android.widget.AdapterView;

class ThemeSelectedListener implements AdapterView.OnItemSelectedListener {
    final MyCardChooseThemeActivity activity;

    ThemeSelectedListener(MyCardChooseThemeActivity activity) {
        this.activity = activity;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        this.activity.currentTheme = position;
        this.activity.updateIndicator(position);
    }

    /**
     * currentTheme keeps its last value when nothing is selected.
     */
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
