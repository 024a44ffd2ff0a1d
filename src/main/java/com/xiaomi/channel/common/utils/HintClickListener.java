/*
 * Click handler for a chain of hints: it hides the first view, then passes the same context, hint
 * texts and view array to CheckHintUtils.showRemainingHints to show what follows.
 */
package com.xiaomi.channel.common.utils;

import android.content.Context;
import android.view.View;

/**
 * Click listener for showing the remaining next hints.
 * 
 */
final class HintClickListener implements View.OnClickListener {
    final View[] views;
    final Context context;
    final String[] hintTexts;

    /**
     * Instantiates a new listener.
     * 
     * @param views
     *            The hint views; the first one is hidden on click.
     * @param context
     *            The context.
     * @param hintTexts
     *            The text of the next hints.
     */
    HintClickListener(View[] views, Context context, String[] hintTexts) {
        this.views = views;
        this.context = context;
        this.hintTexts = hintTexts;
    }

    @Override
    public void onClick(View v) {
        // INVISIBLE rather than GONE keeps the hidden hint's space in the layout, so the views
        // around it do not shift.
        views[0].setVisibility(View.INVISIBLE);
        CheckHintUtils.showRemainingHints(context, hintTexts, views);
    }
}
