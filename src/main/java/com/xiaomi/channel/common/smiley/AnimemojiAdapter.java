/*
 * Shows animated smileys in a list whose rows each hold four cells, turning a flat list of
 * SmileyPack items into rows. setSource takes the items from built-in resources, from a cached
 * downloaded group, or from the static recent list that RecentClickListener reorders and
 * saveRecent persists; a missing cached group falls back to the built-ins. getView reuses a row
 * view, bindRow maps the row to four item indices, and bindCell hides or fills each cell and asks
 * the shared image loader for its icon. Scroll state changes toggle a fling flag, so loads started
 * during a fling are handed the fling state and resumed once it ends.
 */
package com.xiaomi.channel.common.smiley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.image.ImageCache;
import com.xiaomi.channel.common.image.ImageLoader;
import com.xiaomi.channel.common.image.request.FileSmileyImageRequest;
import com.xiaomi.channel.common.image.request.IndexedSmileyImageRequest;
import com.xiaomi.channel.common.smiley.model.SmileyItem;
import com.xiaomi.channel.common.smiley.model.SmileyPack;
import com.xiaomi.channel.common.utils.MlFlingUtils;

import java.util.LinkedList;
import java.util.List;

public class AnimemojiAdapter extends BaseAdapter implements android.widget.AbsListView.OnScrollListener {

	/**
	 * Static, so every adapter shares one recent list; reloadRecent replaces it and
	 * RecentClickListener changes it in place.
	 */
	static LinkedList<SmileyPack> recentList = new LinkedList<SmileyPack>();
	/**
	 * Cells per row; getCount and bindRow both rely on it, and bindRow assumes exactly four cell
	 * views.
	 */
	private final int columns = 4;

	private Context context;

	private ImageLoader imageLoader;

	private LayoutInflater inflater;

	/**
	 * Static and set in each constructor to the manager's single lazily created cache, so all
	 * adapters load through the same cache.
	 */
	private static ImageCache imageCache;

	SmileyClickListener listener;
	private EmojiSource source;
	private List<SmileyPack> items;
	private int groupId;

	// 是否正在滚动
	private MlFlingUtils flingUtils = new MlFlingUtils();

	public AnimemojiAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		imageCache = AnimemojiManager.getImageCache(context);
		flingUtils.flingState.reset();
		flingUtils.flinging = false;
		imageLoader = new SmileyBitmapLoader(context);
		imageLoader.setImageCache(imageCache);
		// A blank 100 by 100 ARGB_8888 bitmap, fully transparent because a new bitmap of that
		// config starts zeroed, stands in while each icon loads.
		imageLoader.setLoadingBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
	}

	/**
	 * @param position
	 *            从0开始
	 * @param rowView
	 *            每一行item view
	 */
	private void bindRow(int position, View rowView) {
		View cell1 = rowView.findViewById(IdRes.animemojiCell1);
		View cell2 = rowView.findViewById(IdRes.animemojiCell2);
		View cell3 = rowView.findViewById(IdRes.animemojiCell3);
		View cell4 = rowView.findViewById(IdRes.animemojiCell4);

		// Row n covers indices 4n to 4n+3, so row 2 binds items 8, 9, 10 and 11; with 10 items,
		// bindCell hides the last two cells.
		bindCell((position + 1) * columns - 4, cell1);
		bindCell((position + 1) * columns - 3, cell2);
		bindCell((position + 1) * columns - 2, cell3);
		bindCell((position + 1) * columns - 1, cell4);

	}

	/**
	 * 为真实的数据索引位置与表情view做绑定
	 * 
	 * @param index
	 *            真实数据索引
	 * @param view
	 *            单个表情view
	 */
	private void bindCell(int index, View view) {
		ImageView icon = (ImageView) view.findViewById(IdRes.animemojiIcon);
		TextView desc = (TextView) view.findViewById(IdRes.animemojiDesc);
		// Reused row views still carry the previous icon, click target and visibility, so the cell
		// is cleared and hidden first. It is shown again only for a real item with a file path,
		// and null entries stay hidden.
		icon.setImageBitmap(null);
		view.setVisibility(View.GONE);
		if (index < getItemCount()) {
			SmileyPack item = items.get(index);
			if (item != null && item.getFilePath() != null) {
				view.setVisibility(View.VISIBLE);

				desc.setText(item.getDescription());
				view.setOnClickListener(new RecentClickListener(this, item));

				// Any fling-state handling tied to this icon is cancelled before a new load is
				// issued for it.
				flingUtils.flingState.cancel(icon);
				// An index of -1 selects a file-based request, and any other index uses the
				// indexed request.
				if (item.getIndex() != -1) {
					IndexedSmileyImageRequest request = new IndexedSmileyImageRequest(item);
					// The fling state is passed only while flinging, so loads begun during a fast
					// scroll can be held and resumed later.
					imageLoader.loadImage(request, icon, flingUtils.flinging ? flingUtils.flingState : null);
				} else {
					FileSmileyImageRequest request = new FileSmileyImageRequest(item);
					imageLoader.loadImage(request, icon, flingUtils.flinging ? flingUtils.flingState : null);
				}
			}
		}
	}

	public void reloadRecent() {
		recentList = AnimemojiManager.loadRecentUsed();
	}

	/**
	 * reloadRecent runs first so the RECENT_USED branch shows the stored list, and that list
	 * object becomes items, so later clicks reorder what is displayed. The SDCARD fallback
	 * recurses once with RESOURCE, a branch that cannot recurse again.
	 */
	public void setSource(EmojiSource source, int gid) {
		this.groupId = gid;
		this.source = source;
		reloadRecent();
		if (this.source == EmojiSource.RESOURCE) {
			this.items = AnimemojiManager.getGroupItems(context, groupId);
		} else if (this.source == EmojiSource.SDCARD) {
			Pair<SmileyItem, List<SmileyPack>> cached = AnimemojiManager.getCachedGroup(getContext(), groupId);
			if (cached == null) {
				setSource(EmojiSource.RESOURCE, groupId);
				return;
			}

			this.items = cached.second;
			if (this.items == null) {
				setSource(EmojiSource.RESOURCE, groupId);
				return;
			}
		} else if (this.source == EmojiSource.RECENT_USED) {
			this.items = recentList;
		}
		// Invalidated rather than changed because the whole data source has been replaced.
		notifyDataSetInvalidated();
	}

	public void setOnSmileyClickListener(SmileyClickListener listener) {
		this.listener = listener;
	}

	public void setItems(List<SmileyPack> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void saveRecent() {
		AnimemojiManager.saveRecentUsed(recentList);
	}

	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	public Context getContext() {
		return context;
	}

	@Override
	public int getCount() {
		// Rows equal the item count divided by four, rounded up: 10 items give 2 plus 1 for the
		// remainder, so 3 rows, and no items give 0.
		int lines = getItemCount() / columns;
		if ((getItemCount() % columns) != 0) {
			lines++;
		}
		return lines;
	}

	@Override
	public Object getItem(int position) {
		// A row has no single backing item, so rows report null here and id 0 below.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent; when the list recycles a row, this same view comes back
			// as convertView.
			convertView = inflater.inflate(LayoutIds.animemojiRow, null);
		}
		bindRow(position, convertView);
		return convertView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动后要加载滚动到的那一屏上所有行的图片
		if (scrollState == SCROLL_STATE_FLING) {
			flingUtils.flinging = true;
		} else {
			// Idle or touch scrolling ends the fling, and resume is called on the fling state so
			// loads handed to it during the fling can continue.
			flingUtils.flinging = false;
			flingUtils.flingState.resume();
		}
	}
}
