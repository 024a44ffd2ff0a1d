/*
 * Holds an in-memory list of BuddyEntry rows and serves them through the Cursor interface. Setters
 * fix the type map, the excluded accounts, the group account, the limit and the filter. requery()
 * or query() then loads from BuddyCache, or from the members that queryGroupMembers fetched, and
 * sorts. applyFilter narrows loaded into entries and rebuilds the letter-section table. The column
 * getters read the entry at the cursor's current position; getEntry and its aliases index entries
 * directly. A setting takes effect only at the next load or filter pass.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.database.AbstractCursor;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.xiaomi.channel.caches.BuddyCache;
import com.xiaomi.channel.common.data.BuddyEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The buddies of BuddyCache whose buddyType is a key of the type map, in the cache's name order
 * and grouped by the section that the map gives each type. A filter narrows the loaded rows to
 * those whose display name or pinyin index contains it. As a Cursor each row reads the columns
 * of COLUMNS from its entry; the entries hold no phone number, so phone_num reads null.
 */
public class BuddyListCursor extends AbstractCursor {
    /**
     * The array index of each name is the column number that columnValue switches on (0 to 4), so
     * reordering these means reordering that switch too.
     */
    static final String[] COLUMNS = {
        "_id", "display_name", "ACCOUNT_NAME", "phone_num", "type"
    };

    /** Letter sections A=0 through Z=25 and '#'=26. */
    private static final int LETTER_COUNT = 27;

    protected final Context context;

    /** Buddy type to section rank; null accepts every type. */
    final Map<Integer, Integer> typeOrder = new HashMap<Integer, Integer>();

    /**
     * acceptsType reads this map and typeOrder holds a copy of its pairs. When it is null, either
     * never set or set to null, every buddy type passes load.
     */
    private SparseIntArray typeMap = null;

    /**
     * Matched by accountId through List.contains, so an entry is dropped when its account equals
     * any string in the list.
     */
    private List<String> exceptList = null;

    private String groupAccount = null;

    /**
     * Non-null only after queryGroupMembers ran with a group account. While set, load reads these
     * members instead of the cache, skips the type check and is not sorted by requery.
     */
    private List<BuddyEntry> groupMembers = null;

    /**
     * Read only by query(). requery() ignores it.
     */
    private int limit = 0;

    private String filter = null;

    /**
     * Everything the last load kept, before the filter. With no filter, entries is this same list
     * object rather than a copy.
     */
    private ArrayList<BuddyEntry> loaded = new ArrayList<BuddyEntry>();

    /**
     * The rows the cursor exposes. getCount, the column getters, getEntry and letterPositions all
     * index into this list.
     */
    private ArrayList<BuddyEntry> entries = new ArrayList<BuddyEntry>();

    /**
     * For each of the 27 sections, the first index in entries whose initial falls there, or -1
     * when none does. Rebuilt by refresh whenever entries changes.
     */
    private int[] letterPositions = new int[LETTER_COUNT];

    public BuddyListCursor(Context context) {
        this.context = context;
    }

    /**
     * The old pairs are cleared first, so a smaller map leaves no stale types behind. For example,
     * a map {1→0, 8→1} leaves typeOrder as {1=0, 8=1}, and setting null leaves it empty.
     */
    public void setTypeMap(SparseIntArray typeMap) {
        this.typeMap = typeMap;
        typeOrder.clear();
        if (typeMap != null) {
            for (int i = 0; i < typeMap.size(); i++) {
                typeOrder.put(typeMap.keyAt(i), typeMap.valueAt(i));
            }
        }
    }

    /**
     * This setter and the three after it all replace the same single map, so whichever ran last is
     * the one in force.
     */
    public void setViewTypes(SparseIntArray viewTypes) {
        setTypeMap(viewTypes);
    }

    public void setSectionTypes(SparseIntArray sectionTypes) {
        setTypeMap(sectionTypes);
    }

    public void setVisibleTypes(SparseIntArray visibleTypes) {
        setTypeMap(visibleTypes);
    }

    public void setSectionIndexes(SparseIntArray sectionIndexes) {
        setTypeMap(sectionIndexes);
    }

    /** Accounts in the list are left out of the rows. */
    public void setExceptList(List<String> accounts) {
        this.exceptList = accounts;
    }

    public void setExcludeList(List<String> accounts) {
        setExceptList(accounts);
    }

