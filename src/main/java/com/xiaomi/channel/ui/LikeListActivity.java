/*
 * Shows the users who liked a wall item as a grid, three avatars per list row, and pages them in
 * from the network 12 at a time. onCreate reads the item from the intent and starts the first
 * load, and later pages start from onScrollStateChanged when the list comes to rest at the bottom.
 * A tap on the list starts them again after a failed load. The activity's fields (likes,
 * isLoading, loadError, hasMore, isFlinging, screenWidth) are shared state that LikeListAdapter
 * reads directly on every getView call, so the adapter keeps no data of its own. Avatar images go
 * through one shared PendingImageLoader, which is flushed whenever a fling ends.
 */
package com.xiaomi.channel.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.util.WallUtils$LikeData;
import com.xiaomi.channel.util.WallUtils$WallItemData;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;

public class LikeListActivity extends ListActivity implements OnScrollListener {

    /**
     * Number of avatars per list row; it is also the divisor of the screen width that gives each
     * row's height.
     */
    private final static int COLUMN_COUNT = 3;
    /**
     * Number of likes asked for in each load request.
     */
    private final static int PAGE_SIZE = 12;
    /**
     * True only while the list is flinging; getView then routes avatar requests through
     * imageLoader instead of passing no loader.
     */
    protected boolean isFlinging = false;
    /**
     * Shared by every avatar view; onScrollStateChanged calls loadPendingImages on it whenever the
     * scroll state leaves fling.
     */
    protected com.loopj.android.image.PendingImageLoader imageLoader = new com.loopj.android.image.PendingImageLoader();
    /**
     * Likes in load order; row p of the list shows indices 3p to 3p+2, and the last element's
     * createdTime is the cursor for the next page.
     */
    final ArrayList<WallUtils$LikeData> likes = new ArrayList<WallUtils$LikeData>();
    LikeListAdapter adapter;
    WallUtils$WallItemData originalItem;
    boolean isLoading = false;
    boolean loadError = false;
    /**
     * Placeholder width, replaced in onCreate by the real display width before any row is drawn.
     */
    int screenWidth = 480;
    /**
     * Starts true so the adapter shows a footer row before the first page arrives.
     */
    boolean hasMore = true;
    /**
     * Set in onScroll and read in onScrollStateChanged to decide whether the user stopped at the
     * end of the list.
     */
    private boolean atBottom;

    /**
     * Runs asynchronously; every caller passes Long.MAX_VALUE for the first page, or the last
     * loaded like's createdTime minus one for later pages.
     */
    private void loadLikes(long cursor, long rowCount) {
        new LikeListLoadTask(this, cursor, rowCount).execute(new Void[0]);
    }

    /**
     * Stores the like's index into likes as the view's tag and attaches a new click listener on
     * every bind, so a recycled avatar view always carries the index of the like it now shows.
     */
    private void bindAvatar(SmartImageView view, int index) {
        view.setTag(Integer.valueOf(index));

        view.setOnClickListener(new LikeItemClickListener(this));
    }

    /**
     * Rounds up so that a partly filled last row still counts, e.g. 7 likes gives 7 / 3 + 1 = 3
     * rows, 6 likes gives 2 and 0 likes gives 0.
     */
    final int getRowCount() {
        return this.likes.size() % COLUMN_COUNT == 0 ? this.likes.size() / COLUMN_COUNT
                : (this.likes.size() / COLUMN_COUNT + 1);
    }

    public com.loopj.android.image.PendingImageLoader getImageLoader() {
        return imageLoader;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        originalItem = (WallUtils$WallItemData) intent.getSerializableExtra("ext_ori_itm");
        // finish() does not return from onCreate, so the rest of setup still runs, and the null
        // check before loading keeps it from starting a request.
        if (originalItem == null) {
            this.finish();
        }

        this.setContentView(R.layout.like_list);

        // Each avatar cell's height is this width divided by COLUMN_COUNT, e.g. 720 px gives 240
        // px rows.
        this.screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        // No divider, so the grid rows sit flush against each other.
        getListView().setDividerHeight(0);
        this.adapter = new LikeListAdapter(this);
        getListView().setAdapter(adapter);

        // The activity itself receives scroll events; they drive paging and the fling state used
        // for image loading.
        getListView().setOnScrollListener(this);

        if (originalItem != null) {
            loadLikes(Long.MAX_VALUE, PAGE_SIZE);
        }
    }

