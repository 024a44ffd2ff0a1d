/*
 * Lists local phone contacts so that up to 20 of them can be invited by free SMS. The first list
 * merges recent callers with contacts, removes duplicates and pre-selects the leading entries that
 * are not already friends. Search text later swaps in a filtered, unlimited cursor. The
 * selectedNumbers and selectedNames collections are the shared selection state: pre-selection and
 * list clicks change them, and the counter and the confirm button read them. Confirming starts
 * InviteLocalFriendTask only when a network is available.
 */
package com.xiaomi.channel.ui;

import com.xiaomi.channel.providers.WifiMessage$Buddy;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.PhoneNumUtils;
import com.xiaomi.channel.providers.MD5Cache;
import com.xiaomi.channel.providers.WifiMessage;
import com.xiaomi.channel.util.MiliaoStatistic;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InviteLocalFriendActivity extends ListActivity implements TextWatcher, View.OnClickListener {
    public static final int SOURCE_FREE_SMS = 0;

    public static final int SOURCE_NEED_MORE = 1;

    public static final int SOURCE_THIRD = 2;

    public static final String INVITE_SOURCE_EXTRA = "invite_source";

    public static final int ACTION_CONFIRM = 0;

    public static final int ACTION_BYPASS = 1;

    public static final int defaultLimit = CommonApplication.nextId();

    private static final Uri CONTACT_PHONES_URI = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI,
            "phones");

    public static final String NOT_NULL_CLAUSE = " NOT NULL ";

    public static final String[] CONTACT_PROJECTION = new String[] {
            ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
    };

    public static final String[] CALL_LOG_PROJECTION = new String[] {
            CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, "count(*) as count"
    };

    private View footerView;

    private TextView counterView;

    private final int maxInvites = 20;

    /**
     * Keys are normalized numbers when added by pre-selection and the number text shown in the row
     * when added by a click.
     */
    final Set<String> selectedNumbers = new HashSet<String>();

    /**
     * Maps each selected number to its display name, falling back to the number itself when the
     * name is empty.
     */
    final Map<String, String> selectedNames = new HashMap<String, String>();

    private String counterFormat;

    /**
     * Stays null when the screen is opened with SOURCE_FREE_SMS. Otherwise it holds MD5 hashes of
     * existing friends' phone numbers, which are used to skip and filter out those people.
     */
    private Set<String> existingHashes;

    LocalFriendsCursorAdapter adapter;

    /**
     * Records whether a non-empty search has happened, so that clearing the search box knows
     * whether the unfiltered list must be queried again.
     */
    private boolean hasSearched;

    /**
     * With a constraint, queries the contacts filter URI and deduplicates the result. Without one,
     * merges call log rows with contacts and pre-selects entries. A limit of 0 adds no LIMIT
     * clause and, in the unfiltered branch, also skips pre-selection, because the loop stops as
     * soon as the selection size reaches 0.
     */
    Cursor queryContacts(int limit, String constraint) {
        StringBuilder sb = new StringBuilder();
        sb.append(ContactsContract.CommonDataKinds.Phone.NUMBER).append(NOT_NULL_CLAUSE).append(" AND ")
                .append(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME).append(NOT_NULL_CLAUSE);
        Uri uri = CONTACT_PHONES_URI;
        if (!TextUtils.isEmpty(constraint)) {
            uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                    Uri.encode(constraint));
        }
        String defaultOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED";
        // The limit is appended to the sort order, for example "display_name COLLATE LOCALIZED
        // LIMIT 20" when the limit is 20.
        String limitClause = limit > 0 ? " LIMIT " + limit : "";
        Cursor cursor = getContentResolver().query(uri, CONTACT_PROJECTION, sb.toString(), null,
                defaultOrder + limitClause);
        if (!TextUtils.isEmpty(constraint)) {
            cursor = new RecipientsListActivity.UniqueListCursor(cursor, limit, existingHashes);
        } else {
            Cursor callLog;
            // From API 14 the call counting happens in memory. Older builds instead splice a GROUP
            // BY into the selection: the text closes the selection's parenthesis, so the query
            // groups by number and sorts by count. The LIKE pattern matches numbers ending in "1"
            // followed by exactly ten more characters.
            if (Build.VERSION.SDK_INT >= 14) {
                callLog = queryRecentCalls();
            } else {
                sb = new StringBuilder();
                sb.append(CallLog.Calls.CACHED_NAME).append(NOT_NULL_CLAUSE).append(" AND ")
                        .append(CallLog.Calls.NUMBER).append(" like '%1__________'");
                sb.append(" ) group by ( ").append(CallLog.Calls.NUMBER);
                defaultOrder = "count DESC";
                callLog = getContentResolver().query(CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION,
                        sb.toString(), null, defaultOrder + (limit > 0 ? " LIMIT " + limit : ""));
            }
            // The call log and contact cursors are wrapped together and then deduplicated, capped
            // at the limit and filtered against existingHashes.
            cursor = new RecipientsListActivity.UniqueListCursor(
                    new RecipientsListActivity.RecipientsListCursor(callLog, cursor), limit, existingHashes);
            // Pre-select the first entries up to the limit, skipping people who are already friends
            cursor.moveToFirst();
            // Selects rows in cursor order until the selection holds the limit. For example, with
            // a limit of 20 and 25 rows of which 3 belong to existing friends, the first 20 rows
            // that are not friends are selected.
            while (!cursor.isAfterLast()) {
                if (selectedNumbers.size() >= limit) {
                    break;
                }
                // The number is normalized before hashing, so the hash must match how
                // existingHashes was built.
                String number = PhoneNumUtils.normalize(this, cursor.getString(1));
                String connectedName = cursor.getString(2);
                if (existingHashes != null) {
                    String hash = MD5Cache.getMd5(number, this);
                    if (existingHashes.contains(hash)) {
                        cursor.moveToNext();
                        continue;
                    }
                }
                addSelection(number, connectedName);
                cursor.moveToNext();
            }
        }
        return cursor;
    }

    private void setupList() {
        getListView().setDividerHeight(0);
        // The footer is added before setListAdapter, which older ListView versions require for
        // footers to appear.
        setupFooter();
        setListAdapter(adapter);
        updateCounter();
    }

    private void addSelection(String number, String name) {
        selectedNumbers.add(number);
        selectedNames.put(number, TextUtils.isEmpty(name) ? number : name);
    }

    private void removeSelection(String number) {
        selectedNumbers.remove(number);
        selectedNames.remove(number);
    }

    private void setupFooter() {
        footerView = getLayoutInflater().inflate(R.layout.show_more_contacts, null);
        View tip = footerView.findViewById(R.id.good_to_know);
        tip.setVisibility(View.GONE);
        getListView().addFooterView(footerView, null, true);
        View button = footerView.findViewById(R.id.show_more_contact);
        // The "show more" button in the footer is handled by InviteLocalRefreshClickListener,
        // which is given this activity.
        button.setOnClickListener(new InviteLocalRefreshClickListener(this));
    }

    final void hideFooter() {
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * The counter is hidden when nothing is selected. Otherwise counterFormat is filled with the
     * selected count.
     */
    private void updateCounter() {
        if (selectedNumbers.size() == 0) {
            counterView.setVisibility(View.INVISIBLE);
        } else {
            counterView.setVisibility(View.VISIBLE);
            int numbers = selectedNumbers.size();
            String text = String.format(counterFormat, numbers);
            counterView.setText(text);
        }
    }

    /**
     * Reads the 100 most recent qualifying calls, counts the calls per exact number string by
     * linear search, sorts the entries with CursorRowComparator and emits at most maxInvites rows.
     * For example, calls from A, B and A give entries [A, nameA, 2] and [B, nameB, 1] before
     * sorting.
     */
    private Cursor queryRecentCalls() {
        String[] projection = new String[] {
                CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME
        };
        StringBuilder sb = new StringBuilder();
        sb.append(CallLog.Calls.CACHED_NAME).append(NOT_NULL_CLAUSE).append(" AND ")
                .append(CallLog.Calls.NUMBER).append(" like '%1__________'");

        String defaultOrder = "date DESC";
        Cursor callLog = getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, sb.toString(),
                null, defaultOrder + " limit 100");
        List<Object[]> occurences = new ArrayList<Object[]>();
        MatrixCursor cursor = new MatrixCursor(CALL_LOG_PROJECTION);
        try {
            if (callLog != null && callLog.moveToFirst()) {
                do {
                    String number = callLog.getString(1);
                    boolean found = false;
                    Object[] occurence = null;
                    for (int i = 0; i < occurences.size(); i++) {
                        occurence = occurences.get(i);
                        if (number.equals(occurence[0])) {
                            found = true;
                            break;
                        }
                    }
                    if (found && occurence != null) {
                        // A repeated number keeps the cached name from its first (most recent)
                        // call and only increments its count.
                        occurence[2] = (Integer) occurence[2] + 1;
                    } else {
                        Integer value = Integer.valueOf(1);
                        occurence = new Object[] {
                                number, callLog.getString(2), value
                        };
                        occurences.add(occurence);
                    }
                } while (callLog.moveToNext());
                Collections.sort(occurences, new CursorRowComparator(this));

                int count = 0;
                for (Object[] occurence : occurences) {
                    if (count >= maxInvites) {
                        break;
                    }
                    count++;
                    // Each row gets _id 0 and count 0, so call frequency survives only as the row
                    // order produced by the sort.
                    cursor.addRow(new Object[] {
                            Integer.valueOf(0), occurence[0], occurence[1], Integer.valueOf(0)
                    });
                }
            }
        } finally {
            // The source cursor is closed here, while the returned MatrixCursor is independent of
            // it.
            if (callLog != null) {
                callLog.close();
            }
        }
        return cursor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_local_friends);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        // A missing extra defaults to SOURCE_FREE_SMS. Any other value shows the "need more
        // friends" view and loads the friend hashes that queryContacts uses for filtering.
        int fromSource = getIntent().getIntExtra(INVITE_SOURCE_EXTRA, SOURCE_FREE_SMS);
        String headText;
        if (fromSource == SOURCE_FREE_SMS) {
            findViewById(R.id.need_more_friend).setVisibility(View.GONE);
            headText = getString(R.string.invite_more_friends_by_free_sms);
        } else {
            findViewById(R.id.need_more_friend).setVisibility(View.VISIBLE);
            headText = getString(R.string.you_can_invite_more_friends_by_free_sms);
            existingHashes = WifiMessage$Buddy.getPhoneNumMd5Set(this);
        }
        headText += getString(R.string.limit_to);
        // Highlights the limit (20) and the free-SMS wording within the heading.
        CommonUtils.highlightKeywords((TextView) findViewById(R.id.invite_by_free_sms),
                headText, new String[] {
                        String.valueOf(maxInvites), getString(R.string.free_sms)
                }, getResources().getColor(R.drawable.text_color_green));
        // This runs after existingHashes is set, so pre-selection already skips friends. It runs
        // before counterView is assigned, which works because pre-selection never touches the
        // counter.
        Cursor cursor = queryContacts(maxInvites, null);
        counterFormat = getResources().getString(R.string.count);
        adapter = new LocalFriendsCursorAdapter(this, this);
        adapter.changeCursor(cursor);
        counterView = (TextView) findViewById(R.id.select_counter);
        setupList();
        this.findViewById(R.id.confirm).setOnClickListener(this);
        this.findViewById(R.id.bypass).setOnClickListener(this);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Rows without a view holder, such as the footer, are ignored.
        LocalFriendViewHolder holder = (LocalFriendViewHolder) v.getTag();
        if (holder == null) {
            return;
        }
        // The row's displayed number is the selection key, so toggling off works only if it equals
        // the string stored at selection time.
        String number = holder.number.getText().toString();
        String name = holder.name.getText().toString();
        if (selectedNumbers.contains(number)) {
            removeSelection(number);
            holder.checkBox.setChecked(false);
        } else {
            // The cap is checked only when adding, and deselecting is always allowed.
            if(selectedNumbers.size() >= maxInvites) {
                new AlertDialog.Builder(this)
                .setTitle(R.string.miliao)
                .setMessage(R.string.reach_20_inviations)
                .setPositiveButton(R.string.confirm, null)
                .show();
                return;
            }
            addSelection(number, name);
            holder.checkBox.setChecked(true);
        }
        updateCounter();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Forgets any search, so an empty constraint keeps the list that is shown again.
     */
    void resetSearch() {
        hasSearched = false;
    }

    /**
     * A non-empty constraint returns a fresh filtered query with no limit. An empty constraint
     * before any search keeps the adapter's current cursor. An empty constraint after a search
     * requeries the unfiltered list with limit 0, so no rows are pre-selected again.
     */
    Cursor filterCursor(String constraint) {
        if (!TextUtils.isEmpty(constraint)) {
            hasSearched = true;
        } else {
            if (!hasSearched) {
                return adapter.getCursor();
            }
        }
        return queryContacts(0, constraint);
    }

    private void sendInvitations() {
        if (!CommonUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        } else {
            new InviteLocalFriendTask(this).execute();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.confirm) {
            MiliaoStatistic.recordAction(this, 9018);
            // Confirming with nothing selected just closes the screen. More than maxInvites
            // selections shows a toast instead of sending.
            if (selectedNumbers.isEmpty()) {
                finish();
            } else {
                if(selectedNumbers.size() > maxInvites) {
                    Toast.makeText(this, getString(R.string.select_too_many, selectedNumbers.size()),
                            Toast.LENGTH_SHORT).show();
                } else {
                    sendInvitations();
                }
            }
        } else if(v.getId() == R.id.bypass) {
            MiliaoStatistic.recordAction(this, 9019);
            finish();
        }
    }
}
