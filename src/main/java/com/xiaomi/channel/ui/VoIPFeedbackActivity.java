/*
 * Collects feedback after a VoIP call: a star rating, text capped at MAX_TEXT_LENGTH characters,
 * and optional sharing to Sina Weibo. The call statistics object arrives as a parcelable intent
 * extra. The user's own BuddyEntry is looked up from BuddyCache. A BuddyCache listener is
 * registered in onCreate and removed in onDestroy. Package-visible fields are shared with the
 * listener and task classes that receive this activity. Sharing runs through VoipFeedbackLoadTask,
 * and showShareResult turns the returned status into a toast.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.ExternalIdMap;
import com.xiaomi.channel.util.SinaWeibo;
import com.xiaomi.channel.util.VoipStatisticsUtils;
import com.xiaomi.channel_mface.R;

public class VoIPFeedbackActivity extends Activity {
	
    /**
     * Intent key for the VoipStatisticsUtils parcelable read in onCreate. getParcelableExtra gives
     * null if the caller left it out.
     */
    public static final String EXTRA_STATISTIC_OBJECT_KEY = "voip_statistic_object_key";
    
    public static final String PREF_SHOW_FEEDBACK_KEY = "pref_is_show_voip_feedback";

    /**
     * Character cap for the feedback text, enforced by the LengthFilter set in updateLimitCount.
     */
    static final int MAX_TEXT_LENGTH = 119;
    private static final String DOWNLOAD_URL = "http://www.chatapp.example/download";

    private BuddyCache.BuddyDataChangeListener buddyListener;
    BuddyEntry buddyEntry;
    boolean shareToSina = true;
    ImageView sinaToggleView;
    RatingBar ratingBar;
    Context context;
    SinaWeibo sinaWeibo;
    EditText inputView;
    TextView limitCountView;
    /**
     * Holds the last value passed to updateLimitCount, not a live count of the text.
     */
    private int remainingCount = MAX_TEXT_LENGTH;
    private CheckBox displayToggle;
    VoipStatisticsUtils statisticsUtils;

    /**
     * A positive count shows the counter and caps input at MAX_TEXT_LENGTH. Zero or a negative
     * count hides the counter and removes the filters, so no length cap is applied.
     */
    void updateLimitCount(int count) {
        remainingCount = count;
        if (remainingCount > 0) {
            limitCountView.setVisibility(View.VISIBLE);
            // A new filter is installed on every positive update. The cap stays at MAX_TEXT_LENGTH
            // whatever count is passed, so typing stops at 119 characters.
            inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_TEXT_LENGTH) });
            limitCountView.setText(String.valueOf(remainingCount));
            inputView.setPadding(inputView.getPaddingLeft(), inputView.getPaddingRight(), 
            		inputView.getCompoundPaddingTop(), 
                    getResources().getDimensionPixelSize(R.dimen.wall_input_padding));
            // Tapping the visible counter is handled by WallClearClickListener.
            limitCountView.setOnClickListener(new WallClearClickListener(this));
        } else {
            limitCountView.setVisibility(View.GONE);
            inputView.setFilters(new InputFilter[0]);
        }
    }
    
    /**
     * Status 0 or 1 shows the success message, 2 shows "not bound" and 4 shows "service
     * unavailable". Any other status, such as 3, shows no toast.
     */
    final void showShareResult(int snsType, int status) {
    	String statusText = null;
		if (status == 0 || 1 == status) {
        	statusText = getString(R.string.voip_feedback_share_weibo_succeed);
    	} else if (2 == status) {
    		statusText = getString(R.string.sns_weibo_not_binded);
    	} else if (4 == status) {
    		statusText = getString(R.string.sns_weibo_service_unavailable);
    	}
    	if (statusText != null) {
    		Toast.makeText(context, statusText, Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * Runs asynchronously; the result is reported back later, not returned here.
     */
    void shareToWeibo(String text) {
        new VoipFeedbackLoadTask(this, text).execute();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voip_feedback);
        sinaWeibo = new SinaWeibo(this);
        context = this;
        
        Intent intent = getIntent();
        VoipStatisticsUtils statisticsUtils = intent.getParcelableExtra(EXTRA_STATISTIC_OBJECT_KEY);
        this.statisticsUtils = statisticsUtils;
        
        // Looks up the signed-in user's own entry by their bare JID.
        buddyEntry = BuddyCache.getByAccount(XiaoMiAccount.getInstance(this).getBareJid(), this);
        ratingBar = (RatingBar) findViewById(R.id.voip_ratingbar);
        ratingBar.setOnRatingBarChangeListener(new VoIPRatingChangeListener(this));

        buddyListener = new BuddyChangeListener(this);
        // Adds this activity's listener to the cache. onDestroy removes it so the cache does not
        // keep notifying a destroyed activity.
        BuddyCache.addListener(buddyListener);

        limitCountView = (TextView) findViewById(R.id.limit_count_btn);
        inputView = (EditText) findViewById(R.id.edit_view_input);
        inputView.addTextChangedListener(new FeedbackTextWatcher(this));

        // With an empty input, 119 - 0 = 119, so the counter starts at 119 and the filter is
        // installed.
        remainingCount = MAX_TEXT_LENGTH - inputView.getText().length();
        updateLimitCount(remainingCount);

        ((Button)findViewById(R.id.confirm_btn)).setOnClickListener(new FeedbackSubmitClickListener(this));

        findViewById(R.id.cancel_btn).setOnClickListener(new FeedbackCloseClickListener(this));

        // Overrides the field's initial true, so sharing is on by default only when a Weibo
        // binding exists.
        shareToSina = hasSinaWeiboBinding();
        sinaToggleView = (ImageView) findViewById(R.id.share_sina_toggle);
        sinaToggleView.setImageResource(shareToSina ? R.drawable.images_on : R.drawable.images_off);
        sinaToggleView.setOnClickListener(new VoipFeedbackToggleListener(this));
        
        displayToggle = (CheckBox) findViewById(R.id.set_display_toggle);
        displayToggle.setOnCheckedChangeListener(new VoipFeedbackCheckListener(this));
    }
    
    /**
     * Re-reads and stores buddyEntry, then calls getExternalIdSettings on it, so the cache must
     * hold an entry for the current account. Returns true only when the settings map exists and
     * has the "SINA_WEIBO" key.
     */
    final boolean hasSinaWeiboBinding() {
        buddyEntry = BuddyCache.getByAccount(XiaoMiAccount.getInstance(this).getBareJid(), this);
        ExternalIdMap externalIdSettings = buddyEntry.getExternalIdSettings();
        return externalIdSettings != null && externalIdSettings.containsKey("SINA_WEIBO");
    }

    @Override
    protected void onDestroy() {
        // The listener may be null if onCreate did not get as far as registering it.
        if (buddyListener != null) {
            BuddyCache.removeListener(buddyListener);
        }
        super.onDestroy();
    }
}