    /**
     * When loadError is set, any row tap, not only the footer, retries from the same cursor rule
     * used by scroll paging; otherwise taps have no effect beyond the default.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // after a failed load, tapping the list retries it
        if (this.loadError) {
            if (this.likes.size() > 0) {
                loadLikes(likes.get(likes.size() - 1).createdTime - 1, PAGE_SIZE);
            } else {
                loadLikes(Long.MAX_VALUE, PAGE_SIZE);
            }
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

        // The footer row counts in totalItemCount, so seeing it means the bottom was reached; e.g.
        // first 5, 4 visible, total 9 gives 9 >= 9, true.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            this.atBottom = true;
        } else {
            this.atBottom = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // During a fling, avatar requests are parked in imageLoader; any other state releases them
        // at once.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            this.isFlinging = true;
        } else {
            this.isFlinging = false;
            this.imageLoader.loadPendingImages();
        }

        // Paging starts only when the list is idle, not while the user is still dragging, and only
        // if no load is already running and more likes may exist.
        if (this.atBottom && scrollState == OnScrollListener.SCROLL_STATE_IDLE && this.hasMore
                && !this.isLoading) {
            if (this.likes.size() > 0) {
                loadLikes(likes.get(likes.size() - 1).createdTime - 1, PAGE_SIZE);
            } else {
                loadLikes(Long.MAX_VALUE, PAGE_SIZE);
            }
        }
    }

    /**
     * Static nested class that holds the activity and reads its fields at draw time, so calling
     * notifyDataSetChanged after changing those fields is enough to redraw.
     */
    public static class LikeListAdapter extends BaseAdapter {
        final LikeListActivity activity;

        protected LikeListAdapter(LikeListActivity activity) {
            this.activity = activity;
        }

        // one extra footer row while more likes may follow, a load runs or a load failed
        @Override
        public int getCount() {
            // E.g. 7 likes with hasMore set gives 3 data rows plus 1 footer, so 4; once hasMore,
            // isLoading and loadError are all false, the footer disappears.
            return (this.activity.hasMore || this.activity.isLoading || this.activity.loadError) ? this.activity
                    .getRowCount() + 1 : this.activity.getRowCount();
        }

