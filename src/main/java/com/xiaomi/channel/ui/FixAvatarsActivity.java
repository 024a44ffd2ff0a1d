/*
 * Dialog-style screen with three avatar actions: optimize folder, clear cache and generate stats.
 * onCreate wires each view to its own listener, each built with this activity.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.xiaomi.channel_mface.R;

public class FixAvatarsActivity extends Activity {

    /**
     * Null until onCreate; protected so subclasses can reach the views.
     */
    protected View clearCacheView = null;
    protected View optimizeFolderView = null;
    protected View genStatsView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clear_avatars_dialog);
        optimizeFolderView = findViewById(R.id.optimize_avatar_folder);
        clearCacheView = findViewById(R.id.clear_avatar_cache);
        genStatsView = findViewById(R.id.gen_avatar_stats);
        optimizeFolderView.setOnClickListener(new FixAvatarsClickListener(this));
        clearCacheView.setOnClickListener(new ClearAvatarCacheClickListener(this));
        genStatsView.setOnClickListener(new AvatarReportClickListener(this));
    }

}
