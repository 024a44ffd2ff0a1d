/*
 * Lets the user search for a university or a department by typing. EXTRA_TYPE picks the title, the
 * hint and the list URL. Typed text goes to GuideFindBlurTextWatcher, and searches are queued
 * through GuideFindBlurSearchHandler via scheduleSearch. The header, scroll and click listeners
 * all receive this activity and share its fields, such as items, page, loading and keyWord.
 * finishWithResult returns keyWord to the caller. For a department it first needs begin and end
 * years, so it launches CompleteDetailsInfoActivity and is called again from onActivityResult once
 * they arrive.
 */
package com.xiaomi.channel.common.controls;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.network.NetworkEndpoints;

import java.util.ArrayList;

public class GuideFindBlurActivity extends Activity implements IActivityExitable {

    private TitleBarCommon titleBar;

    private TextView headerLink;

    private View headerView = null;

    View emptyView = null;

    private TextWatcher searchWatcher = null;

    ListView listView;

    EditText searchInput;

    ProgressBar progressBar;

    Handler handler = null;

    public final static int MSG_SEARCH = 1;

    private final int delayMs = 1000;

    private PageLoader loader = null;

    int page = 0;

    int totalCount = 0;

    boolean loading = false;

    GuideFindBlurSearchCallback searchCallback;

    GuideFindBlurAdapter resultAdapter;

    private int title = -1;

    public static final int TYPE_UNIVERSITY = 1;

    public static final int TYPE_DEPARTMENT = 2;

    public static final String EXTRA_TYPE = "type";

    public static final String EXTRA_TITLE = "extra_title";

    public static final String EXTRA_DEFAULT = "extra_default";

    String initials = "j,h,c";

    /**
     * 0 when the extra is missing; neither branch in onCreate then matches, and listUrl and
     * hintRes keep their defaults.
     */
    int mode = 0;

    ArrayList<String> items = new ArrayList<String>();

    boolean hasMore = false;

    String lastQuery;

    String keyWord;

    int hintRes;

    private String listUrl;

    /**
     * Both pairs stay null until CompleteDetailsInfoActivity returns RESULT_OK. While either is
     * null, finishWithResult for a department opens that activity instead of finishing.
     */
    private Pair<String, Integer> beginYearResult = null;

    private Pair<String, Integer> endYearResult = null;

    private static final String BEGIN_YEAR_KEY = "begin_year";

    private static final String END_YEAR_KEY = "end_year";

