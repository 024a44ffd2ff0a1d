/*
 * Click handler for the five smiley dialog tabs. It records the clicked tab's index in preferences
 * and its statistics group in tabOffset. It sizes the content panel and chooses between the
 * download prompt and progress panels. It repaints every tab in its normal style and then
 * highlights the selected one. Finally it installs a new grid adapter over the chosen parser
 * arrays, with this listener handed to the SmileyDialogItemClickListener.
 */
package com.xiaomi.channel.common.smiley;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.StringResources;
import com.xiaomi.channel.common.utils.CommonStatisticsType;
import com.xiaomi.channel.common.utils.PreferenceUtils;

public class TabClickListener implements View.OnClickListener {
	/**
	 * Resource ids, folder, names and paths of the selected tab; replaced on each click and left
	 * unchanged when the clicked id matches no tab.
	 */
	int[] resIds;
	SmileyDialog dialog;
	SmileyParser manager;
	String folder;
	String[] names;
	EditText editText;
	Context context;
	String[] paths;
	/**
	 * Static, so every instance shares it; it holds the statistics group id of the most recently
	 * matched tab and stays 0 until a click matches.
	 */
	static int tabOffset = 0;
	
	public TabClickListener(SmileyDialog dl, EditText edit, Context ctx) {

		dialog = dl;
		editText = edit;
		context = ctx;
		manager = SmileyParser.getInstance();

	}

	public void onClick(View view) {
		// Matches the clicked id against SmileyUtils.TAB_IDS. For a match at index 2, the
		// preference stores 2 and tabOffset takes STAT_GROUP_IDS[2], so STAT_GROUP_IDS needs a
		// slot for every tab id.
		for (int i = 0; i < SmileyUtils.TAB_IDS.length; i ++) {
			if (SmileyUtils.TAB_IDS[i] == view.getId()) {
				PreferenceUtils.putInt2(context, "pref_key_smiley_last_tab", i);
				tabOffset = CommonStatisticsType.STAT_GROUP_IDS[i];
			}
		}
		// Assumes the tab's grandparent view contains the grid, tabs and panels; with another
		// nesting these lookups return null.
		View viewContent = (View) view.getParent().getParent();
		final GridView grid = (GridView) viewContent.findViewById(IdRes.smiley_grid);
		final ImageView emoji = (ImageView) viewContent.findViewById(IdRes.tab_emoji);
		final ImageView nature = (ImageView) viewContent.findViewById(IdRes.tab_nature);
		final ImageView life = (ImageView) viewContent.findViewById(IdRes.tab_life);
		final ImageView cute = (ImageView) viewContent.findViewById(IdRes.tab_cute);
		final ImageView other = (ImageView) viewContent.findViewById(IdRes.tab_other);
		LinearLayout content = (LinearLayout) viewContent.findViewById(IdRes.smiley_content);
		LinearLayout panel = (LinearLayout) viewContent.findViewById(IdRes.download_prompt_panel);
		LinearLayout anim_panel = (LinearLayout) viewContent.findViewById(IdRes.download_progress_panel);
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) content.getLayoutParams();

		// deal with downloading situation
		if (view.getId() == IdRes.tab_emoji || (SmileyUtils.sDownloaded)) { // downloaded
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				params.height = (int) context.getResources().getDimension(StringResources.smiley_content_height_portrait);
			else
				params.height = (int) context.getResources().getDimension(StringResources.smiley_content_height_landscape);
			panel.setVisibility(View.GONE);
			anim_panel.setVisibility(View.GONE);
		} else {
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				params.height = (int) context.getResources().getDimension(StringResources.smiley_content_height_with_panel_portrait);
			else
				params.height = (int) context.getResources().getDimension(StringResources.smiley_content_height_with_panel_landscape);
			// While a download runs, the progress panel replaces the download prompt.
			if (SmileyUtils.isDownloading()) {
				panel.setVisibility(View.GONE);
				anim_panel.setVisibility(View.VISIBLE);
			} else {
				panel.setVisibility(View.VISIBLE);
				anim_panel.setVisibility(View.GONE);
			}
		}
		content.setLayoutParams(params);

		// reset every tab to its normal look
		emoji.setBackgroundResource(DrawableResources.tab_first_bg);
		emoji.setImageResource(DrawableResources.ic_tab_emoji);
		nature.setBackgroundResource(DrawableResources.tab_middle_bg);
		nature.setImageResource(DrawableResources.ic_tab_nature);
		life.setBackgroundResource(DrawableResources.tab_middle_bg);
		life.setImageResource(DrawableResources.ic_tab_life);
		cute.setBackgroundResource(DrawableResources.tab_middle_bg);
		cute.setImageResource(DrawableResources.ic_tab_cute);
		other.setBackgroundResource(DrawableResources.tab_last_bg);
		other.setImageResource(DrawableResources.ic_tab_other);

		if (view.getId() == IdRes.tab_emoji) { // emoji
			resIds = manager.emojiResIds;
			folder = manager.reservedDir;
			names = manager.emojiNames;
			paths = manager.extraNames;
			// contentView records the selected tab view, which SmileyDialog.performConfirm passes
			// to confirmListener.
			dialog.contentView = emoji; // for confirmListener
			emoji.setBackgroundResource(DrawableResources.tab_first_bg_selected);
			emoji.setImageResource(DrawableResources.ic_tab_emoji_selected);
		} else if (view.getId() == IdRes.tab_nature) { // nature
			resIds = manager.natureResIds;
			folder = manager.natureDir;
			names = manager.natureNames;
			paths = manager.natureFiles;
			dialog.contentView = nature;
			nature.setBackgroundResource(DrawableResources.tab_middle_bg_selected);
			nature.setImageResource(DrawableResources.ic_tab_nature_selected);
		} else if (view.getId() == IdRes.tab_life) { // life
			resIds = manager.signResIds;
			folder = manager.lifeDir;
			names = manager.lifeNames;
			paths = manager.lifeFiles;
			dialog.contentView = life;
			life.setBackgroundResource(DrawableResources.tab_middle_bg_selected);
			life.setImageResource(DrawableResources.ic_tab_life_selected);
		} else if (view.getId() == IdRes.tab_cute) { // cute
			resIds = manager.lifeResIds;
			folder = manager.carDir;
			names = manager.carNames;
			paths = manager.carFiles;
			dialog.contentView = cute;
			cute.setBackgroundResource(DrawableResources.tab_middle_bg_selected);
			cute.setImageResource(DrawableResources.ic_tab_cute_selected);
		} else if (view.getId() == IdRes.tab_other) { // other
			resIds = manager.carResIds;
			folder = manager.signDir;
			names = manager.signNames;
			paths = manager.signFiles;
			dialog.contentView = other;
			other.setBackgroundResource(DrawableResources.tab_last_bg_selected);
			other.setImageResource(DrawableResources.ic_tab_other_selected);
		}

		// A new adapter is built on each click from the fields just set. An unrecognised tab id
		// reuses what the previous click left, or nulls on the first click.
		grid.setAdapter(new SmileyDialogGridAdapter(context, resIds, folder, paths, names));
		grid.setOnItemClickListener(new SmileyDialogItemClickListener(this));
	}
}
