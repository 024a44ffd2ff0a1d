/*
 * Shows the settings screen for one group chat. The group's account id comes from the
 * GROUP_ID_EXTRA intent extra. loadGroup turns the group's comma-separated external ids into
 * member entries, and a grid shows them next to an add tile. The screen also has a notification
 * switch, rename and quit actions, and a header with the count. A BuddyCache listener is
 * registered in onCreate and removed in onDestroy. onResume reloads the group and header only when
 * pendingReload is set, then clears it; paused is true between onPause and onResume.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.controls.SwitchButton;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.List;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.namecard.BuddyNameView;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.util.Constants;

public class GroupManagerActivity extends Activity {
    public static final String GROUP_ID_EXTRA = "g_id";

    /**
     * Set only by loadGroup when the cache lookup succeeds; while it stays null, onCreate finishes
     * the screen.
     */
    BuddyEntry groupEntry;
    /**
     * True when bit value 2 of the group's stored flags is clear; it decides the switch's starting
     * state.
     */
    boolean notificationsMuted;
    private GridView gridView;
    private TextView nameView;
    /**
     * Holds only ids that resolved in BuddyCache, so it can be shorter than the external id list.
     */
    final ArrayList<BuddyEntry> members = new ArrayList<BuddyEntry>();
    private GroupMemberAdapter memberAdapter;
    private BuddyCache.BuddyDataChangeListener buddyDataListener;
    /**
     * When true, the next onResume reloads the members and header, then resets it.
     */
    boolean pendingReload;
    boolean paused;

    /**
     * Both texts show members.size() + 1. For a nickname "Team" with 3 members, the name line
     * becomes the prefix plus "Team(4)", and only the prefix gets the highlight color.
     */
    final void updateHeader() {
        TextView header = (TextView) findViewById(R.id.group_header);

        header.setText(getString(R.string.group_header, members.size() + 1));
        final String prefix = getString(R.string.group_name);
        final String groupName = String.format("%s(%d)", groupEntry.nickname, members.size() + 1);
        CommonUtils.setHighlightedText(nameView, prefix + groupName, prefix, getResources().getColor(R.color.black_40_transparent));
    }

    /**
     * An unknown account leaves groupEntry and members as they were. Ids missing from the cache
     * are skipped, and an empty id string splits into one empty id.
     */
    final void loadGroup(String groupAccountId) {
        BuddyEntry entry = BuddyCache.getByAccount(groupAccountId, this);

        if (entry != null) {
            this.groupEntry = entry;
            this.members.clear();
            for (String extId : groupEntry.getExternalIds().split(",")) {
                String xmJid = JIDUtils.toXiaomiJid(extId);
                BuddyEntry buddyEntry = BuddyCache.getByAccount(xmJid, this);
                if (buddyEntry != null) {
                    this.members.add(buddyEntry);
                }
            }

            // onCreate calls this before the adapter exists, so the refresh happens only on later
            // reloads.
            if (memberAdapter != null)
                memberAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The recipient picker is started with RecipientsSelectActivity.DEFAULT_MAX_SELECTION as
        // its request code, and its picks arrive in "ext_sel_recips".
        if (resultCode == Activity.RESULT_OK
                && requestCode == RecipientsSelectActivity.DEFAULT_MAX_SELECTION) {
            String[] extras = data.getStringArrayExtra("ext_sel_recips");
            List<String> newMembers = new ArrayList<String>(extras.length);
            for (String s : extras) {
                newMembers.add(s);
            }

            // The picked ids are handed to InviteMembersTask, which runs in the background.
            new InviteMembersTask(this, newMembers).execute(new Void[0]);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String gid = getIntent().getStringExtra(GROUP_ID_EXTRA);
        MyLog.d("GroupManagerActivity.onCreate groupId " + gid);
        // A missing or empty group id leaves nothing to show, so the screen closes before any
        // layout is set.
        if (TextUtils.isEmpty(gid)) {
            finish();
            return;
        }

        // Loading happens before setContentView so an unknown group can finish without inflating
        // the layout.
        loadGroup(gid);
        if (groupEntry == null) {
            finish();
            return;
        }

        setContentView(R.layout.group_manager);
        gridView = (GridView) findViewById(R.id.group_manager_grid);
        memberAdapter = new GroupMemberAdapter(this);
        gridView.setAdapter(memberAdapter);
        pendingReload = false;
        gridView.setOnItemClickListener(new MemberItemClickListener(this));
        findViewById(R.id.group_manager_quit_btn).setOnClickListener(
                new QuitGroupDialogListener(this));
        SwitchButton notifWitch = (SwitchButton) findViewById(R.id.group_manager_notif_switchbutton);
        // Flags are read by the group's row id, not its account id.
        int flags = WifiMessage$Buddy.getFlagsById(groupEntry.rowId, this);
        this.notificationsMuted = (flags & 2) == 0;

        if (this.notificationsMuted) {
            notifWitch.setChecked(true);
        }
        else {
            notifWitch.setChecked(false);
        }

        notifWitch.setOnCheckedChangeListener(new ToggleFlagListener(this));
        nameView = (TextView) findViewById(R.id.group_manager_name);
        updateHeader();
        nameView.setOnClickListener(new RenameGroupClickListener(this));

        // Registered only after every early return, which is why onDestroy checks it for null.
        buddyDataListener = new GroupManagerBuddyChangeListener(this);
        BuddyCache.addListener(buddyDataListener);
        View closeButton = findViewById(R.id.titlebar_left_btn);

        closeButton.setOnClickListener(new GroupManagerCloseClickListener(this));
    }

    @Override
    protected void onDestroy() {
        if (buddyDataListener != null) {
            BuddyCache.removeListener(buddyDataListener);
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // groupEntry is non-null here, because onCreate finishes whenever the lookup fails.
        if (pendingReload) {
            loadGroup(groupEntry.accountId);
            updateHeader();
            pendingReload = false;
        }

        paused = false;
    }

    /**
     * Feeds the grid: position 0 is an add tile unless the member count has reached
     * Constants.debugLimit - 1.
     */
    public static class GroupMemberAdapter extends BaseAdapter {
        final GroupManagerActivity activity;

        public GroupMemberAdapter(GroupManagerActivity activity) {
            super();
            this.activity = activity;
        }

        /**
         * With debugLimit 10, 5 members give 6 cells (add tile plus members), while 9 members give
         * 9 cells and no add tile.
         */
        public int getCount() {
            return (activity.members.size() >= Constants.debugLimit - 1
                    ? activity.members.size()
                    : activity.members.size() + 1);
        }

        /**
         * Items and ids carry no data, so clicks on the grid are told apart by position only.
         */
        public Object getItem(int i) {
            return null;
        }

        public long getItemId(int i) {
            return 0L;
        }

        public View getView(int position, View view, ViewGroup viewgroup) {
            View rowView = view;
            if (rowView == null)
                rowView = LayoutInflater.from(activity).inflate(R.layout.group_manager_item, null);
            SmartImageView smartimageview = (SmartImageView) rowView.findViewById(R.id.group_manager_item_avatar);
            BuddyNameView buddynameview = (BuddyNameView) rowView.findViewById(R.id.buddy_name_view);
            buddynameview.setNameTextSize(1, 15F);
            // When the add tile is shown, member index is position - 1, so position 3 shows
            // members.get(2).
            if (position != 0 || activity.members.size() >= Constants.debugLimit - 1) {
                if (activity.members.size() < Constants.debugLimit - 1)
                    position--;
                String photoUrl = ((BuddyEntry) activity.members.get(position)).photoUrl;
                String avatarUrl = PhotoNameUtil.getPhotoUrl(photoUrl);
                // An empty photo URL falls back to the default avatar, which also serves as the
                // placeholder while a remote photo loads.
                if (!TextUtils.isEmpty(avatarUrl)) {
                    com.loopj.android.image.RoundedCornerProcessor completeListener = new com.loopj.android.image.RoundedCornerProcessor();
                    smartimageview.setImageUrl(avatarUrl, Integer.valueOf(R.drawable.ic_contact_list_picture_boy), completeListener);
                } else {
                    smartimageview.setImageResource(R.drawable.ic_contact_list_picture_boy);
                }
                buddynameview.setName(((BuddyEntry) activity.members.get(position)).nickname);
                buddynameview.setVerified(((BuddyEntry) activity.members.get(position)).verifiedType, false);
                buddynameview.setNameTextColor(activity.getResources().getColor(R.color.black_50_transparent));
            } else {
                smartimageview.setImageResource(R.drawable.group_manager_add);
                buddynameview.setName("");
                buddynameview.setVerified(0);
            }
            return rowView;
        }
    }
}
