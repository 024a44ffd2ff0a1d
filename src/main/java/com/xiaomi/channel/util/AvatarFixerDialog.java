/*
 * A dialog whose layout holds one button. onCreate wires that button to AvatarFixerClickListener,
 * which starts AvatarPrefetchTask. The activity field is the context that task uses to list
 * buddies and fill the image cache.
 */
package com.xiaomi.channel.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import com.xiaomi.channel_mface.R;

/**
 * A Dialog that contains a single button which, when pressed, activates a
 * background AsyncTask for downloading all the friend's avatars into the Image
 * Loader's cache. The foreground part is just a button that, when clicked,
 * indicates that we are working
 */
final class AvatarFixerDialog extends Dialog {
    /**
     * Kept apart from the dialog's own context because AvatarPrefetchTask reads it through
     * listener.dialog.activity.
     */
    final Activity activity;

    AvatarFixerDialog(Context context, Activity activity) {
        super(context);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.avatar_fixer_dialog);
        // The lookup must come after setContentView; before the layout is set, findViewById
        // returns null.
        final Button avatarFixerButton = (Button) findViewById(R.id.foobar1);
        avatarFixerButton.setOnClickListener(new AvatarFixerClickListener(this, avatarFixerButton));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
