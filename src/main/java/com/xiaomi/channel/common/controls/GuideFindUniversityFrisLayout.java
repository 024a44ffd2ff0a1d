/*
 * The first guide page: a search box in the list header, with results shown through
 * UniversityAdapter. The text watcher, scroll listener, item click listener, search callback and
 * handler all receive this layout and work on its shared fields, such as items, page, loading and
 * hasMore. bind stores the hosting activity and calls initView, which inflates everything again.
 * Searches are queued on the handler as message 1.
 */
package com.xiaomi.channel.common.controls;

import android.os.Handler;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;

import java.util.ArrayList;

public class GuideFindUniversityFrisLayout extends LinearLayout {

    private View headerView = null;

    View emptyView = null;

    private TextWatcher searchWatcher = null;

    ListView listView;

    EditText searchInput;

    ProgressBar progressBar;

    Handler handler = null;

    private final int delayMs = 1000;

    private final PageLoader loader = null;

    View footerView = null;

    TextView statusText = null;

    String keyWord;

    int page = 0;

    int totalCount = 0;

    boolean loading = false;

    UniversitySearchCallback dataSource;

    UniversityAdapter adapter;

    final ArrayList<String> items = new ArrayList<String>();

    /**
     * Not read in the shown code.
     */
    public final static int PAGE_SIZE = 1;

    boolean hasMore = false;

    GuideFindUniversityControlActivity activity;

    public GuideFindUniversityFrisLayout(GuideFindUniversityControlActivity activity) {
        super(activity);
        bind(activity);
    }

    /**
     * Like the other pages, this inflates again on every bind, in place of the views of the last bind.
     */
    public void initView() {
        removeAllViews();
        activity.getLayoutInflater().inflate(LayoutIds.guide_find_university, this);
        listView = (ListView) findViewById(android.R.id.list);
        searchWatcher = new UniversityTextWatcher(this);
        headerView = activity.getLayoutInflater().inflate(LayoutIds.guide_find_university_header, null);
        // Added before setAdapter at the end of initView, because older ListView versions take
        // headers only before an adapter is set.
        listView.addHeaderView(headerView);
        emptyView = headerView.findViewById(IdRes.university_empty_view);
        searchInput = (EditText) headerView.findViewById(IdRes.search_input);
        searchInput.addTextChangedListener(searchWatcher);
        searchInput.requestFocus();
        progressBar = (ProgressBar) findViewById(IdRes.progress_bar);
        footerView = findViewById(IdRes.footer_view);
        statusText = (TextView) findViewById(IdRes.status_text);
        dataSource = new UniversitySearchCallback(this);
        adapter = new UniversityAdapter(this);
        listView.setOnScrollListener(new UniversityScrollListener(this));
        listView.setOnItemClickListener(new UniversityItemClickListener(this));
        listView.setAdapter(adapter);
        handler = new UniversitySearchHandler(this);
    }

    /**
     * Looks up the title bar in the current layout, so it only affects views inflated by the
     * latest initView.
     */
    public void setTitleRes(int res) {
        TitleBarCommon titleBar = (TitleBarCommon) findViewById(IdRes.title_bar);
        titleBar.setNameTextResource(res);
    }

    public void bind(GuideFindUniversityControlActivity activity) {
        this.activity = activity;
        initView();
    }

    /**
     * Goes through the watcher attached in initView, so it is handled like typed text. The keyWord
     * field is not changed here.
     */
    public void setKeyWord(String keyWord) {
        searchInput.setText(keyWord);
    }

    /**
     * Removes any pending message 1 and sends a new one at once, so repeated calls leave at most
     * one queued search.
     */
    public void loadPage(String query, String initials, int fromYear, final String lastQuery,
            final SearchCallback callback) {
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }
}
