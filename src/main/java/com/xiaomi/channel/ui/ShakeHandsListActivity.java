/*
 * Lists nearby shaking users and lets the user open a chat or send a handshake request. Data lives
 * in two static collections shared with ShakeHandsActivity: userJids gives the row order, and
 * nearbyUsers maps each id to its user data. Tapping a row either opens a chat with a known buddy
 * or starts ShakeHandsTask. That task's result comes back through deliverHandshakeResult to
 * onHandshakeResult, which updates the user's relation and refreshes the adapter. loadNearbyUsers
 * starts ShakeHandsNearbyLoadTask unless a load is already marked as running.
 */
package com.xiaomi.channel.ui;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.audio.SoundEffectPlayer;
import com.xiaomi.channel.common.controls.TitleBarCommon;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.HashMap;
import android.app.ProgressDialog;
import com.xiaomi.channel.common.network.friend.AddFriendTask;

/**
 * Display: nearby shaking users and handshaking signal.
 * 
 */
public class ShakeHandsListActivity extends ListActivity {
    
    public static final String EXTRA_LATITUDE = "ext_lati";
    public static final String EXTRA_LONGITUDE = "ext_long";
    public static final int DEFAULT_MODE = 0;

    private static final int TYPE_NONE = 0;
    /**
     * Keyed by user id; cleared here in onDestroy and by ShakeHandsActivity before each handshake.
     */
    public static HashMap<String, ShakeHandsActivity.NearbyShakingUserData> nearbyUsers = new HashMap<String, ShakeHandsActivity.NearbyShakingUserData>();
    /**
     * A row's list position is its index here, and onListItemClick relies on that.
     */
    public static ArrayList<String> userJids = new ArrayList<String>();

    private SoundEffectPlayer soundPlayer;
    boolean loading;
    protected boolean refreshing = false;

    double latitude;
    double longitude;
    ShakeHandsListAdapter adapter;
    
    /**
     * Cleared on every pause and resume.
     */
    protected com.loopj.android.image.PendingImageLoader imageLoader = new com.loopj.android.image.PendingImageLoader();
    
    /**
     * Only result 0 changes a relation. Relation 0 or 10 becomes 7 with one toast, and 8 becomes 1
     * with another; any other relation stays as it is. An id missing from the map returns before
     * the adapter is notified. A non-zero result still refreshes the list.
     */
    private void onHandshakeResult(int result, String jid) {
        if (result == 0) {
            if (!nearbyUsers.containsKey(jid)) {
                return;
            }
            if (nearbyUsers.get(jid).relation == 0
                    || nearbyUsers.get(jid).relation == 10) {
                nearbyUsers.get(jid).relation = 7;
                Toast.makeText(this, R.string.shake_to_friend, Toast.LENGTH_SHORT).show();
            }
            if (nearbyUsers.get(jid).relation == 8) {
                nearbyUsers.get(jid).relation = 1;
                Toast.makeText(this, R.string.handshake_already, Toast.LENGTH_SHORT).show();
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void openChatOrHandshake(ShakeHandsActivity.NearbyShakingUserData user, Context ctx) {
        // The buddy is looked up by the id turned into a full jid.
        BuddyEntry buddy = BuddyCache.getByAccount(JIDUtils.toXiaomiJid(user.userId), ctx);
        // Known buddies of type 1 or 7 go straight to the chat screen instead of a handshake.
        if (buddy != null && (1 == buddy.buddyType || buddy.buddyType == 7)) {
            ctx.startActivity(ComposeMessageActivity.createIntent(ctx, buddy.accountId));
        } else {
            // Relation 7 or 1 only shows a toast, and no request is sent.
            if (user.relation == 7 || user.relation == 1) {
                Toast.makeText(this, R.string.handshake_already, Toast.LENGTH_SHORT).show();
            } else {
                new ShakeHandsTask(this, this, user.userId, "", "l", 5)
                .execute();
            }
        }
    }

    /**
     * Gives ShakeHandsTask a way to pass its result to the private onHandshakeResult.
     */
    static void deliverHandshakeResult(ShakeHandsListActivity activity, int result, String jid) {
        activity.onHandshakeResult(result, jid);
    }

    /**
     * Ignored while loading is set or the activity is finishing, so two loads never run at once;
     * onResume clears the flag.
     */
    final void loadNearbyUsers(boolean immediate) {
        if (!this.loading && !this.isFinishing()) {
            this.loading = true;
            new ShakeHandsNearbyLoadTask(this, immediate).execute(new Void[0]);
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public com.loopj.android.image.PendingImageLoader getImageLoader() {
        return imageLoader;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_hands_list);
        // Double.MAX_VALUE is used when the extra is missing.
        this.latitude = this.getIntent().getDoubleExtra(EXTRA_LATITUDE, Double.MAX_VALUE);
        this.longitude = this.getIntent().getDoubleExtra(EXTRA_LONGITUDE, Double.MAX_VALUE);
        soundPlayer = new SoundEffectPlayer(this, R.raw.findfriends);
        soundPlayer.play();
        adapter = new ShakeHandsListAdapter(ShakeHandsListActivity.this);
        ListView list = getListView();
        list.setAdapter(adapter);
        list.setDividerHeight(0);
        list.setOnScrollListener(new ShakeHandsListScrollListener(this));
        TitleBarCommon actionbar = (TitleBarCommon) findViewById(R.id.title_bar);
        actionbar.setRightIcon(getResources().getDrawable(R.drawable.icon_wall_refresh), new ShakeHandsListRefreshListener(this));
    }

    @Override
    protected void onDestroy() {
        soundPlayer.stop();
        nearbyUsers.clear();
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        String user = userJids.get(position);
        ShakeHandsActivity.NearbyShakingUserData userdata = nearbyUsers.get(user);
        openChatOrHandshake(userdata, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        imageLoader.clear();
        refreshing = false;
    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume so a load can start after the screen returns.
        loading = false;
        imageLoader.clear();
        refreshing = false;
        super.onResume();
    }

    /**
     * AddFriendTask that shows a progress dialog in onPreExecute and, in onPostExecute, hands the
     * result and friendId to the list activity.
     */
    public static class ShakeHandsTask extends com.xiaomi.channel.common.network.friend.AddFriendTask {

        final ShakeHandsListActivity listActivity;
        private ProgressDialog progressDialog = null;

        public ShakeHandsTask(ShakeHandsListActivity listActivity, Context ctx, String jid,
                String contactName, String source, int mode) {
            super(ctx, jid, contactName, source, mode);
            this.listActivity = listActivity;
        }

        protected void showResult(Integer result) {
            ShakeHandsListActivity.deliverHandshakeResult(this.listActivity, result, friendId);
            // The dialog is dismissed only if it is showing and the activity is not finishing.
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                if (!listActivity.isFinishing()) {
                    this.progressDialog.dismiss();
                }
            }
        }

        @Override
        protected void onPostExecute(Integer o) {
            showResult(o);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(listActivity, null,
                    listActivity.getString(R.string.updating_to_server));
        }
    }
}
