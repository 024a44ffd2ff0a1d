/*
 * Content observer that only stores the context, progress bar and size label it is given. It
 * overrides no callback, so a change notification runs ContentObserver's default behaviour and
 * never touches these views.
 */
package com.xiaomi.channel.common.smiley;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

class ProgressContentObserver extends ContentObserver {
    Context context;
    ProgressBar progressBar;
    TextView sizeText;

    public ProgressContentObserver(Handler handler, Context context, ProgressBar progressBar,
            TextView sizeText) {
        super(handler);
        this.context = context;
        this.progressBar = progressBar;
        this.sizeText = sizeText;
    }
}
