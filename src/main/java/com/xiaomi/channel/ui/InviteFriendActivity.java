/*
 * Shows the entry points for inviting friends (search, phone contacts, subscription, Sina Weibo
 * and Renren), each wired to its own listener that is handed this activity. onCreate must look up
 * the views before the listeners are bound, because binding reads the fields that findViews fills.
 * Each time the activity resumes, the bound-account badges are refreshed at once from the owner's
 * stored external id settings, and then an InviteFriendTask is started in the background with this
 * activity.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.data.ExternalIdMap;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel_mface.R;

public class InviteFriendActivity extends Activity {
    public static final int DEFAULT_FLAG = 0;
    private View searchView;
    private View phoneView;
    private View subscribeView;
    private View sinaWeiboView;
    private View renrenView;
    private View sinaBindedView;
    private View renrenBindedView;
    private final View.OnClickListener searchClickListener = new InviteSearchFriendClickListener(this);

    private final View.OnClickListener phoneClickListener = new PhoneContactsClickListener(this);

    private final View.OnClickListener subscribeClickListener = new SubscriptionClickListener(this);

    private final View.OnClickListener weiboClickListener = new SinaWeiboInviteClickListener(this);

    private final View.OnClickListener renrenClickListener = new RenrenInviteClickListener(this);

    private void bindClickListeners() {
        searchView.setOnClickListener(searchClickListener);
        phoneView.setOnClickListener(phoneClickListener);
        subscribeView.setOnClickListener(subscribeClickListener);
        sinaWeiboView.setOnClickListener(weiboClickListener);
        renrenView.setOnClickListener(renrenClickListener);
    }

    private void findViews() {
        searchView = findViewById(R.id.search);
        phoneView = findViewById(R.id.phone);
        subscribeView = findViewById(R.id.subscribe);
        sinaWeiboView = findViewById(R.id.sina_weibo);
        renrenView = findViewById(R.id.renren);
        // Both badges share the id R.id.binded, so each is looked up inside its own row rather
        // than from the activity, which would find only one of them.
        sinaBindedView = sinaWeiboView.findViewById(R.id.binded);
        renrenBindedView = renrenView.findViewById(R.id.binded);
    }

    private void loadBindState() {
        updateBindedVisibility();
        // The badges are updated synchronously first so they reflect the stored settings while the
        // background task runs.
        AsyncTaskUtils.execute(new InviteFriendTask( this));
    }
    
    /**
     * The badge is shown (VISIBLE) when the account is not bound and hidden with INVISIBLE, which
     * keeps its layout space, when it is. The Weibo check uses the application's third-party type
     * as the settings key, while Renren uses the literal "RE". When the owner has no external id
     * map, both badges are shown.
     */
    final void updateBindedVisibility() {
        ExternalIdMap externalIdMap = WifiMessage$Buddy.getOwnerDetailFromContext(this).entry.getExternalIdSettings();
        String requestCode = AppGlobals.getApplication().getThirdPartyType();
        boolean weiboBinded = externalIdMap != null && externalIdMap.hasSettings(requestCode);
        boolean renrenBinded = externalIdMap != null && externalIdMap.hasSettings("RE");
        if (weiboBinded) {
            sinaBindedView.setVisibility(View.INVISIBLE);
        } else {
            sinaBindedView.setVisibility(View.VISIBLE);
        }
        if (renrenBinded) {
            renrenBindedView.setVisibility(View.INVISIBLE);
        } else {
            renrenBindedView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_friend);
        findViews();
        bindClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadBindState();
    }
}
