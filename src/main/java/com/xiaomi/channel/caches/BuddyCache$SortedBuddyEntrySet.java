package com.xiaomi.channel.caches;

import com.xiaomi.channel.common.data.BuddyEntry;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Vector of entries kept in compare order, where entries with the same account count as equal.
 */
public class BuddyCache$SortedBuddyEntrySet implements Iterable<BuddyEntry> {
    private final Vector<BuddyEntry> entries;

    public void clear() {
        entries.clear();
    }

    public BuddyCache$SortedBuddyEntrySet() {
        entries = new Vector<BuddyEntry>();
    }

    public BuddyCache$SortedBuddyEntrySet(Collection<BuddyEntry> others) {
        // The TreeSet sorts using compare and drops entries that compare as 0, so only one entry
        // per account survives.
        TreeSet<BuddyEntry> tmp = new TreeSet<BuddyEntry>(new BuddyEntryComparator(this));
        tmp.addAll(others);
        entries = new Vector<BuddyEntry>();
        entries.addAll(tmp);
    }

    /**
     * Binary search for the slot, then a one-step adjustment so a greater value lands after its
     * neighbour. An entry with the same account is not replaced, so callers remove the old copy
     * first.
     */
    public void insert(BuddyEntry value) {
        int insertPos = 0;
        int startIdx = 0;
        int endIdx = entries.size();
        while (startIdx < endIdx) {
            int middle = (startIdx + endIdx) / 2;
            BuddyEntry cursor = entries.elementAt(middle);
            int result = compare(value, cursor);
            if (result == 0) {
                insertPos = middle;
                break;
            } else if (result > 0) {
                startIdx = middle + 1;
            } else {
                endIdx = middle - 1;
            }
            insertPos = startIdx;
        }

        if (insertPos < entries.size()) {
            BuddyEntry targetPos = entries.elementAt(insertPos);
            if (compare(value, targetPos) > 0) {
                insertPos++;
            }
        }

        entries.add(insertPos, value);
    }

    public void insertAll(Collection<BuddyEntry> col) {
        for (BuddyEntry entry : col) {
            insert(entry);
        }
    }

    /**
     * Linear search by account name rather than by order, so it works even after the entry's name,
     * and with it its position, has changed.
     */
    public void remove(BuddyEntry value) {
        int targetIndex = -1;
        for (int i = 0; i < entries.size(); i++) {
            if (value.accountId.equals(entries.get(i).accountId)) {
                targetIndex = i;
                break;
            }
        }

        if (targetIndex >= 0) {
            entries.remove(targetIndex);
        }
    }

    @Override
    public Iterator<BuddyEntry> iterator() {
        return entries.iterator();
    }

    @Override
    public Object clone() {
        BuddyCache$SortedBuddyEntrySet dest = new BuddyCache$SortedBuddyEntrySet();
        // Holds the Vector lock so the copy is taken as one consistent snapshot.
        synchronized (entries) {
            dest.entries.addAll(entries);
        }
        return dest;
    }

    /**
     * Orders by first-letter pinyin index with "#" last; equal indexes fall back to row id so
     * different accounts never compare as 0. For example "Li" against "#1" gives -1.
     */
    public int compare(BuddyEntry a, BuddyEntry b) {
        int ret = 1;

        if (a.accountId.equals(b.accountId)) {
            ret = 0;
        } else {
            String displayName = a.getDisplayName();
            String targetName = b.getDisplayName();

            // #表示以非字母开头的用户，排到最后
            String p1 = BuddyCache.getPinyinIndex(displayName);
            String p2 = BuddyCache.getPinyinIndex(targetName);

            p1 = (p1 == null ? "" : p1);
            p2 = (p2 == null ? "" : p2);

            if (p1 != null && p2 != null && p1.equals(p2)) {
                ret = (a.rowId <= b.rowId) ? (-1) : 1;
            } else {
                if (p1.contains("#") && !p2.contains("#")) {
                    ret = 1;
                } else if (!p1.contains("#") && p2.contains("#")) {
                    ret = -1;
                } else {
                    ret = BuddyCache.collator.compare(p1, p2);
                }
            }
        }

        return ret;
    }
}
