/*
 * Shows recommended users under a header of shortcuts to other friend-finding features, with a
 * footer whose content depends on the list and the network. onCreate builds the header and footer,
 * registers a listener with the RecommendManager singleton and asks it to refresh when it has no
 * list and is not already loading. onResume sets up the title bar, reloads the list into
 * recommendedUsers, applies the wallpaper as the list header and shows a guide once. refreshFooter
 * picks one of three footer states: users present, no network, or an empty list with a hint about
 * what profile data is missing. The manager listener is unregistered in onDestroy.
 */
package com.xiaomi.channel.ui;

import android.app.ListActivity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.common.controls.BackgroundSelectActivity;
import com.xiaomi.channel.common.controls.BackgroundSelectActivity.OnBackgroundChangeListener;
import com.xiaomi.channel.common.controls.advancedlistviews.BouncingListView;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.data.RecommendedMayKnowUserEntry;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel.recommend.RecommendListener;
import com.xiaomi.channel.recommend.RecommendManager;
import com.xiaomi.channel.util.UserGuideDialogUtils;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.List;

public class FindFriendActivity extends ListActivity {
    private static final String PREF_NEW_LBS = "pref_new_lbs";
    /**
     * Each listener is built once with this activity; inviteListener and nearbyListener are
     * attached to buttons in both the header and the empty footer.
     */
    private final View.OnClickListener bumperChatListener = new PplRecordingClickListener(this);
    private final View.OnClickListener nearbyListener = new NearbyLoadingClickListener(this);
    private final View.OnClickListener inviteListener = new InviteFriendClickListener(this);
    private final View.OnClickListener shakeListener = new ShakeHandsClickListener(this);
    private final View.OnClickListener settingListener = new PreferencesClickListener(this);

    /**
     * Replaced whole from RecommendManager in onCreate and loadRecommendedUsers; may be null or
     * empty, which refreshFooter handles.
     */
    List<RecommendedMayKnowUserEntry> recommendedUsers;
    private RecommendListener userListener;
    RecommendedUserAdapter adapter;
    private View footerView;
    /**
     * Owner details, fetched on first use in updateCompleteInfoHint and cached after that.
     */
    private BuddyEntryDetail buddyDetail;
    private View networkErrorView;
    private View headerView;
    private View emptyView;
    private View mayKnowTitle;
    
    private final BackgroundSelectActivity.OnBackgroundChangeListener backgroundChangeListener = new FindFriendBackgroundChangeListener(
            this);

    /**
     * Must run before setAdapter, since older Android versions reject header and footer views
     * added after an adapter is set; it also caches the footer child views that refreshFooter and
     * updateCompleteInfoHint dereference.
     */
    private void initHeaderAndFooter() {
        headerView = LayoutInflater.from(this).inflate(R.layout.find_fri_recmd_top, null);
        footerView = LayoutInflater.from(this).inflate(R.layout.find_fri_recmd_footer, null);
        getBouncingListView().addHeaderView(headerView);
        getBouncingListView().addFooterView(footerView);
        mayKnowTitle=headerView.findViewById(R.id.may_know_title);
        headerView.findViewById(R.id.add_friends).setOnClickListener(inviteListener);
        headerView.findViewById(R.id.nearby_people).setOnClickListener(nearbyListener);
        View bumblerView = headerView.findViewById(R.id.bumper_chat);
        // The bumper chat entry is wired only in the China region and hidden elsewhere.
        if (CommonUtils.isChinaRegion(this)) {
            bumblerView.setOnClickListener(bumperChatListener);
        } else {
            bumblerView.setVisibility(View.GONE);
        }
        headerView.findViewById(R.id.shake_hands).setOnClickListener(shakeListener);
        footerView.findViewById(R.id.fri_recmd_footer_refresh).setOnClickListener(
                new SyncClickListener(this));
        emptyView = footerView.findViewById(R.id.fri_recmd_footer_empty);
        emptyView.findViewById(R.id.find_fri_empty_complete)
                .setOnClickListener(new OwnNameCardClickListener(this));
        emptyView.findViewById(R.id.find_fri_empty_invite).setOnClickListener(inviteListener);
        emptyView.findViewById(R.id.find_fri_empty_nearby).setOnClickListener(nearbyListener);
        networkErrorView = footerView.findViewById(R.id.fri_recmd_network_error);
    }

