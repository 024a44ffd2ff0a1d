/*
 * Shows a pickable list of phone recipients drawn from contacts, recent calls or a buddy cursor,
 * and hands the chosen ones back to the calling activity. onCreate reads the intent extras, loads
 * the excluded-number set, builds the first cursor, then wires up the search header, the "show
 * more" footer, the count tip and the done and discard buttons. Item clicks toggle entries in
 * selectedUnits, which both the count tip and the done button read. Two cursor wrappers shape the
 * query data: RecipientsListCursor chains two cursors end to end, and UniqueListCursor drops
 * empty, excluded and repeated numbers and caps the row count.
 */
package com.xiaomi.channel.ui;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.common.controls.SearchEditText;
import com.xiaomi.channel.common.controls.TitleBarCommon;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.providers.WifiMessage$Buddy;
import com.xiaomi.channel_mface.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import android.os.Parcel;
import android.os.Parcelable;
import android.database.AbstractCursor;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.utils.PhoneNumUtils;
import com.xiaomi.channel.providers.MD5Cache;

public final class RecipientsListActivity extends ListActivity implements
        TextWatcher, View.OnClickListener {

    /**
     * Set to true by queryByText once non-empty text is queried; from then on, an empty query runs
     * a fresh unfiltered queryContacts instead of reusing the adapter's cursor. Nothing shown
     * resets it.
     */
    private boolean searching;

    /**
     * The spaces on both sides let it sit straight after a column name and before " AND ", giving
     * for example "number NOT NULL  AND display_name NOT NULL ".
     */
    public static final String notNullClause = " NOT NULL ";

    /**
     * recipientType MODE_ALL selects the contacts-plus-calls query, and any other value selects
     * the buddy cursor; recSource MODE_CALL_LOG hides the footer tip.
     */
    public final static int MODE_CONTACTS = 0;
    public final static int MODE_CALL_LOG = 1;
    public final static int MODE_ALL = 2;

    public final static int STATE_COLLAPSED = 0;
    public final static int STATE_EXPANDED = 1;

    public final static String EXTRA_UNSELECTED_ALL = "un_selected_all";
    /**
     * Boolean intent extra read into pickFriendsMode.
     */
    public final static String EXTRA_SELECT_CONTACT_FR = "extra_select_contact_fr";

    /**
     * Picks in click order. onListItemClick adds and removes entries, matching on displayName
     * case-insensitively; the size drives the count text and the empty check in onClick.
     */
    List<ResultUnit> selectedUnits;

    private SearchEditText searchBox;

    LayoutInflater inflater;
    RecipientsCursorAdapter adapter;
    private View showMoreView;

    int recipientType;

    private int recSource;

    private String countFormat;

    private CompoundButton.OnCheckedChangeListener checkListener;

    /**
     * Both cursor wrappers depend on this order: column 0 is read as an id through getInt/getLong,
     * and columns 1 and 2 are read as strings for number and name.
     */
    public static final String[] CONTACT_PROJECTION = new String[] { Phone._ID,
            Phone.NUMBER, Phone.DISPLAY_NAME };

    public static final String[] ACCOUNT_PROJECTION = new String[] {
            RawContacts._ID, "ACCOUNT_NAME", "display_name" };

    /**
     * Used for the unfiltered contact query; typed text switches to Phone.CONTENT_FILTER_URI
     * instead.
     */
    private static final Uri PHONES_URI = Uri.withAppendedPath(Data.CONTENT_URI, "phones");

    // Information for query call log.
    public static final String[] CALL_LOG_PROJECTION = new String[] { Calls._ID, Calls.NUMBER,
            Calls.CACHED_NAME, "count(*) as count" };

    /**
     * Caps the first query in onCreate and the number of rows buildRecentCallsCursor emits.
     */
    private final int maxItems = 10;

    /**
     * Replaced in onCreate by WifiMessage$Buddy.getPhoneNumMd5Set before the first query runs;
     * UniqueListCursor drops any row whose MD5Cache.getMd5 of the normalized number is in this
     * set.
     */
    private Set<String> excludedNumbers = new HashSet<String>();

    /**
     * When true, onClick returns a ResultUnit array rather than a joined string, and setupShowMore
     * hides the footer tip.
     */
    private boolean pickFriendsMode = false;

    /**
     * Requeries the BuddyListCursor before returning it, so it already holds rows when the adapter
     * receives it.
     */
    Cursor createBuddyCursor(int limit) {
        BuddyListCursor cursor = new BuddyListCursor(this);
        cursor.requery();
        return cursor;
    }

    /**
     * With query text, returns filtered contacts only, deduplicated. Without it, chains recent
     * calls and contacts and deduplicates the combined rows. A limit of 0 adds no LIMIT clause and
     * sets no cap in UniqueListCursor; a limit of 10 gives the sort order "display_name COLLATE
     * LOCALIZED LIMIT 10".
     */
    final Cursor queryContacts(int limit, String query) {

        StringBuilder where = new StringBuilder();

        where.append(Phone.NUMBER).append(notNullClause).append(" AND ").append(Phone.DISPLAY_NAME)
                .append(notNullClause);

        Uri phonesUri = PHONES_URI;
        if (!TextUtils.isEmpty(query)) {
            // Uri.encode keeps typed spaces or slashes inside a single path segment of the filter
            // URI.
            phonesUri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(query));
        }

        // The LIMIT travels inside the sort-order string, because query() has no separate limit
        // argument.
        Cursor contactCursor = getContentResolver().query(
                phonesUri,
                CONTACT_PROJECTION,
                where.toString(),
                null,
                Phone.DISPLAY_NAME + " COLLATE LOCALIZED"
                        + (limit > 0 ? " LIMIT " + limit : ""));

        // A search never merges in the call log.
        if (!TextUtils.isEmpty(query)) {
            return new UniqueListCursor(contactCursor, limit, excludedNumbers);
        }

        Cursor callLogCursor = null;

        // From API 14 the counting happens in memory in buildRecentCallsCursor. Below that, the
        // selection closes one parenthesis and opens another so that, once wrapped, it ends in a
        // GROUP BY on the number; count(*) in CALL_LOG_PROJECTION and the "count DESC" order
        // depend on that grouping. The LIKE pattern keeps numbers ending in '1' followed by
        // exactly ten characters.
        if (Build.VERSION.SDK_INT >= 14) {
            callLogCursor = buildRecentCallsCursor();
        } else {
            where = new StringBuilder();

            where.append(Calls.CACHED_NAME).append(notNullClause).append(" AND ")
                    .append(Calls.NUMBER).append(" like '").append("%1__________").append("'");

            where.append(" ) group by ( ").append(Calls.NUMBER);

            callLogCursor = getContentResolver().query(
                    Calls.CONTENT_URI,
                    CALL_LOG_PROJECTION, where.toString(), null,
                    "count DESC " + (limit > 0 ? " LIMIT " + limit : ""));
        }

        // UniqueListCursor keeps the first row for each normalized number, so a number found in
        // both sources shows once, at its earlier position in the chain.
        return new UniqueListCursor(
                new RecipientsListCursor(callLogCursor, contactCursor), limit,
                excludedNumbers);
    }

    private void onSearchUpdated() {
    }

    /**
     * Header and footer are added before setListAdapter, because older ListView versions reject
     * addHeaderView once an adapter is set.
     */
    private void setupViews() {
        getListView().setDividerHeight(0);
        setupSearchBox();
        setupShowMore();
        setListAdapter(adapter);
    }

    /**
     * Returns null until setupSearchBox has assigned searchBox.
     */
    private String getSearchText() {
        return searchBox != null ? searchBox.getText().toString() : null;
    }

    private void clearEmptyViewIfSearching() {
        if (!TextUtils.isEmpty(getSearchText())) {
            getListView().setEmptyView(null);
        }
    }

    /**
     * updateTips is called here, so selectedUnits, countFormat and checkListener must already be
     * set, as onCreate does before calling setupViews.
     */
    private void setupSearchBox() {
        View searchLayout = getLayoutInflater().inflate(R.layout.list_search_box, null);
        getListView().addHeaderView(searchLayout, null, true);
        searchBox = (SearchEditText) findViewById(R.id.search_src_text);
        searchBox.setHint(R.string.local_contacts_search_hint);
        searchBox.addTextChangedListener(this);
        updateTips();
    }

    /**
     * The footer link triggers RefreshClickListener. The "good to know" tip is hidden when the
     * source is the call log or in pick-friends mode.
     */
    private void setupShowMore() {
        showMoreView = getLayoutInflater().inflate(R.layout.show_more_contacts, null);
        getListView().addFooterView(showMoreView, null, true);
        ((TextView) showMoreView.findViewById(R.id.show_more_contact))
                .setOnClickListener(new RefreshClickListener(this));
        TextView tip_you_may_know = ((TextView) showMoreView.findViewById(R.id.good_to_know));

        if (recSource == MODE_CALL_LOG || pickFriendsMode) {
            tip_you_may_know.setVisibility(View.GONE);
        }
    }

    /**
     * Clearing the field makes a second call a no-op, and it also stops a footer that is already
     * detached from being removed twice.
     */
    final void removeShowMoreView() {
        if (showMoreView != null) {
            getListView().removeFooterView(showMoreView);
            showMoreView = null;
        }
    }

    /**
     * The subtitle comes from the "subtitle" extra, falling back to invite_more_friends. The
     * checkbox gets checkListener and is forced off when nothing is selected, so select-all never
     * shows as on for an empty selection.
     */
    private void updateTips() {
        View choose_tips = findViewById(R.id.choose_friends_tips);

        int invite_friends_subtitle_id = getIntent().getIntExtra("subtitle",
                R.string.invite_more_friends);

        ((TextView) findViewById(R.id.invite_friends)).setText(invite_friends_subtitle_id);

        TextView countView = (TextView) choose_tips.findViewById(R.id.contacts_count);

        int counts = selectedUnits.size();

        // countFormat is filled in with the selection size as its only argument.
        countView.setText(String.format(countFormat, counts));
        choose_tips.setVisibility(View.VISIBLE);
        CheckBox checkBox = (CheckBox) choose_tips.findViewById(R.id.select_check_box);

        checkBox.setOnCheckedChangeListener(checkListener);

        if (selectedUnits.size() == 0) {
            checkBox.setChecked(false);
        }
    }

    /**
     * Updates only while the count view is visible. A hidden count is not refreshed here, but
     * updateTips recomputes it when the tips are shown again.
     */
    final void refreshCount() {
        TextView countView = (TextView) findViewById(R.id.contacts_count);
        if (countView.getVisibility() == View.VISIBLE) {
            int counts = selectedUnits.size();
            countView.setText(String.format(countFormat, counts));
        }
    }

    private void hideTips() {
        findViewById(R.id.choose_friends_tips).setVisibility(View.GONE);
        removeShowMoreView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectedUnits = new ArrayList<ResultUnit>();
        // The default MODE_ALL means callers that pass no type get contacts plus recent calls.
        recipientType = getIntent().getIntExtra("recipient_type", MODE_ALL);
        recSource = getIntent().getIntExtra("rec_src", MODE_CONTACTS);

        pickFriendsMode = getIntent().getBooleanExtra(EXTRA_SELECT_CONTACT_FR, false);

        countFormat = getResources().getString(R.string.count);

        if (adapter == null) {

            adapter = new RecipientsCursorAdapter(this, this);
            setContentView(R.layout.recipients_picker_content);
            getWindow().setFormat(PixelFormat.RGBA_8888);
            inflater = LayoutInflater.from(this);

            excludedNumbers = WifiMessage$Buddy.getPhoneNumMd5Set(this);

            // For example, MODE_ALL calls queryContacts(10, null), which gives at most 10 unique,
            // non-excluded rows from recent calls and contacts.
            Cursor c = recipientType == MODE_ALL ? queryContacts(maxItems, null)
                    : createBuddyCursor(maxItems);
            adapter.changeCursor(c);

            // Created before setupViews, because updateTips attaches it to the select-all
            // checkbox.
            checkListener = new RecipientsSelectAllCheckedListener(this);

            TitleBarCommon options = (TitleBarCommon) findViewById(R.id.title_bar);

            int title_id = getIntent().getIntExtra("title", R.string.invite_contact);
            options.setNameText(getString(title_id));
            setupViews();

            // Both buttons route to onClick, which tells them apart by view id.
            findViewById(R.id.btn_done).setOnClickListener(this);
            findViewById(R.id.btn_discard).setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null && adapter.getCursor() != null) {
            adapter.getCursor().close();
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        onSearchUpdated();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if (!(v.getTag() instanceof RecipientsViewHolder)) {
            return;
        }
        RecipientsViewHolder vHolder = (RecipientsViewHolder) v.getTag();
        String nameStr = vHolder.numberView.getText().toString();
        String numberStr = vHolder.nameView.getText().toString();
        ResultUnit unit = null;
        boolean found = false;
        for (ResultUnit u : selectedUnits) {
            // A unit with an empty displayName never matches, so clicking that row again adds
            // another unit rather than removing it.
            if (!TextUtils.isEmpty(u.displayName) && u.displayName.equalsIgnoreCase(nameStr)) {
                unit = u;
                found = true;
                break;
            }
        }

        if (found) {
            // if already checked, just remove from results
            selectedUnits.remove(unit);
            vHolder.checkBox.setChecked(false);
        } else {
            // if not checked, just add into results
            unit = new ResultUnit();
            unit.number = numberStr;
            unit.displayName = nameStr;
            selectedUnits.add(unit);
            vHolder.checkBox.setChecked(true);
        }

        refreshCount();

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btn_discard) {
            setResult(RESULT_CANCELED, null);
        } else if (selectedUnits.size() == 0) {
            new AlertDialog.Builder(this).setMessage(R.string.please_select_at_lest_one)
                    .setPositiveButton(R.string.ok, null).create().show();
            // Returning here skips finish(), so the user stays on the picker.
            return;
        } else {

            StringBuilder build = new StringBuilder();
            boolean first = true;
            Intent data = new Intent();
            if (pickFriendsMode) {
                // ResultUnit implements Parcelable, which is what lets the array travel as an
                // intent extra.
                data.putExtra("recipients_result", selectedUnits
                        .toArray(new ResultUnit[selectedUnits.size()]));
                setResult(RESULT_OK, data);
            } else {
                for (ResultUnit u : selectedUnits) {

                    if (!first) {
                        build.append(CommonUtils.getSeparator());
                    }
                    build.append(u.displayName);
                    first = false;
                }

                data.putExtra("recipients_result", build.toString());
                setResult(RESULT_OK, data);
            }
        }

        finish();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /***
     * Counts how often each number occurs among the latest call log entries and returns the most
     * frequent numbers, at most #maxItems of them.
     * 
     * @return a cursor with a reduced number of entries from the system call log.
     */
    private Cursor buildRecentCallsCursor() {
        // Reads the 100 newest matching calls, groups them by the exact number string with a
        // linear search over the groups, sorts the groups with CountComparator and emits at most
        // maxItems rows. For example, the calls A, B, A give groups [A, 2] and [B, 1].
        String cols[] = {
                Calls._ID, Calls.NUMBER, Calls.CACHED_NAME
        };

        StringBuilder where = new StringBuilder();

        where.append(Calls.CACHED_NAME).append(notNullClause).append(" AND ").append(Calls.NUMBER)
                .append(" like '").append("%1__________").append("'");

        // Calls.DEFAULT_SORT_ORDER is newest first, so "limit 100" keeps the latest 100 entries.
        String sortOrder = Calls.DEFAULT_SORT_ORDER + " limit 100";

        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(
                    Calls.CONTENT_URI, cols, where.toString(), null, sortOrder);
            ArrayList<Object[]> filtered = new ArrayList<Object[]>();
            // A null or empty result falls through to the empty MatrixCursor at the end.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String number = cursor.getString(1);
                    Object[] existing = null;
                    boolean isartype = false;
                    for (Object[] unit : filtered) {
                        if (number.equals(unit[0])) {
                            existing = unit;
                            isartype = true;
                            break;
                        }
                    }
                    if (!isartype || existing == null) {
                        Integer count = new Integer(1);
                        filtered.add(new Object[] {
                                number, cursor.getString(2), count
                        });
                    } else {
                        // The Integer is boxed, so the incremented value replaces the element in
                        // place.
                        existing[2] = (Integer) existing[2] + 1;
                    }
                } while (cursor.moveToNext());

                Collections.sort(filtered, new CountComparator(this));

                Iterator<Object[]> iterator = filtered.iterator();
                int index = 0;
                // Columns 1 and 2 (number and name) sit at the same positions as in
                // CONTACT_PROJECTION, so the wrappers read these rows the same way as contact
                // rows. The id and count columns are written as 0.
                MatrixCursor matrixCursor = new MatrixCursor(CALL_LOG_PROJECTION);
                while (iterator.hasNext() && index < maxItems) {
                    Object[] row = iterator.next();
                    index++;
                    matrixCursor
                            .addRow(new Object[] {
                                    Integer.valueOf(0), row[0], row[1], Integer.valueOf(0)
                            });
                }

                return matrixCursor;
            }
        } finally {
            // The matrix rows hold copied values, so closing the source cursor here does not
            // affect the returned cursor.
            if (cursor != null) {
                cursor.close();
            }
        }
        return new MatrixCursor(CALL_LOG_PROJECTION);
    }

    /**
     * Empty text before any search returns the adapter's current cursor with no new query. Empty
     * text after a search runs an unfiltered, unlimited queryContacts. Non-empty text runs a
     * filtered query and sets searching.
     */
    Cursor queryByText(String text) {
        Cursor cur = null;
        if (TextUtils.isEmpty(text)) {
            if (!searching) {
                cur = adapter.getCursor();
            } else {
                cur = queryContacts(0, text);
            }
        } else {
            searching = true;
            cur = queryContacts(0, text);
        }
        return cur;
    }

    /**
     * The parcel order (number, then displayName) must stay the same in writeToParcel and in the
     * Parcel constructor.
     */
    public static class ResultUnit implements Parcelable {
        public ResultUnit() {}

        ResultUnit(Parcel in) {
            number = in.readString();
            displayName = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(number);
            dest.writeString(displayName);
        }

        private static final long serialVersionUid = -2411995917765676502L;

        public static final Parcelable.Creator<ResultUnit> CREATOR = new ResultUnitCreator();

        public String number;

        public String displayName;
    }

    /**
     * Chains two cursors by position: positions from 0 to the first cursor's count minus 1 read
     * the first cursor, and later positions read the second. For example, with 3 and 5 rows the
     * count is 8, and position 4 reads row 1 of the second cursor. Every read repositions the
     * inner cursor first.
     */
    public static class RecipientsListCursor extends AbstractCursor {
        private final Cursor contactsCursor;

        private final Cursor callLogCursor;

        public RecipientsListCursor(Cursor contactsCursor, Cursor callLogCursor) {
            this.contactsCursor = contactsCursor;
            this.callLogCursor = callLogCursor;
        }

        private Cursor currentCursor() {
            int position = getPosition();
            int contactsCount = contactsCursor.getCount();
            if (position >= contactsCount) {
                callLogCursor.moveToPosition(position - contactsCount);
                return callLogCursor;
            } else {
                contactsCursor.moveToPosition(position);
                return contactsCursor;
            }
        }

        /**
         * Only column 0 is readable as a number; getLong also goes through this int path.
         */
        private int getIdColumn(int column) {
            switch (column) {
            case 0:
                return currentCursor().getInt(0);
            default:
                throw new IllegalArgumentException();
            }
        }

        @Override
        public void close() {
            if (contactsCursor != null) {
                contactsCursor.close();
            }
            if (callLogCursor != null) {
                callLogCursor.close();
            }
        }

        /**
         * Reports CONTACT_PROJECTION names even when an inner cursor has more columns, so only
         * columns 0 to 2 can be reached.
         */
        @Override
        public String[] getColumnNames() {
            return RecipientsListActivity.CONTACT_PROJECTION;
        }

        @Override
        public int getCount() {
            // Both inner cursors must be non-null here, although close() tolerates null.
            return contactsCursor.getCount() + callLogCursor.getCount();
        }

        @Override
        public double getDouble(int column) {
            throw new UnsupportedOperationException();
        }

        @Override
        public float getFloat(int column) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getInt(int column) {
            return getIdColumn(column);
        }

        @Override
        public long getLong(int column) {
            return getIdColumn(column);
        }

        @Override
        public short getShort(int column) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getString(int column) {
            switch (column) {
            case 1:
                return currentCursor().getString(1);
            case 2:
                return currentCursor().getString(2);
            default:
                throw new IllegalArgumentException();
            }
        }

        @Override
        public boolean isNull(int column) {
            return false;
        }
    }

    /**
     * Scans the wrapped cursor once at construction and records the row position of the first
     * occurrence of each number that is non-empty and not excluded. Later reads map this cursor's
     * position through that list. The limit caps only getCount; the scan itself always covers
     * every row.
     */
    public static class UniqueListCursor extends AbstractCursor {
        private final ArrayList<Integer> positions = new ArrayList<Integer>();

        private final Cursor cursor;

        private int maxCount = Integer.MAX_VALUE;

        public UniqueListCursor(Cursor cursor) {
            this(cursor, 0, null);
        }

        public UniqueListCursor(Cursor cursor, int limit,
                Set<String> excludedNumbers) {
            CommonApplication application = AppGlobals.getApplication();
            this.cursor = cursor;
            Set<String> numbers = new HashSet<String>();
            // On an empty cursor, isAfterLast is already true after moveToFirst, so the loop
            // records nothing and getCount returns 0.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                // Deduplication and exclusion both compare the normalized form, so two rows that
                // normalize to the same string count as one. For example, rows X, empty, X, Y give
                // positions [0, 3].
                String number = PhoneNumUtils.normalizePhoneNumber(cursor.getString(1));
                if (!TextUtils.isEmpty(number)
                        && (excludedNumbers == null || !excludedNumbers.contains(MD5Cache.getMd5(number, application)))
                        && !numbers.contains(number)) {
                    numbers.add(number);
                    positions.add(cursor.getPosition());
                }
            }
            cursor.moveToFirst();
            // A limit of 0 or less leaves maxCount at Integer.MAX_VALUE, so the count is just the
            // number of unique rows.
            if (limit > 0) {
                this.maxCount = limit;
            }
        }

        /**
         * Maps a visible position to a source row; in the X, empty, X, Y example, position 1 reads
         * source row 3.
         */
        private Cursor currentCursor() {
            int pos = getPosition();
            cursor.moveToPosition(positions.get(pos));
            return cursor;
        }

        private int getIdColumn(int column) {
            switch (column) {
            case 0:
                return currentCursor().getInt(0);
            default:
                throw new IllegalArgumentException();
            }
        }

        @Override
        public void close() {
            if (cursor != null) {
                cursor.close();
            }
        }

        @Override
        public String[] getColumnNames() {
            return RecipientsListActivity.CONTACT_PROJECTION;
        }

        @Override
        public int getCount() {
            return Math.min(positions.size(), maxCount);
        }

        @Override
        public double getDouble(int column) {
            throw new UnsupportedOperationException();
        }

        @Override
        public float getFloat(int column) {
            throw new UnsupportedOperationException();
        }

        @Override
        public int getInt(int column) {
            return getIdColumn(column);
        }

        @Override
        public long getLong(int column) {
            return getIdColumn(column);
        }

        @Override
        public short getShort(int column) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getString(int column) {
            switch (column) {
            case 1:
                return currentCursor().getString(1);
            case 2:
                return currentCursor().getString(2);
            default:
                throw new IllegalArgumentException();
            }
        }

        @Override
        public boolean isNull(int column) {
            return false;
        }
    }
}
