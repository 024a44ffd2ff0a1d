/*
 * Shows reminders from the remind content provider in an expandable list split into three groups:
 * repeating, upcoming and past. reloadCursors runs three managed queries, sums their row counts
 * and switches between the list and the empty-tip layout. onResume calls it and then builds a
 * fresh ShowRemindAdapter over this activity, while a content observer registered in onCreate and
 * removed in onDestroy watches the same URI. Getters hand out the image loader, the stopped flag
 * and the playback state.
 */
package com.xiaomi.channel.ui;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.xiaomi.channel.common.audio.HandlerObserver;
import com.xiaomi.channel.providers.WifiMessage$Remind;
import com.xiaomi.channel.voice.PlaybackManager;
import com.xiaomi.channel_mface.R;

public class ShowRemindActivity extends ExpandableListActivity {
    /**
     * Group positions in the expandable list. GROUP_COUNT is the number of groups, and
     * GROUP_INDEX_FIRST is the group expanded on resume.
     */
    private static final int GROUP_REPEATING = 0;
    private static final int GROUP_UPCOMING = 1;
    private static final int GROUP_PAST = 2;
    private static final int GROUP_COUNT = 3;
    public static final int GROUP_INDEX_FIRST = 0;
    Cursor upcomingCursor;
    Cursor pastCursor;
    Cursor repeatingCursor;
    private ContentObserver remindObserver;
    /**
     * Sum of the three cursors' row counts from the last reloadCursors call. Zero shows the empty
     * tip instead of the list.
     */
    long totalCount = 0;
    HandlerObserver audioPlayer;
    private final Handler handler = new ShowRemindHandler(this);
    ShowRemindAdapter remindAdapter;
    LinearLayout emptyTipLayout;
    long lastRefreshTime;
    LayoutInflater layoutInflater;
    protected boolean stopped = false;
    protected com.loopj.android.image.PendingImageLoader imageLoader = new com.loopj.android.image.PendingImageLoader();
    Context context;

    /**
     * Each old cursor is released from activity management before it is closed, so the activity
     * never requeries or closes a dead cursor; a fresh managed query then replaces it.
     * emptyTipLayout must already be set by onCreate, because this method changes its visibility.
     */
    final void reloadCursors() {
        if(this.repeatingCursor != null && !this.repeatingCursor.isClosed()) {
            this.stopManagingCursor(this.repeatingCursor);
            this.repeatingCursor.close();
        }

        this.repeatingCursor = this.managedQuery(WifiMessage$Remind.CONTENT_URI, WifiMessage$Remind.PROJECTION, "repeat_mode > 0 ", (String[])null, "is_accepted, remind_time desc");
        // One timestamp string is shared by both time-bound queries. The upcoming set (remind_time
        // > now) and the past set (remind_time <= now) therefore split at the same instant, so no
        // row with repeat_mode 0 lands in both groups or in neither.
        String time = String.valueOf(System.currentTimeMillis());
        String[] args = new String[]{time};
        if(this.upcomingCursor != null && !this.upcomingCursor.isClosed()) {
            this.stopManagingCursor(this.upcomingCursor);
            this.upcomingCursor.close();
        }

        this.upcomingCursor = this.managedQuery(WifiMessage$Remind.CONTENT_URI, WifiMessage$Remind.PROJECTION, "repeat_mode= 0 AND remind_time>? ", args, "is_accepted, remind_time desc");
        if(this.pastCursor != null && !this.pastCursor.isClosed()) {
            this.stopManagingCursor(this.pastCursor);
            this.pastCursor.close();
        }

        this.pastCursor = this.managedQuery(WifiMessage$Remind.CONTENT_URI, WifiMessage$Remind.PROJECTION, "repeat_mode= 0 AND remind_time<=? ", args, "remind_time desc");
        // Example: 2 repeating, 3 upcoming and 0 past rows give a totalCount of 5, which keeps the
        // list shown and the empty tip hidden.
        this.totalCount = (long)(this.repeatingCursor.getCount() + this.upcomingCursor.getCount() + this.pastCursor.getCount());
        // The adapter is null on the first call from onResume, because onResume creates it only
        // after this method returns.
        if(this.remindAdapter != null) {
            this.remindAdapter.notifyDataSetChanged();
        }

        if(this.totalCount>0){
          this.emptyTipLayout.setVisibility(View.GONE);
          this.getExpandableListView().setVisibility(View.VISIBLE);
        }else{
          this.emptyTipLayout.setVisibility(View.VISIBLE);
          this.getExpandableListView().setVisibility(View.GONE);
        }
    }

    public boolean isStopped() {
        return this.stopped;
    }

    public com.loopj.android.image.PendingImageLoader getImageLoader() {
        return this.imageLoader;
    }

    public void stopAudio() {
        PlaybackManager.getInstance(this).playNext();
    }

    public boolean isAudioPlaying() {
        return PlaybackManager.getInstance(this).hasQueuedRequests();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_remind_activity);
        this.emptyTipLayout =  (LinearLayout) findViewById(R.id.empty_tip_ll);
        this.audioPlayer = new HandlerObserver(this.handler);
        this.context = this;
        this.layoutInflater =  LayoutInflater.from(this);
        // The null check keeps a single observer registration per activity instance. The true
        // argument also reports changes to URIs below CONTENT_URI.
        if(this.remindObserver == null) {
            this.remindObserver = new ShowRemindContentObserver(this,new Handler());
            this.getContentResolver().registerContentObserver(WifiMessage$Remind.CONTENT_URI, true, this.remindObserver);
        }

    }

    protected void onDestroy() {
        if(this.remindObserver != null) {
            this.getContentResolver().unregisterContentObserver(this.remindObserver);
        }

        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        this.stopped = false;
        this.imageLoader.clear();
        if(PlaybackManager.getInstance(this).isPlaying()) {
            PlaybackManager.getInstance(this).stop();
        }

    }

    protected void onResume() {
        this.stopped = false;
        this.imageLoader.clear();
        super.onResume();
        this.reloadCursors();
        // A new adapter is built on every resume, after the cursors are reloaded, and the
        // repeating group at index 0 is expanded.
        this.remindAdapter = new ShowRemindAdapter(this);
        this.getExpandableListView().setAdapter(this.remindAdapter);
        this.getExpandableListView().setGroupIndicator((Drawable)null);
        this.getExpandableListView().expandGroup(GROUP_INDEX_FIRST);
        this.getExpandableListView().setDividerHeight(0);
        this.getExpandableListView().setOnScrollListener(new ShowRemindScrollListener(this));
    }
}
