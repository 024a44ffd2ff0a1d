/*
 * Animated-emoji panel built from an inflated layout: four tab views share one TabSelectListener,
 * a ListView shows an AnimemojiAdapter that starts with recent items loaded, and three progress
 * bars show downloads. Choosing a category stores it in currentCategory and posts a
 * ResourceLoadRunnable to the list, and loadPage downloads a group through AnimemojiManager with a
 * GroupDownloadListener bound to that stored category. Download states come back through
 * setDownloadState, which posts them to the UI thread. hidePanel makes the panel visible and
 * reopens the tab saved in preferences, while showPanel saves recent items and hides it; the
 * visible flag follows whichever ran last.
 */
package com.xiaomi.channel.common.smiley;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.ThemeAttrs;
import com.xiaomi.channel.common.smiley.model.SmileyItem;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.common.utils.PreferenceUtils;

public class AnimEmojiPanel implements SmileyPanelHost {

    /**
     * Preference key from which hidePanel reads the id of the tab view to reopen, defaulting to
     * the second tab.
     */
    private static final String ANIMEMOJI_SELECTED_TAB_PREF_KEY = "pref_key_animemoji_selected_tab";

    Context context;

    private View rootView;

    View firstTab;
    View secondTab;
    View thirdTab;
    View fourthTab;

    ImageView firstIcon;
    ImageView thirdIcon;
    ImageView secondIcon;
    ImageView fourthIcon;

    AnimemojiAdapter adapter;

    TextView errorText;
    TextView titleText;
    ListView list;

    ProgressBar firstProgress;
    ProgressBar secondProgress;
    ProgressBar thirdProgress;
    Animation fadeIn;
    Animation fadeOut;
    /**
     * Category last passed to setCategory; loadPage hands it to the GroupDownloadListener, so
     * setCategory must run first.
     */
    int currentCategory;

    String label;

    /**
     * Reported by isPanelShowing; set to true by selectTab and hidePanel and to false by
     * showPanel.
     */
    private boolean visible;
    
    SmileyClickListener listener;
    
    private View.OnClickListener tabClickListener = new TabSelectListener(this);

    public AnimEmojiPanel(Context context) {
        this.context = context;
        label = context.getResources().getString(ResourceIds.anim_emoji_label);
        rootView = LayoutInflater.from(this.context).inflate(LayoutIds.anim_emoji_panel, null);
        initViews();
        // The fade animations are loaded only when animated emoji are available; otherwise fadeIn
        // and fadeOut stay null.
        if (AnimemojiManager.getAvailability() == SmileyAvailability.AVAILABLE) {
            fadeIn = AnimationUtils.loadAnimation(getContext(), ThemeAttrs.fade_in);
            fadeOut = AnimationUtils.loadAnimation(getContext(), ThemeAttrs.fade_out);
        }
    }

    final void loadPage(final int page, SmileyItem res) {
        // The listener takes the category current at call time, so a later setCategory does not
        // change the category this download's listener carries.
        AnimemojiManager.downloadGroupGifs(getContext(), res, new GroupDownloadListener(this, currentCategory));
    }

    private void postResult(SmileyDownloadState state) {
        // Posting through errorText runs DownloadStateUpdater on the UI thread, whichever thread
        // calls this.
        errorText.post(new DownloadStateUpdater(this, state));
    }

    /**
     * Static entry point that lets other classes reach the private postResult for a given panel.
     */
    static void setDownloadState(AnimEmojiPanel panel, SmileyDownloadState state) {
        panel.postResult(state);
    }

    final void setCategory(int category) {
        currentCategory = category;
        // Loading is posted to the list's queue rather than run inline, so it runs on the UI
        // thread after the current event.
        list.post(new ResourceLoadRunnable(this, category));
    }

    final void loadAsync(int category) {
        AsyncTaskUtils.executeTask(new LoadStateTask(this), category);
    }

