/*
 * Adapter for one tab of the smiley grid. Cells are laid out as an optional block of recently used
 * smileys, then the tab's built-in resource images, then the downloaded file images. getCount
 * returns the sum of these blocks, and getView maps a position into the right block by subtracting
 * the sizes of the blocks before it. Downloaded files are counted only when the pack is marked
 * downloaded, the tab has a directory name and file names, and storage is readable and writable.
 * refresh recomputes the count and notifies the grid, so it must be called after sDownloaded or
 * the recent list changes.
 */
package com.xiaomi.channel.common.smiley;

import android.content.Context;
import android.graphics.Bitmap;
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

/**
 * 当前gridview显示的adapter
 */
public class SmileyGridAdapter extends BaseAdapter {
    /**
     * Cells per grid row; the recent block is always padded to whole rows of this size.
     */
    private static final int ROW_SIZE = 6; 
    private int[] smileyResIds = null;
    private String smileyDirName = null;
    private int totalCount = 0;
    File[] cachedFiles = null;
    Context context = null;

    private List<String> recentList; // recent used smiley
    /**
     * Always 0, 6 or 12 because it comes from calcRowCount, so it can exceed recentList.size() and
     * leave blank padding cells.
     */
    private int recentCount;  // max showed recent smiley
    private String[] smileyNames;
    private String[] smileyFileNames;
    /**
     * Set only by the constructor that takes a recent list. getView uses it only for recent cells,
     * and the other constructor never produces those because recentCount stays 0.
     */
    private SmileyParser smileyManager;
    
    /**
     * 构造函数，获取上下文，以及当前需要显示的资源文件ID
     */
    public SmileyGridAdapter(Context context, int[] resIds, String dirName, 
            String[] fileNames, String[] smileyNames) {
        super();
        smileyResIds = resIds;
        smileyDirName = dirName;
        this.context = context;
        smileyFileNames = fileNames;
        this.smileyNames = smileyNames;
        updateCount();
    }
    
    /**
     * 构造函数，获取上下文，以及当前需要显示的资源文件ID
     */
    public SmileyGridAdapter(Context context, int[] resIds, String dirName, 
            String[] fileNames, String[] smileyNames, List<String> recentList) {
        super();
        smileyResIds = resIds;
        smileyDirName = dirName;
        this.context = context;
        this.smileyFileNames = fileNames;
        this.smileyNames = smileyNames;
        this.recentList = recentList;
        smileyManager = SmileyParser.getInstance();
        updateCount();
    }
    
    /**
     * Rounds the recent list up to one or two full rows: an empty list gives 0, 1 to 6 entries
     * give 6, and anything more gives 12. With 8 recent smileys, for example, 4 cells of the
     * second row stay empty.
     */
    public static int calcRowCount(List<String> list) {
        int count = 0;
        int listSize = list.size();
        if (listSize > 0) {
            if (listSize > ROW_SIZE) {
                count = 12;
            } else {
                count = 6;
            }
            
        }
        return count;
    }
    
    private void updateCount() {
        totalCount = smileyResIds.length;
        if (SmileyUtils.sDownloaded) {
            if (!TextUtils.isEmpty(smileyDirName)){
                if (smileyFileNames != null && smileyFileNames.length > 0) {
                    if(!CommonUtils.isSdCardUnavailable() && !CommonUtils.isSdCardReadOnly()) {
                        // File-backed smileys are added after the resource ones; for example, 20
                        // resource ids, 30 file names and 8 recents give 20 + 30 + 12 = 62 cells.
                        totalCount += smileyFileNames.length;
                    }
                }
            }
        }
        if (recentList != null) {
            recentCount = calcRowCount(recentList);
            totalCount += recentCount;
        }
    }
    
    public void refresh() {
        updateCount();
        this.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return totalCount;
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed; SmileyItemClickListener resolves a tapped cell's smiley from its
        // position and its own name arrays.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Bitmap bitmap = null;
        
        if (position > totalCount) {
            return null;
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        if (view == null) {
            view = inflater.inflate(LayoutIds.smiley_grid_item, null);
        }

        View gridItem = view.findViewById(IdRes.smiley_item_bg);
        // Cleared first so that a recycled cell from another block does not keep its old
        // background, image or recent mark.
        gridItem.setBackgroundDrawable(null);
        // 这是放置grid的ImageView
        ImageView imageView = (ImageView) view.findViewById(IdRes.smiley_item_image);
        // 复用的View先清空图片
        imageView.setImageBitmap(null);
        View recentHint = view.findViewById(IdRes.smiley_item_recent_mark);
        recentHint.setVisibility(View.GONE);

        if (position < recentCount) {
            // Cells past the end of the recent list are padding and stay blank, with no
            // background.
            if (position < recentList.size()) {
                imageView.setImageBitmap(smileyManager.getBitmap(context, recentList.get(position)));
                gridItem.setBackgroundResource(DrawableResources.smiley_item_bg);
            }
            // With one recent row the mark shows on all six cells; with two rows it shows only on
            // positions 6 to 11, the second row.
            if (recentCount == ROW_SIZE) {
                recentHint.setVisibility(View.VISIBLE);
            } else if(position >= (recentCount - ROW_SIZE)) {
                recentHint.setVisibility(View.VISIBLE);
            }
        } else {
            // Shifts the position into the tab's own index space; for example, with 12 recent
            // cells, position 15 becomes 3.
            position -= recentCount;
            gridItem.setBackgroundResource(DrawableResources.smiley_item_bg);
            if (position < smileyResIds.length) {
                // Built-in images come first, so position 3 loads smileyResIds[3].
                bitmap = SmileyParser.loadResourceBitmap(smileyResIds[position], context, true);
            } else {
                // Past the resource block, the name array is indexed with the shifted position
                // itself but the file array with the position minus the resource count.
                // smileyNames must therefore list the resource smileys first and then the file
                // smileys, in the same order as smileyFileNames.
                bitmap = SmileyParser.loadFileBitmap(smileyNames[position], 
                        smileyDirName + "/" + smileyFileNames[position - smileyResIds.length], true);
            }
            // 将bitmap设置到imageView
            imageView.setImageBitmap(bitmap);
        }
        return view;
    }
}
