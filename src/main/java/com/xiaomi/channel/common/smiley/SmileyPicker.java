/*
 * Hosts two smiley panels, a SmileyDownloadPanel and an AnimEmojiPanel, behind two text tabs, and
 * sizes itself to the soft keyboard's height so it can take the keyboard's place. onFinishInflate
 * finds the container and tabs, then setInputField creates both panels and adds them, so it must
 * run before show, hide, onClick or setAnimListener. onClick styles the chosen tab, switches
 * panels and stores the tab id in preferences, which show reads back to reopen the last tab.
 * Static helpers measure the screen, status bar and keyboard, caching the last nonzero keyboard
 * height in preferences.
 */
package com.xiaomi.channel.common.smiley;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.common.ColorIds;
import com.xiaomi.channel.common.DimensionIds;
import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.utils.KeyBoardUtils;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.common.utils.StatisticUtils;

/**
 * A view-group widget that shows the smileys
 */
public class SmileyPicker extends LinearLayout implements View.OnClickListener {
    /**
     * Shared by all instances and overwritten by each constructor; getKeyboardHeight falls back to
     * it, so before any picker is built the fallback is 0.
     */
    public static int defaultHeight;
    private static final long ANIMATION_DURATION = 500;
    private static final String SELECTED_TAB_PREF_KEY = "pref_key_selected_tab";
    private static final String KEYBOARD_HEIGHT_PREF_KEY = "pref_key_keboard_height";
    private View rootView;

    private TextView animTab;
    private TextView emojiTab;
    private SmileyDownloadPanel emojiPanel;
    private AnimEmojiPanel animPanel;
    private LinearLayout container;

    private LayoutInflater inflater;
    private EditText inputField;
    private int keyboardHeight;
    /**
     * Set by show when the picker becomes visible and cleared by hide; exposed through
     * isPickerVisible.
     */
    private boolean pickerVisible;
    private SmileyPanelListener listener;
    private Animation fadeIn;
    private Animation fadeOut;
    private int selectedTextColor;
    private int normalTextColor;
    /**
     * Set through setAnimEnabled; when false, show always opens the emoji tab.
     */
    private boolean animEnabled;