    /**
     * Shows the first missing item in order: avatar, then phones, then tags; with all three
     * present the complete button is hidden. Example: a photo URL and one phone but no tags shows
     * comp_corp_info.
     */
    private void updateCompleteInfoHint() {
        TextView profTitle = (TextView) emptyView.findViewById(R.id.comp_profile_txt);
        View completeButtonView = emptyView.findViewById(R.id.find_fri_empty_complete);
        // Made visible up front so every branch except the last leaves the button showing.
        completeButtonView.setVisibility(View.VISIBLE);
        if (buddyDetail == null) {
            // The result's entry is dereferenced right below, so the owner detail must be
            // available here.
            buddyDetail = WifiMessage$Buddy.getOwnerDetailFromContext(this);
        }
        if (TextUtils.isEmpty(buddyDetail.entry.photoUrl)) {
            profTitle.setText(R.string.complete_info_upload_avatar_title);
        } else {
            ArrayList<String> phones = buddyDetail.getPhones();
            if (phones == null || phones.isEmpty()) {
                profTitle.setText(R.string.comp_school_info);
            } else {
                ArrayList<String> tags = buddyDetail.getTags();
                if (tags == null || tags.size() == 0) {
                    profTitle.setText(R.string.comp_corp_info);
                } else {
                    completeButtonView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Takes the manager's current list, tells the adapter the data changed, then updates the
     * footer.
     */
    final void loadRecommendedUsers() {
        recommendedUsers = RecommendManager.getInstance(this).getRecommendedList();
        adapter.notifyDataSetChanged();
        refreshFooter();
    }

    /**
     * Exactly one of refresh button, network error view and empty view is left visible; the
     * may-know title shows only when users are present.
     */
    final void refreshFooter() {
        View refreshButtonView = footerView.findViewById(R.id.fri_recmd_footer_refresh);

        if (recommendedUsers != null && recommendedUsers.size() > 0) {
            refreshButtonView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            mayKnowTitle.setVisibility(View.VISIBLE);
            networkErrorView.setVisibility(View.GONE);
            TextView refreshText = (TextView) footerView.findViewById(R.id.fri_recmd_refresh_txt);
            View refreshIcon = footerView.findViewById(R.id.fri_recmd_refresh_icon);
            View refreshProgress = footerView.findViewById(R.id.fri_recmd_refresh_prog);
            // While a load runs, the refresh text reads as refreshing and a progress view replaces
            // the icon.
            if (RecommendManager.getInstance(this).isLoading()) {
                refreshText.setText(R.string.wall_refreshing);
                refreshIcon.setVisibility(View.GONE);
                refreshProgress.setVisibility(View.VISIBLE);
            } else {
                refreshText.setText(R.string.more_mayknow);
                refreshIcon.setVisibility(View.VISIBLE);
                refreshProgress.setVisibility(View.GONE);
            }
        } else if (!CommonUtils.isNetworkAvailable(this)) {
            networkErrorView.setVisibility(View.VISIBLE);
            refreshButtonView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            mayKnowTitle.setVisibility(View.GONE);
        } else {
            refreshButtonView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            mayKnowTitle.setVisibility(View.GONE);
            updateCompleteInfoHint();
        }
    }

    /**
     * The cast needs find_friend_act to supply a BouncingListView as the list, otherwise it throws
     * ClassCastException.
     */
    public BouncingListView getBouncingListView() {
        return (BouncingListView) super.getListView();
    }

    /**
     * Overridden so any caller of getListView gets the same bouncing list.
     */
    @Override
    public ListView getListView() {
        return getBouncingListView();
    }

    @Override
    public void onBackPressed() {
        // When hosted inside a parent activity, the back press is handed to the parent instead of
        // finishing this one.
        if (getParent() != null) {
            getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout, header, footer and adapter are all set up before super.onCreate is called.
        setContentView(R.layout.find_friend_act);
        initHeaderAndFooter();
        getBouncingListView().setDivider(null);
        getBouncingListView().setDividerHeight(0);
        adapter = new RecommendedUserAdapter(this);
        recommendedUsers = RecommendManager.getInstance(this).getRecommendedList();
        userListener = new FindFriendRefreshListener(this);
        RecommendManager recmdManager = RecommendManager.getInstance(this);
        recmdManager.addListener(userListener);
        // Refreshes only when the manager has no list and no load is in progress, so reopening the
        // screen does not start a second load.
        if ((recmdManager.getRecommendedList() == null || recmdManager.getRecommendedList()
                .isEmpty()) && !recmdManager.isLoading()) {
            recmdManager.refresh();
        }

        getBouncingListView().setAdapter(adapter);
        getBouncingListView().setOnItemClickListener(new FriendItemClickListener(this));
        // Opening this screen clears the pref_new_ppl flag.
        PreferenceUtils.removePreference(this, "pref_new_ppl");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (userListener != null) {
            // Unregisters from the singleton so it keeps no reference to the destroyed activity.
            RecommendManager.getInstance(this).removeListener(userListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (backgroundChangeListener != null) {
            BackgroundSelectActivity.removeListener(backgroundChangeListener);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        TitleBar titleBar = TitleBar.getTitleBar(this);
        titleBar.setShown(true);
        titleBar.setTitle(getString(R.string.main_tab_search_friend), null);
        titleBar.setRightButton(getResources().getDrawable(R.drawable.setting_white),
                settingListener);
        // loadRecommendedUsers may already update the hint through refreshFooter; the next call
        // updates it even when the empty view is hidden.
        loadRecommendedUsers();
        updateCompleteInfoHint();
        if (emptyView.getVisibility() == View.VISIBLE) {
        }
        BitmapDrawable bmpDrawable = new BitmapDrawable(getResources(),
                BackgroundSelectActivity.getWallpaper(this));
        // The selected wallpaper becomes the background of the list's header content.
        getBouncingListView().setHeaderContent(bmpDrawable, 0, null);

        // Shown only once: the find_fri key is written right after the guide is displayed.
        if (!PreferenceUtils.containsKey(this, "find_fri")) {
            UserGuideDialogUtils.GuideItem item = new UserGuideDialogUtils.GuideItem(
                    R.string.user_guide_find_friend, R.drawable.newhand_pop_left_top,
                    UserGuideDialogUtils.GuideItemPosition.GUIDE_ITEM_POS_LEFT_TOP, getResources()
                            .getDimensionPixelSize(R.dimen.user_guide_find_friend_left),
                    getResources().getDimensionPixelSize(R.dimen.user_guide_find_friend_top));
            ArrayList<UserGuideDialogUtils.GuideItem> items = new ArrayList<UserGuideDialogUtils.GuideItem>();
            items.add(item);
            UserGuideDialogUtils.showGuide(items, this);
            PreferenceUtils.putBoolean2(this, "find_fri", true);
        }

        super.onResume();
    }

}
