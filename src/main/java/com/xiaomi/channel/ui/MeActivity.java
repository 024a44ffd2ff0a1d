/*
 * Builds the personal profile screen. onCreate inflates the layout, sets up the background, click
 * targets, open-apps grid and stored score, and then registers with BackgroundSelectActivity,
 * OpenAppManager and a package-change receiver; onDestroy undoes each of those registrations.
 * onResume runs every time the screen returns: it reloads the profile, uses two stored timestamps
 * to decide whether the new-rule marker shows, starts a score refresh, and queues one-time guide
 * bubbles. The background image and its path are reloaded whenever the background listener fires.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.account.XiaoMiJID;
import com.xiaomi.channel.common.controls.BackgroundSelectActivity;
import com.xiaomi.channel.common.controls.BackgroundSelectActivity.OnBackgroundChangeListener;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.PhotoNameUtil;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel.common.utils.RelationshipCallbacks;
import com.xiaomi.channel.openApp.MiWorldOpenAppAdapter;
import com.xiaomi.channel.openApp.OpenAppListener;
import com.xiaomi.channel.openApp.OpenAppManager;
import com.xiaomi.channel.openApp.RecentAppAdapter;
import com.xiaomi.channel.util.MLPreferenceUtils;
import com.xiaomi.channel.util.UserGuideDialogUtils;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;

/**
 * Listens for both background changes and open-app list changes; the open-app callback
 * onListUpdated is empty here, so list refreshes reach the grid only through openAppsAdapter.
 */
public class MeActivity extends Activity implements BackgroundSelectActivity.OnBackgroundChangeListener, OpenAppListener {
    Context context;
    private ImageView backgroundImage;
    private ImageView newRuleButton;
    private BroadcastReceiver packageReceiver;
    private Animation miliAddAnimation;
    int scoreIndex;
    int scoreDelta;
    MiWorldOpenAppAdapter openAppsAdapter;
    RecentAppAdapter openAppListener;
    TextView miliAddedText;
    TextView miliScoreText;
    private GridTableLayout openAppsGrid;
    private GridTableLayout recommendAppsGrid;
    PullDownLinearLayout pullDownLayout;
    /**
     * Loaded in onResume from preferences, with -1 when a key is absent. The new-rule marker shows
     * only when lastRuleTimestamp is strictly below tempRuleTimestamp.
     */
    long tempRuleTimestamp;
    long lastRuleTimestamp;
    /**
     * Holds the saved custom background path; when that is empty, it holds the path resolved from
     * the stored background index. onBackgroundChanged re-reads it.
     */
    String backgroundPath;
    int scoreOffset;

    private static final String DATA_SCHEME_PACKAGE = "package";