    /**
     * Taken once from CommonApplication.nextId() when the class initializes.
     */
    public static final int appFlags = CommonApplication.nextId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.guide_find_blur);
        Intent intent = getIntent();
        if (intent != null) {
            mode = intent.getIntExtra(EXTRA_TYPE, 0);
            title = intent.getIntExtra(EXTRA_TITLE, -1);
        }
        listView = (ListView) findViewById(android.R.id.list);
        searchWatcher = new GuideFindBlurTextWatcher(this);
        // Inflated with no parent and added as a list header, so the search box and empty view
        // scroll with the results.
        headerView = getLayoutInflater().inflate(LayoutIds.guide_find_blur_header, null);
        emptyView = headerView.findViewById(IdRes.blur_empty_view);

        searchInput = (EditText) headerView.findViewById(IdRes.search_input);
        searchInput.addTextChangedListener(searchWatcher);
        searchInput.requestFocus();
        progressBar = (ProgressBar) findViewById(IdRes.progress_bar);
        titleBar = (TitleBarCommon) findViewById(IdRes.title_bar);
        headerLink = (TextView) headerView.findViewById(IdRes.header_link);
        if (mode == TYPE_UNIVERSITY) {
            // -1 means no EXTRA_TITLE was given, so the mode's default title is used.
            if (title == -1) {
                titleBar.setNameTextResource(ResourceIds.find_university_title);
            } else {
                titleBar.setNameTextResource(title);
            }
            searchInput.setHint(ResourceIds.university_search_hint);
            listUrl = NetworkEndpoints.UNIVERSITY_LIST_URL;
            hintRes = ResourceIds.university_search_hint;
        } else if (mode == TYPE_DEPARTMENT) {
            if (title == -1) {
                titleBar.setNameTextResource(ResourceIds.find_department_title);
            } else {
                titleBar.setNameTextResource(title);
            }
            searchInput.setHint(ResourceIds.department_search_hint);
            listUrl = NetworkEndpoints.DEPARTMENT_LIST_URL;
            hintRes = ResourceIds.department_search_hint;
        }
        loader = new PageLoader();
        searchCallback = new GuideFindBlurSearchCallback(this);
        resultAdapter = new GuideFindBlurAdapter(this);
        headerLink.setOnClickListener(new NameSubmitListener(this));
        listView.setOnScrollListener(new LoadMoreScrollListener(this));
        listView.setOnItemClickListener(new GuideFindBlurItemClickListener(this));
        // Added before setAdapter, because older ListView versions accept header views only before
        // an adapter is set.
        listView.addHeaderView(headerView);
        listView.setAdapter(resultAdapter);
        handler = new GuideFindBlurSearchHandler(this);
        String extra = intent.getStringExtra(EXTRA_DEFAULT);
        if (!TextUtils.isEmpty(extra)) {
            // The watcher is already attached at this point, so the preset text reaches it just
            // like typed text.
            searchInput.setText(extra, TextView.BufferType.EDITABLE);
        }
    }

    /**
     * Drops any queued MSG_SEARCH before sending a new one, so several calls in a row leave at
     * most one pending search. The message is sent at once, with no delay.
     */
    final void scheduleSearch() {
        handler.removeMessages(MSG_SEARCH);
        handler.sendEmptyMessage(MSG_SEARCH);
    }

    /**
     * Maps mode to the result type: TYPE_UNIVERSITY gives 2, TYPE_DEPARTMENT with both years gives
     * 3, and any other mode gives 0. Request code 1 here is the one onActivityResult checks.
     */
    final void finishWithResult() {
        Intent result = new Intent();
        int type = 0;
        if (mode == 1) {
            type = 2;
        } else if (mode == TYPE_DEPARTMENT) {
            if (this.beginYearResult == null || this.endYearResult == null) {
                Intent intent = new Intent(this, CompleteDetailsInfoActivity.class);
                intent.putExtra("department_name", keyWord);
                startActivityForResult(intent, 1);
                return;
            }
            result.putExtra("response_begin_year", ((Integer)this.beginYearResult.second).intValue());
            result.putExtra("response_end_year", ((Integer)this.endYearResult.second).intValue());
            type = 3;
        }
        result.putExtra(EXTRA_TYPE, type);
        result.putExtra("keyWords", keyWord);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Accepts 3 to 40 characters; "ab" and a 41-character keyword both fail.
     */
    protected static boolean isValidShortKeyword(String keyword) {
        return !TextUtils.isEmpty(keyword) && keyword.length() >= 3 && keyword.length() <= 40;
    }

    /**
     * Same lower bound as isValidShortKeyword but allows up to 100 characters, so a 41-character
     * keyword passes here.
     */
    protected static boolean isValidLongKeyword(String keyword) {
        return !TextUtils.isEmpty(keyword) && keyword.length() >= 3 && keyword.length() <= 100;
    }

    /**
     * Results leave through finishWithResult, so this callback does nothing here.
     */
    @Override
    public void exitActivity(String result, String year, String resultDepartment) {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a cancel, leaves both pairs null and keeps this activity open.
        // Missing year extras are read as 0.
        if (resultCode == RESULT_OK && requestCode == 1) {
            int beginYear = data.getIntExtra("response_begin_year", 0);
            int endYear = data.getIntExtra("response_end_year", 0);
            this.beginYearResult = new Pair<String, Integer>(BEGIN_YEAR_KEY, beginYear);
            this.endYearResult = new Pair<String, Integer>(END_YEAR_KEY, endYear);
            finishWithResult();
        }
    }
}
