/*
 * Fills a six-column smiley grid whose positions fall into three bands in order: reserved recent
 * rows, built-in resource images, then downloaded image files. updateCount sizes the bands when
 * the adapter is built and on refresh. getView finds a position's band by subtracting the sizes of
 * the bands before it. Recent bitmaps come from the SmileyParser instance, and the others from its
 * static loaders.
 */
package com.xiaomi.channel.common.smiley;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.utils.CommonUtils;

import java.io.File;
import java.util.List;

public class SmileyDialogGridAdapter extends BaseAdapter {
	private int[] resIds = null;
	private String[] names;
	private String[] paths;
	private String folder = null;

	private int count = 0;
	File[] files = null;

	Context context = null;

	private static final int columns = 6;
	private List<String> recentPaths;
	/**
	 * Holds reserved cells, not the list size. The five-argument constructor leaves recentPaths
	 * and manager null and this at 0, so getView never enters the recent band.
	 */
	private int recentCount;

	private SmileyParser manager;

	public SmileyDialogGridAdapter(Context context, int[] imgs, String folder, String[] ids, String[] uids) {
		resIds = imgs;
		this.folder = folder;
		this.context = context;
		names = ids;
		paths = uids;

		// Runs last because it reads every field set above.
		updateCount();
	}

	public SmileyDialogGridAdapter(Context context, int[] imgs, String folder, String[] ids, String[] uids, List<String> rids) {
		resIds = imgs;
		this.folder = folder;
		this.context = context;
		names = ids;
		paths = uids;
		recentPaths = rids;
		manager = SmileyParser.getInstance();

		updateCount();
	}

	/**
	 * Reserves whole grid rows for recent smileys: 0 for an empty list, 6 for 1 to 6 items, and 12
	 * for more than 6, so at most two rows.
	 */
	public static int computeColumns(List<String> rids) {
		int ret = 0;
		int size = rids.size();
		if (size > 0) {
			ret = columns;
			if (size > columns) {
				// 6 << 1 = 12, which is two full rows; a list of 30 still reserves only 12.
				ret = (columns << 1);
			}
		}
		return ret;
	}

	/**
	 * Count is the built-in resources, plus the downloaded names when the pack is downloaded and
	 * storage is writable, plus the recent rows.
	 */
	private void updateCount() {
		count = resIds.length;

		// The flag and the storage state are checked on every update, so refresh adds or drops the
		// downloaded band.
		if ((SmileyUtils.sDownloaded == true)
				&& !TextUtils.isEmpty(folder)
				&& (names != null) && names.length > 0 && !CommonUtils.isSdCardUnavailable() && !CommonUtils.isSdCardReadOnly()) {
			count += names.length;
		}
		if (recentPaths != null) {
			// Example: 4 recents reserve 6 cells; with 20 resources and 10 downloaded names, count
			// is 20 + 10 + 6 = 36.
			recentCount = computeColumns(recentPaths);
			count += recentCount;
		}
	}

	public void refresh() {
		updateCount();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int pos) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		// The check uses > rather than >=, so pos equal to count still goes on to be rendered.
		if (pos > count) {
			return null;
		}
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated with no parent, so the layout params of the item's XML root are not
			// applied.
			view = inflater.inflate(LayoutIds.smiley_grid_item, null);
		}
		// Cells are reset first because the view may be recycled and still show an old image.
		view.setBackgroundResource(DrawableResources.smiley_item_bg_empty);

		ImageView picture = (ImageView)view.findViewById(IdRes.smiley_image);
		picture.setImageBitmap(null);

		if (pos < recentCount) {
			// Padding cells in the recent rows stay blank when there are fewer recents than
			// reserved slots.
			if (pos < recentPaths.size()) {
				picture.setImageBitmap(manager.getBitmap(context, recentPaths.get(pos)));
				view.setBackgroundResource(DrawableResources.smiley_item_bg);
			}
		} else {
			// Example: with recentCount 6, grid position 8 becomes 2 and shows resIds[2].
			pos -= recentCount;
		
			// Every cell past the recents gets the filled background.
			view.setBackgroundResource(DrawableResources.smiley_item_bg);
		    if (pos < resIds.length) {
		        picture.setImageBitmap(SmileyParser.loadResourceBitmap(resIds[pos], context, true));
		    } else {
		        // Paths are read at the shifted position, but names at the position minus
		        // resIds.length. With 20 resources, shifted position 22 reads paths[22] and
		        // names[2].
		        picture.setImageBitmap(SmileyParser.loadFileBitmap(paths[pos], folder + "/" + names[pos - resIds.length],
                        true));
		    }
		}
		return view;
	}
}
