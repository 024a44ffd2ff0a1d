/*
 * Confirms the theme picked in the chooser: saves the activity's currentTheme as the persisted
 * theme index, returns it under "themeIndex" with RESULT_OK to the caller, then closes the
 * chooser.
 */
package com.xiaomi.channel.common.namecard.mycard;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class ThemeConfirmClickListener implements View.OnClickListener {
    final MyCardChooseThemeActivity activity;
    
    ThemeConfirmClickListener(MyCardChooseThemeActivity activity) {
        this.activity = activity;
    }
    
    public void onClick(View v) {
        ThemeUtils.setThemeIndex(this.activity, this.activity.currentTheme);
        Intent data = new Intent();
        data.putExtra("themeIndex", this.activity.currentTheme);
        this.activity.setResult(Activity.RESULT_OK, data);
        this.activity.finish();
    }
}
