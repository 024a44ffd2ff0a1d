/*
 * Orders group members for BigGroupMemberActivity by role value, higher first, then by account
 * parsed as a long; for example role 3 sorts before role 2.
 */
package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.data.GroupMember;

import java.util.Comparator;

class MemberComparator implements Comparator {
    final BigGroupMemberActivity activity;

    MemberComparator(BigGroupMemberActivity bigGroupMemberActivity) {
        this.activity = bigGroupMemberActivity;
    }

    // higher role first, then ascending by numeric uuid
    public int compareMembers(GroupMember first, GroupMember second) {
        // A null on either side compares as equal.
        if (first == null || second == null) {
            return 0;
        }
        if (first.getRole() > second.getRole()) {
            return -1;
        }
        if (first.getRole() < second.getRole()) {
            return 1;
        }
        // Equal accounts return 1, not 0; a non-numeric account makes parseLong throw
        // NumberFormatException.
        if (Long.parseLong(first.getAccount()) >= Long.parseLong(second.getAccount())) {
            return 1;
        }
        return -1;
    }

    public int compare(Object first, Object second) {
        return compareMembers((GroupMember) first, (GroupMember) second);
    }
}