    public SmileyPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();
        defaultHeight = (int) res.getDimension(DimensionIds.default_keyboard_height);
        normalTextColor = res.getColor(ColorIds.tab_text_normal);
        selectedTextColor = res.getColor(ColorIds.tab_text_selected);
        fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(ANIMATION_DURATION);
        fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(ANIMATION_DURATION);
        inflater = LayoutInflater.from(context);
        rootView = inflater.inflate(LayoutIds.smiley_picker, null);
        this.addView(rootView);
    }

    /**
     * Example: a 1920-pixel screen with a 50-pixel status bar and a 770-pixel keyboard leaves 1920
     * - 50 - 770 = 1100 pixels.
     */
    public static int getPanelHeight(Activity activity) {
        // panel height = screen height - status bar height - keyboard height
        int panelHeight = getScreenHeight(activity) - getStatusBarHeight(activity) - getKeyboardHeight(activity);
        return panelHeight;
    }

    public static int getScreenHeight(Activity activity) {
        Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
        return display.getHeight();
    }

    public static int getKeyboardHeight(Activity activity) {
        int cache = PreferenceUtils.getInt2(activity, KEYBOARD_HEIGHT_PREF_KEY, 0);
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int screenHeight = getScreenHeight(activity);
        // The visible frame shrinks while the keyboard is up. Example: screen 1920, frame top 50,
        // frame height 1100 gives 770, which is cached; with the keyboard down the frame height is
        // 1870, the result is 0, and the cached 770 is returned instead, or defaultHeight if
        // nothing was cached.
        int keyboardHeight = screenHeight - statusBarHeight - frame.height();
        if (keyboardHeight != 0) {
            PreferenceUtils.putInt2(activity, KEYBOARD_HEIGHT_PREF_KEY, keyboardHeight);
        } else if (keyboardHeight == 0 && cache != 0) {
            keyboardHeight = cache;
        } else {
            keyboardHeight = defaultHeight;
        }
        return keyboardHeight;
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        return statusBarHeight;
    }

    public View getContentView() {
        return rootView;
    }

    public void show(Activity activity) {
        show(activity, -1);
    }

    public void show(Activity activity, int category) {
        if (animEnabled) {
            // A positive category opens the animated tab and then that category's sub-tab;
            // otherwise the tab id stored by onClick is restored, defaulting to the animated tab,
            // and an id that finds no view also falls back to it.
            if (category > 0) {
                onClick(animTab);
                animPanel.selectTab(category);
            } else {
                View v = findViewById(PreferenceUtils.getInt2(getContext(), SELECTED_TAB_PREF_KEY, IdRes.anim_emoji_tab));
                if (v != null) {
                    onClick(v);
                } else {
                    onClick(animTab);
                }
            }
        } else {
            onClick(emojiTab);
        }
        // Sizing and fading run only when the picker is not yet visible, so calling show again
        // just switches tabs.
        if (getVisibility() != View.VISIBLE) {
            pickerVisible = true;
            keyboardHeight = SmileyPicker.getKeyboardHeight(activity);
            KeyBoardUtils.hideKeyboard(getContext(), inputField);
            // The picker takes the measured keyboard height so it fills the space the keyboard
            // just left; getLayoutParams needs the picker attached to a parent.
            getLayoutParams().height = keyboardHeight;
            setVisibility(View.VISIBLE);
            startAnimation(fadeIn);
        }
    }

    public void setInputField(EditText inputField, boolean showPickerAfterInput) {
        this.inputField = inputField;
        emojiPanel = new SmileyDownloadPanel(getContext(), inputField);
        container.addView(emojiPanel.getView());
        animPanel = new AnimEmojiPanel(getContext());
        container.addView(animPanel.getView());
        if (showPickerAfterInput) {
            // When requested, taps on the input field go to PickerToggleListener.
            inputField.setOnClickListener(new PickerToggleListener(this));
        }
    }

    public void setListener(SmileyPanelListener listener) {
        this.listener = listener;
    }

    public void setAnimListener(SmileyClickListener listener) {
        animPanel.setListenerRef(listener);
    }

    public void setAnimEnabled(boolean animEnabled) {
        this.animEnabled = animEnabled;
        if (this.animEnabled) {
            this.rootView.findViewById(IdRes.anim_emoji_tab_bar).setVisibility(View.VISIBLE);
        } else {
            this.rootView.findViewById(IdRes.anim_emoji_tab_bar).setVisibility(View.GONE);
        }
    }

    public EditText getInputField() {
        return inputField;
    }

    public boolean isPickerVisible() {
        return pickerVisible;
    }

    public int getCurrentHeight() {
        return keyboardHeight;
    }

    public void hide() {
        if (isShown()) {
            pickerVisible = false;
            startAnimation(fadeOut);
            setVisibility(View.GONE);
            // On AnimEmojiPanel, showPanel is the call that saves recent items and hides it, so
            // the animated panel ends hidden here.
            emojiPanel.showPanel();
            animPanel.showPanel();
            
            if (listener != null) {
                listener.onHidden();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Both tabs get the normal look first, so one of the two known ids ends selected and any
        // other id leaves both unselected and only resets the layout params.
        int id = view.getId();
        animTab.setTextColor(normalTextColor);
        emojiTab.setTextColor(normalTextColor);
        emojiTab.setBackgroundResource(DrawableResources.tab_bg_normal);
        animTab.setBackgroundResource(DrawableResources.tab_bg_normal);
        if (id == IdRes.anim_emoji_tab) {
            StatisticUtils.recordStatistic(getContext(), 2380);
            // When animated emoji are unavailable a toast is shown and the click is redirected to
            // the emoji tab; the early return skips the layout code, which the recursive call
            // already ran.
            if (AnimemojiManager.getAvailability() == SmileyAvailability.UNAVAILABLE) {
                Toast.makeText(getContext(), ResourceIds.anim_emoji_unavailable, Toast.LENGTH_SHORT).show();
                onClick(emojiTab);
                return;
            }
            animTab.setBackgroundResource(DrawableResources.tab_bg_selected);
            animTab.setTextColor(selectedTextColor);
            emojiPanel.showPanel();
            // On AnimEmojiPanel, hidePanel is the call that makes the panel visible and reopens
            // its last tab.
            animPanel.hidePanel();
            // The chosen tab id is stored so show reopens it next time.
            PreferenceUtils.putInt2(getContext(), SELECTED_TAB_PREF_KEY, id);
        } else if (id == IdRes.emoji_tab) {
            StatisticUtils.recordStatistic(getContext(), 2379);
            emojiTab.setBackgroundResource(DrawableResources.tab_bg_selected);
            emojiTab.setTextColor(selectedTextColor);
            emojiPanel.hidePanel();
            animPanel.showPanel();
            PreferenceUtils.putInt2(getContext(), SELECTED_TAB_PREF_KEY, id);
        }
        // Change the height and set "match_parent" for the content view(rootView)
        ViewGroup.LayoutParams contentLayout = rootView.getLayoutParams();
        contentLayout.width = LayoutParams.MATCH_PARENT;
        contentLayout.height = LayoutParams.MATCH_PARENT;
        // Set "match_parent" for the views of both panels
        LinearLayout.LayoutParams pagerLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // One LayoutParams instance is shared by both panel views.
        emojiPanel.getView().setLayoutParams(pagerLayout);
        animPanel.getView().setLayoutParams(pagerLayout);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // These lookups run once the XML children are inflated; onClick and show rely on the tabs,
        // setInputField on container.
        container = (LinearLayout) findViewById(IdRes.smiley_container);
        emojiTab = (TextView) findViewById(IdRes.emoji_tab);
        animTab = (TextView) findViewById(IdRes.anim_emoji_tab);

        emojiTab.setOnClickListener(this);
        animTab.setOnClickListener(this);
    }
}
