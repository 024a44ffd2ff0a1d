/*
 * A plain holder of the strings a themed card draws; its public fields are filled once by the
 * constructor from a BuddyEntry, and MyCardActivity.buildCard hands it to CardBuilder.
 */
package com.xiaomi.channel.common.namecard.mycard;

import com.xiaomi.channel.common.data.BuddyEntry;

import java.util.ArrayList;

/**
 * The texts and the avatar that a card layout shows, taken from the user's own entry.
 */
public class CardData {
    public String icon;
    public String nickname;
    public String location;
    public String coorp;
    public String school;
    public String sign;
    public String uuid;

    /**
     * The first company and the primary school stand for the lists; missing values stay empty.
     */
    public CardData(BuddyEntry entry, String uuid) {
        // icon and nickname are copied as they are, without the empty-string fallback the other
        // fields get.
        this.icon = entry.photoUrl;
        this.nickname = entry.getDisplayName();
        this.location = entry.location == null ? "" : entry.location;
        ArrayList<String> companies = entry.getWorkNames();
        // e.g. companies [A, B] give "A", while a null or empty list gives "".
        this.coorp = companies == null || companies.isEmpty() ? "" : companies.get(0);
        String school = entry.getPrimaryDetail();
        this.school = school == null ? "" : school;
        this.sign = entry.signature == null ? "" : entry.signature;
        this.uuid = uuid;
    }
}
