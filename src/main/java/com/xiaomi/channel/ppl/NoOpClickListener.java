/*
 * Gives a view a click handler that does nothing, so taps on that view cause no action.
 */
package com.xiaomi.channel.ppl;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {

    private final PPLComposeActivity activity;

    NoOpClickListener(PPLComposeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
    }

}