    /**
     * Created once per activity and passed to the title bar again on every onResume.
     */
    private final View.OnClickListener titleClickListener = new MeTitleBarClickListener(this);
    private final View.OnClickListener settingsClickListener = new MePreferencesClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // Must run before the init steps below, because every one of them looks views up by id.
        setContentView(R.layout.me_activity);
        initBackgroundView();
        bindClickListeners();
        initOpenApps();
        hideRecommendApps();
        initMiliScore();
        // Registrations come after the views and openAppsGrid exist, so callbacks such as
        // onBackgroundChanged find their views already assigned.
        registerBackgroundListener();
        registerAppListener();
        registerPackageReceiver();
    }

    private void registerAppListener() {
        OpenAppManager.addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so this relies on onCreate having reached registerPackageReceiver.
        unregisterReceiver(packageReceiver);
        BackgroundSelectActivity.removeListener(this);
        OpenAppManager.removeListener(this);
        OpenAppManager.removeListener(openAppsAdapter);
        OpenAppManager.removeListener(openAppListener);
        openAppsGrid.unregisterAdapter();
    }

    @Override
    protected void onPause() {
        // Closes any guide dialog opened by onResume, so it does not stay up while the screen is
        // paused.
        UserGuideDialogUtils.dismissGuideDialog();
        super.onPause();
    }

    protected static RelationshipCallbacks getRelationshipCallbacks() {
        return RelationshipCallbacks.getInstance();
    }

    private void registerBackgroundListener() {
        BackgroundSelectActivity.addListener(this);
    }

    private void initBackgroundView() {
        backgroundImage = (ImageView) findViewById(R.id.stretch_image);
        backgroundPath = PreferenceUtils.getString3(this, "pref_current_ww_background_path",
                "");
        // With no custom path saved, falls back to the stored index. An index outside whUrls, such
        // as -1 or whUrls.size(), is reset to 0 before resolveBackgroundPath sees it.
        if (TextUtils.isEmpty(backgroundPath)) {
            int id = PreferenceUtils.getInt2(this, "curr_me_back_id", 0);
            if (id < 0 || id >= BackgroundSelectActivity.whUrls.size()) {
                id = 0;
            }
            backgroundPath = BackgroundSelectActivity.resolveBackgroundPath(id, 1, this);
        }
        // The image comes from BackgroundSelectActivity.getWallpaper, not from backgroundPath; the
        // path is only kept as a field.
        updateBackgroundImage();
        backgroundImage.setOnClickListener(new MeBackgroundSelectClickListener(this));
        pullDownLayout = (PullDownLinearLayout) findViewById(R.id.pull_down_layout);
        // The profile is filled here and filled again on every onResume, so edits made elsewhere
        // show when the user returns.
        loadProfile();

        NameCardViewListener detailListener = new NameCardViewListener(this);
        findViewById(R.id.basic_avatar).setOnClickListener(detailListener);
        findViewById(R.id.name).setOnClickListener(detailListener);
        findViewById(R.id.intro_all).setOnClickListener(new SignatureEditClickListener(this));
    }

    private void loadProfile() {
        XiaoMiJID jid = XiaoMiJID.getInstance(context);
        // myEntry is dereferenced below without a null check, so the user's own account must be
        // present in BuddyCache.
        BuddyEntry myEntry = BuddyCache.getByAccount(jid.getBareJid(), context);
        SmartImageView avatar = (SmartImageView) findViewById(R.id.basic_avatar);

        String name = jid.getNickname();
        TextView nicknameTextView = (TextView) findViewById(R.id.name);
        SmileyParser.setSmileyText(nicknameTextView, name);

        String userId = jid.getUserId();
        TextView userIdTextView = (TextView) findViewById(R.id.miid);
        userIdTextView.setText(userId);

        // With a photo URL, the thumbnail loads round, and the boy default shows until it arrives.
        // Without one, CommonUtils.isFemale picks the boy or girl default image.
        if (!TextUtils.isEmpty(myEntry.photoUrl)) {
            avatar.setImageUrl(PhotoNameUtil.getThumbnailName(myEntry.photoUrl),
                    Integer.valueOf(R.drawable.all_images_default_avatal_round_boy), new com.loopj.android.image.CircleProcessor());
        } else {
            if (!CommonUtils.isFemale(myEntry)) {
                avatar.setImageResource(R.drawable.all_images_default_avatal_round_boy);
            } else {
                avatar.setImageResource(R.drawable.all_images_default_avatal_round_girl);
            }
        }

        TextView introTextView = (TextView) findViewById(R.id.intro);
        SmileyParser.setSmileyText(introTextView, myEntry.signature);
    }

    private void initOpenApps() {
        // The cast holds because context was set to this activity in onCreate.
        openAppsAdapter = new MiWorldOpenAppAdapter((Activity) context, 0);
        openAppsGrid = (GridTableLayout) findViewById(R.id.open_apps_view_list);
        openAppsGrid.setAdapter(openAppsAdapter);
    }

    private void hideRecommendApps() {
        recommendAppsGrid = (GridTableLayout) findViewById(R.id.recommend_apps);
        recommendAppsGrid.setVisibility(View.GONE);
    }

    private void initMiliScore() {
        newRuleButton = (ImageView) findViewById(R.id.new_rule_btn);
        miliScoreText = (TextView) findViewById(R.id.mili);
        int score = MLPreferenceUtils.getSettingInt(context,
                "Current_Miliao_Scores", 0);
        // Shows the cached score, or 0 when none is stored; refreshScoreRules in onResume starts
        // the task that refreshes scores.
        miliScoreText.setText(score + "");
    }

    private void bindClickListeners() {
        findViewById(R.id.my_profile).setOnClickListener(new NameCardOpenListener(this));
        findViewById(R.id.my_wall).setOnClickListener(new PersonalWallClickListener(this));
        findViewById(R.id.my_mili).setOnClickListener(new MyMiliClickListener(this));
        findViewById(R.id.yijianfankui).setOnClickListener(new FeedBackClickListener(this));
    }

    @SuppressWarnings("deprecation")
    private void updateBackgroundImage() {
        Bitmap bitmap = BackgroundSelectActivity.getWallpaper(this);
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        backgroundImage.setImageDrawable(drawable);
        // Scales the view height so the image keeps its aspect ratio at full screen width. For
        // example, a 720x480 bitmap on a 1080-px-wide screen gives 480*1080/720 = 720 px. The w >
        // 0 check avoids dividing by zero for an empty bitmap; otherwise the layout height is left
        // as it was.
        int w = drawable.getMinimumWidth();
        int h = drawable.getMinimumHeight();
        if (w > 0) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = h * screenWidth / w;
            ViewGroup.LayoutParams llP = backgroundImage.getLayoutParams();
            llP.height = screenHeight;
            backgroundImage.setLayoutParams(llP);
        }
    }

    @Override
    public void onBackgroundChanged() {
        updateBackgroundImage();
        // Read after the image update; unlike initBackgroundView, an empty path is kept as-is
        // here.
        backgroundPath = PreferenceUtils.getString3(this, "pref_current_ww_background_path",
                "");
    }

    @Override
    public void onBackPressed() {
        // When the activity is embedded in a parent activity, the back press goes to the parent so
        // the container handles it.
        if (getParent() != null) {
            getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        TitleBar bar = TitleBar.getTitleBar(this);
        bar.setTitle(getString(R.string.miworld_system), titleClickListener);
        bar.setRightButton(getResources().getDrawable(R.drawable.setting_white), settingsClickListener);
        bar.setLeftIcons(R.drawable.sixin_light_btn, R.drawable.all_icon_letter_03);

        loadProfile();
        findViewById(R.id.my_mili).setVisibility(View.VISIBLE);
        findViewById(R.id.miid_title).setVisibility(View.VISIBLE);
        findViewById(R.id.mili_title).setVisibility(View.VISIBLE);
        miliScoreText.setVisibility(View.VISIBLE);
        // Both timestamps default to -1, so with neither key stored they are equal and the marker
        // stays hidden.
        tempRuleTimestamp = MLPreferenceUtils.getLong2(context, "temp_midian_rule_ts",
                -1L);
        lastRuleTimestamp = MLPreferenceUtils.getLong2(
                context, "last_midian_rule_ts", -1L);
        if (lastRuleTimestamp < tempRuleTimestamp) {
            newRuleButton.setVisibility(View.VISIBLE);
        } else {
            newRuleButton.setVisibility(View.GONE);
        }

        // Starts a fresh score task on every resume, not only once in onCreate.
        refreshScoreRules();

        ArrayList<UserGuideDialogUtils.GuideItem> guideList = new ArrayList<UserGuideDialogUtils.GuideItem>();
        // Each guide key is written as soon as its bubble is queued, so each bubble appears on
        // only one resume. The midian bubble also needs isMidianEnabled, so it may first appear on
        // a later visit than the other one; any queued bubbles share one dialog.
        if (!PreferenceUtils.containsKey(this, "me_first_enter")) {
            UserGuideDialogUtils.GuideItem guideMe = new UserGuideDialogUtils.GuideItem(R.string.user_guide_me, R.drawable.newhand_pop_left_top, UserGuideDialogUtils.GuideItemPosition.GUIDE_ITEM_POS_LEFT_TOP,
                    getResources().getDimensionPixelSize(R.dimen.user_guide_me_right), getResources().getDimensionPixelSize(R.dimen.user_guide_me_top));
            guideList.add(guideMe);
            PreferenceUtils.putBoolean2(this, "me_first_enter", true);
        }
        if (CommonUtils.isMidianEnabled(this) && !PreferenceUtils.containsKey(this, "first_midian")) {
            UserGuideDialogUtils.GuideItem guideMidian = new UserGuideDialogUtils.GuideItem(R.string.user_guide_get_midian, R.drawable.newhand_pop_right_top, UserGuideDialogUtils.GuideItemPosition.GUIDE_ITEM_POS_RIGHT_TOP,
                    getResources().getDimensionPixelSize(R.dimen.user_guide_midian_right), getResources().getDimensionPixelSize(R.dimen.user_guide_midian_top));
            guideList.add(guideMidian);
            PreferenceUtils.putBoolean2(this, "first_midian", true);
        }
        if (!guideList.isEmpty()) {
            UserGuideDialogUtils.showGuideDialog(guideList, this);
        }
        // The adapter is refreshed only when OpenAppManager reports its icons downloaded.
        if (OpenAppManager.iconsDownloaded) {
            openAppsAdapter.onListUpdated();
        }
        findViewById(R.id.recommend_layout).setVisibility(View.GONE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void playAddAnimation(int miliScoreOffset, int miliScore) {
        // The listener receives the new score and the offset, and handles them when the animation
        // ends.
        miliAddAnimation = AnimationUtils.loadAnimation(context, R.anim.mili_added);
        miliAddedText.setAnimation(miliAddAnimation);
        miliAddAnimation.setAnimationListener(new ScoreAnimationListener(this, miliScore, miliScoreOffset));
    }

    private void registerPackageReceiver() {
        packageReceiver = new TopicPackageReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // The package scheme is required: package added and removed broadcasts carry a package:
        // data URI, and a filter with these actions but no data scheme does not match them.
        filter.addDataScheme(DATA_SCHEME_PACKAGE);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        registerReceiver(packageReceiver, filter);
    }

    public void refreshScoreRules() {
        // A new task object is built for each refresh.
        MiliScoreTask scoreTask = new MiliScoreTask(this);
        scoreTask.execute();
    }

    @Override
    public void onListUpdated() {
    }
}