        /**
         * Rows map to up to three likes rather than one item, so no item object or id is provided;
         * getView indexes likes directly.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Every row layout contains both a progress container and a content container, and exactly
         * one of them is made visible, so a recycled view can switch between footer and data row.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            View rv;

            if (convertView == null) {
                rv = this.activity.getLayoutInflater().inflate(R.layout.like_list_item, null);
            } else {
                rv = convertView;
            }

            View progContainer = rv.findViewById(R.id.like_prog_container);
            View contentContainer = rv.findViewById(R.id.like_content_container);

            // Any position past the data rows is the footer.
            if (position >= this.activity.getRowCount()) {
                contentContainer.setVisibility(View.GONE);
                progContainer.setVisibility(View.VISIBLE);

                ProgressBar progBar = (ProgressBar) rv.findViewById(R.id.like_prog_bar);
                ImageView errImg = (ImageView) rv.findViewById(R.id.like_refresh_err);
                TextView infoText = (TextView) rv.findViewById(R.id.like_info);

                // Loading takes precedence over an error; with neither set, the footer still shows
                // the loading text because hasMore alone keeps it visible.
                if (this.activity.isLoading) {
                    progBar.setVisibility(View.VISIBLE);
                    errImg.setVisibility(View.GONE);

                    infoText.setText(R.string.wall_loading);
                } else if (this.activity.loadError) {
                    progBar.setVisibility(View.GONE);
                    errImg.setVisibility(View.VISIBLE);

                    infoText.setText(R.string.wall_like_avatar_load_err);
                } else {
                    progBar.setVisibility(View.VISIBLE);
                    errImg.setVisibility(View.GONE);

                    infoText.setText(R.string.wall_loading);
                }

            } else {
                progContainer.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);

                LinearLayout avatarArea1 = (LinearLayout) rv.findViewById(R.id.like_avatar_area_1);
                LinearLayout avatarArea2 = (LinearLayout) rv.findViewById(R.id.like_avatar_area_2);
                LinearLayout avatarArea3 = (LinearLayout) rv.findViewById(R.id.like_avatar_area_3);
                SmartImageView avatar1 = (SmartImageView) rv.findViewById(R.id.like_avatar_1);
                SmartImageView avatar2 = (SmartImageView) rv.findViewById(R.id.like_avatar_2);
                SmartImageView avatar3 = (SmartImageView) rv.findViewById(R.id.like_avatar_3);

                ViewGroup.LayoutParams lp1 = avatarArea1.getLayoutParams();
                ViewGroup.LayoutParams lp2 = avatarArea2.getLayoutParams();
                ViewGroup.LayoutParams lp3 = avatarArea3.getLayoutParams();

                // All three cells get the same height, set again on every bind because a recycled
                // view may come from a footer row.
                lp1.height = this.activity.screenWidth / LikeListActivity.COLUMN_COUNT;
                lp2.height = lp1.height;
                lp3.height = lp1.height;

                avatarArea1.setLayoutParams(lp1);
                avatarArea2.setLayoutParams(lp2);
                avatarArea3.setLayoutParams(lp3);

                // Every avatar shares the activity's loader so that loadPendingImages can release
                // the requests held back during a fling.
                avatar1.setImageLoader(this.activity.imageLoader);
                avatar2.setImageLoader(this.activity.imageLoader);
                avatar3.setImageLoader(this.activity.imageLoader);

                // Looked up before the branch because each of the three cases below fills at least
                // the first cell.
                TextView textView1 = (TextView) rv.findViewById(R.id.like_nick_name_1);

                // Chooses how many cells the row fills; e.g. with 7 likes, row 2 gives 8 < 7 false
                // and 7 < 7 false, so only index 6 is shown in the last branch.
                if (position * LikeListActivity.COLUMN_COUNT + 2 < activity.likes.size()) {
                    avatarArea3.setVisibility(View.VISIBLE);
                    avatarArea2.setVisibility(View.VISIBLE);
                    avatarArea1.setVisibility(View.VISIBLE);

                    this.activity.bindAvatar(avatar3, position * LikeListActivity.COLUMN_COUNT + 2);
                    this.activity.bindAvatar(avatar2, position * LikeListActivity.COLUMN_COUNT + 1);
                    this.activity.bindAvatar(avatar1, position * LikeListActivity.COLUMN_COUNT);

                    String avatarUrl3 = null;
                    String avatarUrl2 = null;
                    String avatarUrl1 = null;

                    TextView textView3 = (TextView) rv.findViewById(R.id.like_nick_name_3);
                    TextView textView2 = (TextView) rv.findViewById(R.id.like_nick_name_2);

                    avatarUrl3 = activity.likes.get(position * LikeListActivity.COLUMN_COUNT + 2).likerIcon;
                    avatarUrl2 = activity.likes.get(position * LikeListActivity.COLUMN_COUNT + 1).likerIcon;
                    avatarUrl1 = activity.likes.get(position * LikeListActivity.COLUMN_COUNT).likerIcon;

                    avatarUrl3 = PhotoNameUtil.c(avatarUrl3);
                    avatarUrl2 = PhotoNameUtil.c(avatarUrl2);
                    avatarUrl1 = PhotoNameUtil.c(avatarUrl1);

                    // while flinging, the avatar requests go through the shared image loader
                    if (!TextUtils.isEmpty(avatarUrl3) && !CommonUtils.isImageLoadingDisabled()) {
                        avatar3.setImageUrl(
                                avatarUrl3,
                                R.drawable.ic_contact_list_picture_boy,
                                this.activity.isFlinging ? this.activity.imageLoader : null,
                                null);
                    } else {
                        // The placeholder is used when the icon is empty after PhotoNameUtil.c or
                        // when image loading is disabled.
                        avatar3.setImageResource(R.drawable.ic_contact_list_picture_boy);
                    }
                    if (!TextUtils.isEmpty(avatarUrl2) && !CommonUtils.isImageLoadingDisabled()) {
                        avatar2.setImageUrl(
                                avatarUrl2,
                                R.drawable.ic_contact_list_picture_boy,
                                this.activity.isFlinging ? this.activity.imageLoader : null,
                                null);
                    } else {
                        avatar2.setImageResource(R.drawable.ic_contact_list_picture_boy);
                    }
                    if (!TextUtils.isEmpty(avatarUrl1) && !CommonUtils.isImageLoadingDisabled()) {
                        avatar1.setImageUrl(
                                avatarUrl1,
                                R.drawable.ic_contact_list_picture_boy,
                                this.activity.isFlinging ? this.activity.imageLoader : null,
                                null);
                    } else {
                        avatar1.setImageResource(R.drawable.ic_contact_list_picture_boy);
                    }

                    SmileyParser.setSmileyText(textView3, this.activity.likes.get(
                            position * LikeListActivity.COLUMN_COUNT + 2).likerNickname, true);
                    SmileyParser.setSmileyText(textView2, this.activity.likes.get(
                            position * LikeListActivity.COLUMN_COUNT + 1).likerNickname, true);
                    SmileyParser.setSmileyText(textView1, this.activity.likes.get(
                            position * LikeListActivity.COLUMN_COUNT).likerNickname, true);

                } else if (position * LikeListActivity.COLUMN_COUNT + 1 < activity.likes.size()) {
                    // INVISIBLE rather than GONE keeps the empty cells' space, so the remaining
                    // avatars stay aligned with the columns above.
                    avatarArea3.setVisibility(View.INVISIBLE);
                    avatarArea2.setVisibility(View.VISIBLE);
                    avatarArea1.setVisibility(View.VISIBLE);

                    this.activity.bindAvatar(avatar2, position * LikeListActivity.COLUMN_COUNT + 1);
                    this.activity.bindAvatar(avatar1, position * LikeListActivity.COLUMN_COUNT);

                    String avatarUrl2 = null;
                    String avatarUrl1 = null;

                    TextView textView2 = (TextView) rv.findViewById(R.id.like_nick_name_2);

                    avatarUrl2 = activity.likes.get(position * LikeListActivity.COLUMN_COUNT + 1).likerIcon;
                    avatarUrl1 = activity.likes.get(position * LikeListActivity.COLUMN_COUNT).likerIcon;

                    avatarUrl2 = PhotoNameUtil.c(avatarUrl2);
                    avatarUrl1 = PhotoNameUtil.c(avatarUrl1);

                    if (!TextUtils.isEmpty(avatarUrl2) && !CommonUtils.isImageLoadingDisabled()) {
                        avatar2.setImageUrl(
                                avatarUrl2,
                                R.drawable.ic_contact_list_picture_boy,
                                this.activity.isFlinging ? this.activity.imageLoader : null,
                                null);
                    } else {
                        avatar2.setImageResource(R.drawable.ic_contact_list_picture_boy);
                    }
                    if (!TextUtils.isEmpty(avatarUrl1) && !CommonUtils.isImageLoadingDisabled()) {
                        avatar1.setImageUrl(
                                avatarUrl1,
                                R.drawable.ic_contact_list_picture_boy,
                                this.activity.isFlinging ? this.activity.imageLoader : null,
                                null);
                    } else {
                        avatar1.setImageResource(R.drawable.ic_contact_list_picture_boy);
                    }

                    SmileyParser.setSmileyText(textView2, this.activity.likes.get(
                            position * LikeListActivity.COLUMN_COUNT + 1).likerNickname, true);
                    SmileyParser.setSmileyText(textView1, this.activity.likes.get(
                            position * LikeListActivity.COLUMN_COUNT).likerNickname, true);

                } else {
                    // Only the first like of the row exists; the other two cells keep their space
                    // but show nothing.
                    avatarArea3.setVisibility(View.INVISIBLE);
                    avatarArea2.setVisibility(View.INVISIBLE);
                    avatarArea1.setVisibility(View.VISIBLE);

                    this.activity.bindAvatar(avatar1, position * LikeListActivity.COLUMN_COUNT);

                    String avatarUrl1 = null;

                    avatarUrl1 = activity.likes.get(position * LikeListActivity.COLUMN_COUNT).likerIcon;

                    avatarUrl1 = PhotoNameUtil.c(avatarUrl1);

                    if (!TextUtils.isEmpty(avatarUrl1) && !CommonUtils.isImageLoadingDisabled()) {
                        avatar1.setImageUrl(
                                avatarUrl1,
                                R.drawable.ic_contact_list_picture_boy,
                                this.activity.isFlinging ? this.activity.imageLoader : null,
                                null);
                    } else {
                        avatar1.setImageResource(R.drawable.ic_contact_list_picture_boy);
                    }

                    SmileyParser.setSmileyText(textView1, this.activity.likes.get(
                            position * LikeListActivity.COLUMN_COUNT).likerNickname, true);
                }

            }

            // The same view is returned whether it was inflated or reused.
            return rv;
        }
    }
}
