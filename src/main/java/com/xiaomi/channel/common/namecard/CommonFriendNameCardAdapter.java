/*
 * Shows friends as a grid of square avatars with names, three to a list row, and opens a friend's
 * name card on tap. Avatars load through HttpImageLoader and the shared "avatar" cache. While the
 * list flings, loads are handed to the fling state and run when the fling ends, so rows that only
 * fly past start no downloads. That works only if this adapter is also set as the list's scroll
 * listener.
 */
package com.xiaomi.channel.common.namecard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.image.ImageCacheConfig;
import com.xiaomi.channel.common.image.ImageLoaderFactory;
import com.xiaomi.channel.common.image.request.ImageLoadRequest;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel.common.utils.MlFlingUtils;
import com.xiaomi.channel.common.utils.PhotoNameUtil;

import java.util.List;

public class CommonFriendNameCardAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    /**
     * Side of each square cell in pixels, fixed in the constructor from the display width.
     */
    private final int itemSize;
    private final List<FriendInfo> items;
    private final Context context;
    private final DisplayMetrics metrics;

    private com.xiaomi.channel.common.image.HttpImageLoader imageLoader;
    private com.xiaomi.channel.common.image.ImageCache imageCache;
    private static final int COLUMN_COUNT = 3;
    private final MlFlingUtils flingUtils = new MlFlingUtils();

    public CommonFriendNameCardAdapter(Activity context, List<FriendInfo> items) {
        flingUtils.flinging = false;
        // Starts not flinging, with no held-back loads.
        flingUtils.flingState.reset();
        this.context = context;
        this.items = items;
        metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int maxWidth = (int) (metrics.widthPixels - 20 * metrics.density);
        // E.g. 1080 px wide at density 3 leaves 1080 - 60 = 1020, so each cell is 340 px.
        itemSize = maxWidth / COLUMN_COUNT;
        initImageLoader();
    }

    private View newItemView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout params of the row's root element are not
        // applied.
        View itemView = inflater.inflate(LayoutIds.namecard_grid_row, null);
        return itemView;
    }

    @Override
    public int getCount() {
        // Rows are items divided by three, rounded up; e.g. 7 friends give 3 rows, the last with
        // one cell.
        if (items.size() % COLUMN_COUNT == 0) {
            return items.size() / COLUMN_COUNT;
        } else {
            return (items.size() / COLUMN_COUNT) + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        // Rows hold three friends, so there is no single item or id to give.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// A new row finds its three cells once; a recycled row gets them back from the tag set at
    	// the end.
    	NameCardLayouts layouts = null;
        if (convertView == null) {
            layouts = new NameCardLayouts();
            convertView = newItemView();
            layouts.firstLayout = (FrameLayout) convertView
                    .findViewById(IdRes.first_item);
            layouts.secondLayout = (FrameLayout) convertView
                    .findViewById(IdRes.second_item);
            layouts.thirdLayout = (FrameLayout) convertView
                    .findViewById(IdRes.third_item);
        } else {
            layouts = (NameCardLayouts) convertView.getTag();
        }
        // All cells start hidden, so in the last row the cells past the end of the list stay
        // hidden even when the row is recycled.
        layouts.firstLayout.setVisibility(View.INVISIBLE);
        layouts.secondLayout.setVisibility(View.INVISIBLE);
        layouts.thirdLayout.setVisibility(View.INVISIBLE);

        if (position < getCount()) {
            // Row p holds items 3p, 3p+1 and 3p+2; e.g. row 2 holds 6, 7 and 8.
            bindItem((position + 1) * 3 - 3, layouts.firstLayout, convertView);
            bindItem((position + 1) * 3 - 2, layouts.secondLayout, convertView);
            bindItem((position + 1) * 3 - 1, layouts.thirdLayout, convertView);
        }
        convertView.setTag(layouts);
        return convertView;
    }

    /**
     * Sizes the icon square and the name as wide as the cell, on every bind and for hidden cells
     * too.
     */
    private void resizeItem(View v) {
        ImageView iv_icon = (ImageView) v.findViewById(IdRes.item_icon);
        android.view.ViewGroup.LayoutParams params = iv_icon
                .getLayoutParams();
        params.height = itemSize;
        params.width = itemSize;
        iv_icon.setLayoutParams(params);

        TextView tv_name = (TextView)v.findViewById(IdRes.item_name);
        params= tv_name.getLayoutParams();
        params.width = itemSize;
        tv_name.setLayoutParams(params);
    }
    private void bindItem(int i, FrameLayout layout, final View view) {
        resizeItem(layout);
        // An index past the list leaves the cell hidden and unbound.
        if (i < items.size()) {
            ImageView iv_icon = (ImageView) layout.findViewById(IdRes.item_icon);
            TextView tv_name = (TextView)layout.findViewById(IdRes.item_name);
            layout.setVisibility(View.VISIBLE);
            final FriendInfo friend = items.get(i);
            ImageLoadRequest request = new ImageLoadRequest();
            // Asking for the cell size makes the decoder keep at least itemSize on each side, and
            // the size becomes part of the cache key.
            request.height = itemSize;
            request.width = itemSize;
            request.url = PhotoNameUtil.getThumbnailName(friend.iconUrl);
            // Drops any load still held back for this view from its earlier binding before binding
            // it anew.
            flingUtils.flingState.cancel(iv_icon);
            // The default avatar shows until the load ends, because the loader has no loading
            // bitmap.
            iv_icon.setImageResource(DrawableResources.default_avatar);
            // While flinging, the load waits in the fling state; otherwise it is queued at once.
            imageLoader.loadImage(request, iv_icon, flingUtils.flinging? flingUtils.flingState: null);
            SmileyParser.setSmileyText(tv_name, friend.nickname);
            // A new listener on each bind, so a recycled cell opens its current friend.
            layout.setOnClickListener(new ItemClickListener(this, friend));
        }
    }

    /**
     * Static route for code outside this class to reach the private openNameCard.
     */
    static void access$4100(CommonFriendNameCardAdapter adapter, FriendInfo friend) {
        adapter.openNameCard(friend);
    }

    private void openNameCard(FriendInfo friend) {
        Intent intent = new Intent(context, NameCardActivity.class);
        intent.putExtra("refer", "s");
        intent.putExtra("account", JIDUtils.toXiaomiJid(String.valueOf(friend.userId)));
        context.startActivity(intent);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only a fling holds loads back; when scrolling switches to touch or idle, every held-back
        // load runs, and new binds load at once.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            flingUtils.flinging = true;
        } else {
        	flingUtils.flinging = false;
        	// Cells rebound during the fling had their older loads cancelled, so only each view's
        	// latest binding loads here.
        	flingUtils.flingState.resume();
        }
    }
    private void initImageLoader() {
        imageLoader = new com.xiaomi.channel.common.image.HttpImageLoader(context);
        ImageCacheConfig conf = new ImageCacheConfig("avatar");
        // Equal to the default size; if another config created the "avatar" cache first,
        // ImageLoaderFactory returns that one and ignores this setting.
        conf.memoryCacheSize = 2 * 1024 * 1024;
        imageCache = ImageLoaderFactory.createImageCache(context, conf);
        imageLoader.setImageCache(imageCache);
        // No loading bitmap, because bindItem sets the default avatar itself before each load.
        imageLoader.setLoadingBitmap((Bitmap) null);
    }
}