    public void setGroupAccount(String groupAccount) {
        this.groupAccount = groupAccount;
    }

    /** At most limit rows are kept by query(); 0 keeps all. */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setQuery(String query) {
        setFilter(query);
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    protected boolean acceptsType(int sortType) {
        // indexOfKey is negative for a missing key, so only the keys of the map pass, whatever
        // their values are.
        return typeMap == null || typeMap.indexOfKey(sortType) >= 0;
    }

    /** Makes the members of the group account the source of the next load. */
    public void queryGroupMembers() {
        // A null group account clears groupMembers, which returns the next load to the whole
        // cache. The member list is fetched here once and reused by every later load until this
        // runs again, for example through refreshData.
        groupMembers = (groupAccount == null) ? null : BuddyCache.getGroupMembers(groupAccount);
    }

    private ArrayList<BuddyEntry> load() {
        ArrayList<BuddyEntry> result = new ArrayList<BuddyEntry>();
        Iterable<BuddyEntry> source = (groupMembers != null) ? groupMembers : BuddyCache.getSortedEntries();
        for (BuddyEntry entry : source) {
            // Group members skip the type check but still go through the except list below.
            if (groupMembers == null && !acceptsType(entry.buddyType)) {
                continue;
            }
            if (exceptList != null && exceptList.contains(entry.accountId)) {
                continue;
            }
            result.add(entry);
        }
        return result;
    }

    /** Loads the rows in name order, grouped by the rank of their type. */
    @Override
    public boolean requery() {
        loaded = load();
        // Only the cache source with a type map is re-sorted. In every other case the source order
        // stands.
        if (groupMembers == null && typeMap != null) {
            Collections.sort(loaded, new BuddyOrderComparator(this));
        }
        applyFilter();
        // Called last, after entries and the sections are rebuilt, so anything it notifies already
        // sees the new rows.
        return super.requery();
    }

    /** Loads the rows newest relation first, cut to the limit. */
    public void query() {
        loaded = load();
        // Unlike requery, this sorts any source and ignores the type map. It does not call
        // super.requery, so observers are not told of the new rows.
        Collections.sort(loaded, new BuddyTimeComparator(this));
        // The limit applies before the filter. For example, with limit 10 and 25 loaded buddies
        // the first 10 are kept, and a filter may then leave fewer than 10.
        if (limit > 0 && loaded.size() > limit) {
            // Copied into a new list so loaded does not stay a view backed by the full sorted
            // list.
            loaded = new ArrayList<BuddyEntry>(loaded.subList(0, limit));
        }
        applyFilter();
    }

    public void refreshData() {
        // Re-fetches the group members first so that requery sees changes to the group, then
        // reloads.
        if (groupAccount != null) {
            queryGroupMembers();
        }
        requery();
    }

    public void reload() {
        requery();
    }

    /**
     * This and loadSections only rebuild the letter sections over the current entries. They
     * neither reload nor re-filter.
     */
    public void prepare() {
        refresh();
    }

    public void loadSections() {
        refresh();
    }

    public void publishResults() {
        // Re-applies the current filter to the rows already loaded, without going back to
        // BuddyCache.
        applyFilter();
    }

    /** Narrows the loaded rows to the filter and rebuilds the letter sections. */
    public void applyFilter() {
        // A null or empty filter keeps every loaded row.
        if (TextUtils.isEmpty(filter)) {
            entries = loaded;
        } else {
            // Case is folded on both sides. For example, filter "Li" keeps "Alice", and also any
            // name whose pinyin index contains "li".
            String key = filter.toLowerCase();
            ArrayList<BuddyEntry> result = new ArrayList<BuddyEntry>();
            for (BuddyEntry entry : loaded) {
                String name = entry.getDisplayName();
                // An entry with no display name never matches a non-empty filter.
                if (name != null && (name.toLowerCase().contains(key)
                        || BuddyCache.getPinyinIndex(name).toLowerCase().contains(key))) {
                    result.add(entry);
                }
            }
            entries = result;
        }
        // Positions shift whenever the filter changes, so the section table is always rebuilt
        // here.
        refresh();
    }

    /** Rebuilds the first position of each letter section. */
    public void refresh() {
        // Filled into a fresh array and swapped in at the end. For example, entries Alice, Amy,
        // Bob give A=0, B=2 and -1 for every other section.
        int[] positions = new int[LETTER_COUNT];
        for (int i = 0; i < LETTER_COUNT; i++) {
            positions[i] = -1;
        }
        for (int pos = 0; pos < entries.size(); pos++) {
            int section = letterIndex(entries.get(pos).getDisplayName());
            // Only the first row of each section is recorded, so a section whose rows are not
            // contiguous still points at its earliest one.
            if (positions[section] == -1) {
                positions[section] = pos;
            }
        }
        letterPositions = positions;
    }

    private static int letterIndex(String name) {
        char initial = BuddyCache.getInitial(name);
        // Expects getInitial to give an upper-case letter or '#'. For example, 'C' maps to 2 and
        // '#' maps to 26.
        return (initial == '#') ? 26 : initial - 'A';
    }

    /** First row of letter section letter (A=0 ... '#'=26), or -1 when it has none. */
    public int getSectionPosition(int letter) {
        // An index outside 0 to 26 gives -1 instead of reading past the array.
        if (letter < 0 || letter >= LETTER_COUNT) {
            return -1;
        }
        return letterPositions[letter];
    }

    /** First row of the first non-empty letter section after letter, or -1 when there is none. */
    public int getLetterPosition(int letter) {
        // Starts after letter, skipping letter's own section. For example, with B and C empty and
        // D at row 5, letter 1 gives 5. The i >= 0 check lets a letter below -1 start from A.
        for (int i = letter + 1; i < LETTER_COUNT; i++) {
            if (i >= 0 && letterPositions[i] != -1) {
                return letterPositions[i];
            }
        }
        return -1;
    }

    /** The buddies of that type in the cache, whether or not this cursor lists them. */
    public int countByType(int type) {
        // Reads the cache directly, so neither the filter nor the except list affects the count.
        return BuddyCache.countByType(type);
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public String[] getColumnNames() {
        return COLUMNS;
    }

    private Object columnValue(int column) {
        // Uses the cursor's current position, which AbstractCursor moves, so moveToPosition must
        // come before any getter.
        BuddyEntry entry = entries.get(getPosition());
        switch (column) {
        case 0:
            return entry.rowId;
        case 1:
            return entry.getDisplayName();
        case 2:
            return entry.accountId;
        case 3:
            // phone_num is null for every row.
            return null;
        case 4:
            return entry.buddyType;
        default:
            // Any column outside 0 to 4 throws instead of returning a value.
            throw new IllegalArgumentException("column " + column);
        }
    }

    @Override
    public String getString(int column) {
        Object value = columnValue(column);
        // Numeric fields come back as their decimal text, for example rowId 42 as "42".
        return value == null ? null : value.toString();
    }

    @Override
    public long getLong(int column) {
        Object value = columnValue(column);
        // Numbers pass through unchanged. A String value, such as a display name or account, must
        // parse as a long, or parseLong throws NumberFormatException.
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong((String) value);
    }

    @Override
    public int getInt(int column) {
        // Narrowing keeps only the low bits. For example, a long of 4294967301 (2^32 + 5) reads as
        // 5 here.
        return (int) getLong(column);
    }

    @Override
    public short getShort(int column) {
        return (short) getLong(column);
    }

    @Override
    public float getFloat(int column) {
        // This and getDouble widen the long value, so they only ever return whole numbers.
        return getLong(column);
    }

    @Override
    public double getDouble(int column) {
        return getLong(column);
    }

    @Override
    public boolean isNull(int column) {
        // Only phone_num, or a field that is itself null, reads as null.
        return columnValue(column) == null;
    }

    public BuddyEntry getEntry(int position) {
        // Indexes entries directly, regardless of the cursor position. A position outside 0 to
        // getCount()-1 throws IndexOutOfBoundsException.
        return entries.get(position);
    }

    public BuddyEntry getBuddy(int position) {
        return getEntry(position);
    }

    public BuddyEntry getBuddyEntry(int position) {
        return getEntry(position);
    }

    public String getDisplayName(int position) {
        return getEntry(position).getDisplayName();
    }

    @Override
    public void close() {
        // The rows and sections are emptied before the superclass close, so getCount is 0 and
        // every section reads -1 afterwards.
        loaded = new ArrayList<BuddyEntry>();
        entries = loaded;
        refresh();
        super.close();
    }
}
