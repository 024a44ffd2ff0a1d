/*
 * Lists people found for one keyword within a relation type (school, company and two more) by
 * running FriendSearchTask. onCreate reads the type and keyword, initViews sets the type key and
 * header texts, and the first page is requested from index 0. Results build up in resultItems, and
 * hitCount chooses between the hit-count header and the no-results tip. Tapping a result opens its
 * name card. A RESULT_OK reply to request code 0 starts InviteShortUrlTask with the chosen
 * recipients.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.namecard.NameCardActivity;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.JIDUtils;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;

public class RelationalFriendActivity extends ListActivity {
    /**
     * Int friend type, one of the TYPE_ constants; 0 (TYPE_SCHOOL) when absent.
     */
    public static final String EXTRA_FRIEND_TYPE = "extra_friend_type";
    public static final String EXTRA_QUERY_KEYWORD = "extra_query_keyword";
    
    public static final int TYPE_SCHOOL = 0;
    public static final int TYPE_COR = 1;
    public static final int TYPE_SINA = 2;
    public static final int TYPE_RR = 3;
    
    String accountName;
    String typeKey;
    private int friendType;
    String queryKeyword;
    
    /**
     * Search hit count; above 1 switches the screen into result-list mode.
     */
    int hitCount;
    
    private String titleText;
    private String numberHeaderText;
    private String noneHeaderText;
    
    private TextView searchHitsView;
    
    private TextView noTipsView;
    
    int highlightColor;
    
    boolean searchRunning;
    
    boolean searchFinished;
    
    ArrayList<RelationalUserInfo> resultItems;
    
    RelationalSearchFriendAdapter searchHandler;
    
    private static final int RESPONSE_NUMBER_PRE_PAGE = 20;

    private static final String HTML_CONTENT_FORMAT = "%s(%s)";
    
    private FindFriendItem[] itemArray;
    
    FindFriendListAdapter resultAdapter;
    
    String errorCode;
    
    /**
     * Returned by isLoading for the helpers that page results.
     */
    boolean loading = false;
    
    boolean pending = true;
    
    /**
     * Cleared in onPause, together with SmartImageView's tasks.
     */
    final com.loopj.android.image.PendingImageLoader imageLoader = new com.loopj.android.image.PendingImageLoader();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.relational_friend_activity);
        
        accountName = XiaoMiAccount.getInstance(this).getAccountName();
        
        friendType = this.getIntent().getIntExtra(EXTRA_FRIEND_TYPE, 0);
        queryKeyword = getIntent().getStringExtra(EXTRA_QUERY_KEYWORD);
        
        initViews();
        
        this.search(queryKeyword, 0);
        
        this.getListView().setOnScrollListener(new RelationalFriendScrollListener(this));
    }
    
    /**
     * Only TYPE_SCHOOL ("sc") and TYPE_COR ("c") set typeKey; the other types leave it null. An
     * unknown type leaves the titles null as well.
     */
    private void initViews() {
        switch (friendType) {
            case TYPE_SCHOOL:
                typeKey = "sc";
                titleText = getString(R.string.relational_friend_school);
                numberHeaderText = getString(R.string.relational_friend_number_header_school);
                noneHeaderText = getString(R.string.relational_friend_none_header);
                break;
            case TYPE_COR:
                typeKey = "c";
                titleText = getString(R.string.relational_friend_cor);
                numberHeaderText = getString(R.string.relational_friend_number_header_cor);
                noneHeaderText = getString(R.string.relational_friend_none_header);
                break;
            case TYPE_SINA:
                titleText = getString(R.string.relational_friend_sina);
                numberHeaderText = getString(R.string.relational_friend_number_header_sina);
                noneHeaderText = getString(R.string.relational_friend_none_header_sina);
                break;
            case TYPE_RR:
                titleText = getString(R.string.relational_friend_rr);
                numberHeaderText = getString(R.string.relational_friend_number_header_rr);
                noneHeaderText = getString(R.string.relational_friend_none_header_rr);
                break;
        }
        
        resultItems = new ArrayList<RelationalUserInfo>();
        
        searchHandler = new RelationalSearchFriendAdapter(this);
        
        highlightColor = getResources().getColor(R.color.search_friend_highlight);
        
        ((TextView) findViewById(R.id.rfa_header_bar_name)).setText(getString(
                R.string.relational_friend_title, titleText, queryKeyword));
        
        searchHitsView = (TextView) findViewById(R.id.search_hits);
        
        noTipsView = (TextView) findViewById(R.id.none_tips);
        
        // The list starts empty, so itemArray has length 0 and resultAdapter is built over no
        // items.
        java.util.List<FindFriendItem> items = new java.util.ArrayList<FindFriendItem>();
        
        itemArray = new FindFriendItem[items.size()];
        items.toArray(itemArray);
        
        resultAdapter = new FindFriendListAdapter(this, this, R.layout.find_friend_list_item,
                R.id.title, itemArray);
    }
    
    final void search(String text, int startIndex) {
        // Each call starts a new task for the page beginning at startIndex; onCreate starts with
        // 0.
        new FriendSearchTask(this, startIndex).execute(new Void[0]);
    }
    
    /**
     * When hitCount is above 1, shows the count header with the count highlighted, for example
     * header "%s found" with hitCount 12 becomes "12 found" with "12" highlighted. Otherwise shows
     * the none-tip with the keyword inserted and highlighted.
     */
    final void updateHitsText() {
        if (hitCount > 1) {
            searchHitsView.setVisibility(View.VISIBLE);
            noTipsView.setVisibility(View.GONE);
            numberHeaderText = String.format(numberHeaderText, String.valueOf(hitCount));
            CommonUtils.setHighlightText(searchHitsView, numberHeaderText,
                    String.valueOf(hitCount), highlightColor);
        } else {
            searchHitsView.setVisibility(View.GONE);
            noTipsView.setVisibility(View.VISIBLE);
            noneHeaderText = String.format(noneHeaderText, queryKeyword);
            CommonUtils.setHighlightText(noTipsView, noneHeaderText,
                    queryKeyword, highlightColor);
        }
    }
    
    /**
     * A null or empty errorCode means a network failure; "p/401", in any case, means the keyword
     * was too short; any other code is an internal error.
     */
    final int getErrorMessageRes() {
        if (TextUtils.isEmpty(errorCode)) {
            return R.string.search_fri_failed_network;
        } else if ("p/401".equalsIgnoreCase(errorCode)) {
            return R.string.search_fri_failed_short_keyword;
        } else {
            return R.string.search_fri_failed_internal_error;
        }
    }
    
    public boolean isLoading() {
        return this.loading;
    }

    public com.loopj.android.image.PendingImageLoader getImageLoader() {
        return this.imageLoader;
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // In result mode, positions past the end of resultItems, such as a footer row, are
        // ignored.
        if (hitCount > 1) {
            if (position < resultItems.size()) {
                RelationalUserInfo userInfo = resultItems.get(position);
                Intent intent = new Intent(this, NameCardActivity.class);
                // The name card gets the user as a Xiaomi JID, the display name, and the refer tag
                // "b".
                intent.putExtra("account",
                        JIDUtils.toXiaomiJid(userInfo.username));
                intent.putExtra("nick", userInfo.name);
                intent.putExtra("refer", "b");
                startActivity(intent);
            }
        } else {
            itemArray[position].clickListener.onClick(v);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK is handled, and the chosen recipients arrive as the
        // "recipients_result" string.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            String value = data.getStringExtra("recipients_result");
            String accountName = XiaoMiAccount.getInstance(this).getAccountName();
            XiaoMiAccount.getInstance(this).getSecurityKey();
            new InviteShortUrlTask(this, accountName, value).execute(new Void[0]);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        SmartImageView.cancelAllTasks();
        imageLoader.clear();
    }
}
