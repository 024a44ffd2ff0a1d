/*
 * Builds its list screen in code: a header with a search box, a search button and a hidden hit
 * count, above a ListView fed by SearchFriendAdapter. The results, totalHits, keyword and loading
 * and error flags are fields that the adapter and the helper listeners read and change.
 * searchFriends sets the flags, starts a SearchFriendTask and refreshes the list so that the
 * footer shows progress. A keyword extra starts a search at once by clicking the button; otherwise
 * a posted runnable brings up the keyboard.
 */
package com.xiaomi.channel.ui;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;

/**
 * Searches users by keyword, 20 a page; the next page is fetched when the list is scrolled to its
 * end. Callers may pass a keyword to search at once.
 */
public class SearchFriendActivity extends ListActivity {
    /**
     * Intent key for a keyword to search on launch; startSearch sets it.
     */
    public static final String EXTRA_KEYWORD = "extra_keyword";

    /**
     * Final, so there is one result list for the activity's whole life, and the adapter reads this
     * same instance.
     */
    final ArrayList<SearchFriendResult> results = new ArrayList<SearchFriendResult>();
    int totalHits = 0;
    String keyword = null;
    String errorMessage = null;
    /**
     * Set by searchFriends before each fetch, together with the cleared failure state.
     */
    boolean isLoading = false;
    boolean loadFailed = false;
    /**
     * Reset in onResume, where the image loader is also resumed.
     */
    boolean isFlinging = false;

    /**
     * Resumed in onResume, and handed to the rows for loading avatars.
     */
    final com.loopj.android.image.PendingImageLoader imageLoader = new com.loopj.android.image.PendingImageLoader();
    SearchFriendAdapter adapter = null;
    View headerView = null;
    EditText searchInput = null;

    /** Row views of one search result or of the loading/error footer. */
    static class ViewHolder {
        View mainView;
        View progressView;
        View progressBar;
        View refreshErrorView;
        TextView infoText;
        SmartImageView avatar;
        TextView nameText;
        TextView cityText;
        TextView schoolText;
        TextView companyText;
        ImageView addButton;
        TextView alreadyFriendText;
        ImageView verifiedImage;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, SearchFriendActivity.class);
        context.startActivity(intent);
    }

    public static void startSearch(Context context, String keyword) {
        Intent intent = new Intent(context, SearchFriendActivity.class);
        intent.putExtra(EXTRA_KEYWORD, keyword);
        context.startActivity(intent);
    }

    /** Hides every child view of the row; the adapter shows what applies. */
    static void resetViewHolder(ViewHolder holder) {
        // Everything starts hidden, so a recycled row shows nothing left over and the adapter only
        // turns on what applies.
        holder.mainView.setVisibility(View.GONE);
        holder.progressView.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.refreshErrorView.setVisibility(View.GONE);
        holder.cityText.setVisibility(View.GONE);
        holder.schoolText.setVisibility(View.GONE);
        holder.companyText.setVisibility(View.GONE);
        holder.addButton.setVisibility(View.GONE);
        holder.alreadyFriendText.setVisibility(View.GONE);
        // The label text is reset because a bind may have set it to a different string.
        holder.alreadyFriendText.setText(R.string.nearby_already_friend);
        holder.verifiedImage.setVisibility(View.GONE);
    }

    static void showErrorMessage(SearchFriendActivity activity, int messageRes) {
        Toast.makeText(activity, messageRes, Toast.LENGTH_SHORT).show();
    }

    /** Fetches the page of keyword's hits that starts at offset. */
    static void searchFriends(SearchFriendActivity activity, String keyword, int offset) {
        // The flags are set before the task starts, so the refresh below shows the loading footer
        // and not an old error.
        activity.isLoading = true;
        activity.loadFailed = false;
        activity.errorMessage = null;
        new SearchFriendTask(activity, keyword, offset).execute();
        // Notifies after the task has started, so the footer row appears while the fetch is still
        // running.
        activity.adapter.notifyDataSetChanged();
    }

    /** The server's message for the failed load, or the network failure text. */
    String getErrorText() {
        // A null or empty server message falls back to the network failure text.
        if (!TextUtils.isEmpty(errorMessage)) {
            return errorMessage;
        }
        return getString(R.string.search_fri_failed_network);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No layout exists for this screen, so the list and its search header are built here.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(this);
        // ListActivity finds its list by android.R.id.list, so the code-built ListView must carry
        // this id.
        list.setId(android.R.id.list);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.VERTICAL);
        searchInput = new EditText(this);
        searchInput.setSingleLine(true);
        searchInput.setHint(R.string.please_input_keywords);
        header.addView(searchInput);
        Button searchButton = new Button(this);
        searchButton.setId(R.id.search_friend);
        searchButton.setText(R.string.main_tab_search_friend);
        searchButton.setOnClickListener(new SearchFriendSearchClickListener(this));
        header.addView(searchButton);
        TextView hits = new TextView(this);
        hits.setId(R.id.search_header_hits);
        hits.setVisibility(View.GONE);
        header.addView(hits);
        headerView = header;

        ListView listView = getListView();
        // The header is added before setListAdapter, which older Android versions require. Passing
        // false makes it not selectable, and it takes list position 0 ahead of the adapter rows.
        listView.addHeaderView(headerView, null, false);
        adapter = new SearchFriendAdapter(this);
        setListAdapter(adapter);
        listView.setOnScrollListener(new SearchFriendScrollListener(this));
        listView.setOnTouchListener(new SearchFriendTouchListener(this));

        String extraKeyword = getIntent().getStringExtra(EXTRA_KEYWORD);
        if (!TextUtils.isEmpty(extraKeyword)) {
            searchInput.setText(extraKeyword);
            // performClick sends the extra keyword through the same listener as a user tap.
            searchButton.performClick();
        } else {
            // Posting waits until the input is attached before the runnable runs.
            searchInput.post(new SearchFriendShowKeyboardRunnable(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No fling can continue across a pause, so the flag is cleared and image loading resumes.
        isFlinging = false;
        imageLoader.resume();
    }
}