    final void showProgress(int category) {
        // Category 9 resets the second bar, 16 the first and 17 the third; any other category
        // leaves every bar unchanged.
        switch (category) {
        case 9:
            secondProgress.setVisibility(View.VISIBLE);
            secondProgress.setProgress(0);
            break;
        case 16:
            firstProgress.setVisibility(View.VISIBLE);
            firstProgress.setProgress(0);
            break;
        case 17:
            thirdProgress.setVisibility(View.VISIBLE);
            thirdProgress.setProgress(0);
            break;
        default:
            break;
        }
    }

    private void initViews() {
        titleText = (TextView) rootView.findViewById(IdRes.anim_emoji_title);
        errorText = (TextView) rootView.findViewById(IdRes.anim_emoji_status);
        list = (ListView) rootView.findViewById(IdRes.anim_emoji_list);
        firstTab = rootView.findViewById(IdRes.anim_emoji_first_tab);
        secondTab = rootView.findViewById(IdRes.anim_emoji_second_tab);
        thirdTab = rootView.findViewById(IdRes.anim_emoji_third_tab);
        fourthTab = rootView.findViewById(IdRes.anim_emoji_fourth_tab);
        firstIcon = (ImageView) rootView.findViewById(IdRes.anim_emoji_first_icon);
        thirdIcon = (ImageView) rootView.findViewById(IdRes.anim_emoji_third_icon);
        secondIcon = (ImageView) rootView.findViewById(IdRes.anim_emoji_second_icon);
        fourthIcon = (ImageView) rootView.findViewById(IdRes.anim_emoji_fourth_icon);
        
        firstTab.setOnClickListener(tabClickListener);
        secondTab.setOnClickListener(tabClickListener);
        thirdTab.setOnClickListener(tabClickListener);
        fourthTab.setOnClickListener(tabClickListener);
        
        firstProgress = (ProgressBar) rootView.findViewById(IdRes.anim_emoji_first_progress);
        secondProgress = (ProgressBar) rootView.findViewById(IdRes.anim_emoji_second_progress);
        thirdProgress = (ProgressBar) rootView.findViewById(IdRes.anim_emoji_third_progress);

        adapter = new AnimemojiAdapter(context);
        // Recent items are loaded before the adapter is attached, so the list first draws with
        // them.
        adapter.reloadRecent();

        list.setAdapter(adapter);
    }

    final void postRefresh() {
        errorText.post(new HideButtonRunnable(this));
    }

    final void bindRetry() {
        // From here on, a click on the status text goes to AnimEmojiDownloadClickListener.
        errorText.setOnClickListener(new AnimEmojiDownloadClickListener(this));
    }

    @Override
    public View getView() {
        return rootView;
    }

    public void selectTab(int category) {
        visible = true;
        View targetTab;
        // Category 9 clicks the third tab, 16 the second and 17 the fourth. visible is set before
        // the switch, so an unknown category returns with the flag true while the view and tabs
        // stay unchanged.
        switch (category) {
        case 9:
            targetTab = thirdTab;
            break;
        case 16:
            targetTab = secondTab;
            break;
        case 17:
            targetTab = fourthTab;
            break;
        default:
            return;
        }
        // Reusing the click listener makes a programmatic selection behave like a tap.
        tabClickListener.onClick(targetTab);
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public Context getContext() {
        return context;
    }

    public void setListenerRef(SmileyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public EditText getEditText() {
        return null;
    }

    @Override
    public boolean isPanelShowing() {
        return visible;
    }

    @Override
    public void hidePanel() {
        visible = true;
        // The stored value is a view id; findViewById turns it back into the tab view that is then
        // clicked.
        tabClickListener.onClick(rootView.findViewById(
                PreferenceUtils.getInt2(context, ANIMEMOJI_SELECTED_TAB_PREF_KEY, IdRes.anim_emoji_second_tab)));
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPanel() {
        // Recent items are saved each time the panel is hidden.
        if (adapter != null) {
            adapter.saveRecent();
        }
        visible = false;
        // Visibility changes only when the view is currently shown; the status text is hidden in
        // every case.
        if (rootView.isShown()) {
            rootView.setVisibility(View.GONE);
        }
        errorText.setVisibility(View.GONE);
    }

}
