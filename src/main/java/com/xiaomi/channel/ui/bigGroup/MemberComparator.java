package com.xiaomi.channel.ui.bigGroup;

import com.xiaomi.channel.data.GroupMember;

import java.util.Comparator;

class MemberComparator implements Comparator {
    final BigGroupMemberActivity activity;

    MemberComparator(BigGroupMemberActivity bigGroupMemberActivity) {
        this.activity = bigGroupMemberActivity;
    }

    // higher role first, then ascending by numeric uuid
    public int compareMembers(GroupMember groupMember, GroupMember groupMember2) {
        if (groupMember == null || groupMember2 == null) {
            return 0;
        }
        if (groupMember.getRole() > groupMember2.getRole()) {
            return -1;
        }
        if (groupMember.getRole() < groupMember2.getRole()) {
            return 1;
        }
        if (Long.parseLong(groupMember.getAccount()) >= Long.parseLong(groupMember2.getAccount())) {
            return 1;
        }
        return -1;
    }

    public int compare(Object first, Object second) {
        return compareMembers((GroupMember) first, (GroupMember) second);
    }
}
