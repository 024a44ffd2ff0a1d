package com.xiaomi.channel.common.namecard;

import android.util.Pair;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.utils.JIDUtils;

import java.util.ArrayList;

public class SelfNameCardItemBuilder {

    public static ArrayList<CardKey> buildItems(NameCardActivity namecardactivity, BuddyEntryDetail buddyentrydetail) {
        ArrayList arraylist = new ArrayList();
        if (NameCardActivity.calculateProfileScore(buddyentrydetail, (CommonApplication)namecardactivity.getApplicationContext()) < 100)
        {
            CardKey cardkey1 = new CardKey(1, null, 0, 0, null, null, 0);
            arraylist.add(cardkey1);
        } else
        {
            Pair pair = new Pair("", "");
            CardKey cardkey = new CardKey(27, pair, 0, 0, "", "", 0);
            arraylist.add(cardkey);
        }
        String s;
        if (buddyentrydetail.entry.signature == null)
            s = "";
        else
            s = buddyentrydetail.entry.signature.replaceAll("\n+", " ");
        Pair pair1 = new Pair(namecardactivity.getString(ResourceIds.label_signature), s);
        arraylist.add(new CardKey(20, pair1, ResourceIds.edit_signature_title, ResourceIds.edit_signature_hint, "signature", "signature", DrawableResources.bg_item_single));
        Pair pair5 = new Pair("", namecardactivity.getString(ResourceIds.header_basic_info));
        arraylist.add(new CardKey(25, pair5, 0, 0, "", "", 0));
        Pair pair2 = new Pair(namecardactivity.getString(ResourceIds.label_account_id), JIDUtils.getNode(buddyentrydetail.entry.accountId));
        arraylist.add(new CardKey(11, pair2, 0, 0, null, null, DrawableResources.bg_item_top));
        Pair pair3 = new Pair(namecardactivity.getString(ResourceIds.label_nickname), buddyentrydetail.entry.getDisplayName());
        arraylist.add(new CardKey(17, pair3, ResourceIds.edit_nickname_title, ResourceIds.edit_nickname_hint, "nick", "display_name", DrawableResources.bg_item_middle));
        Pair pair4 = new Pair(namecardactivity.getString(ResourceIds.label_sex), buddyentrydetail.entry.gender);
        arraylist.add(new CardKey(4, pair4, 0, 0, "sex", "sex", DrawableResources.bg_item_middle));
        Pair pair6 = new Pair(namecardactivity.getString(ResourceIds.label_birthday), buddyentrydetail.note);
        arraylist.add(new CardKey(6, pair6, ResourceIds.edit_birthday_title, 0, "birth", "birthday", DrawableResources.bg_item_middle));
        CardKey cardkey3 = new CardKey(5, new Pair(namecardactivity.getString(ResourceIds.label_location), buddyentrydetail.entry.location), ResourceIds.edit_location_title, ResourceIds.edit_location_hint, "city", "location", DrawableResources.bg_item_middle);
        arraylist.add(cardkey3);
        arraylist.add(new CardKey(9, new Pair(namecardactivity.getString(ResourceIds.label_bio), buddyentrydetail.title), ResourceIds.edit_bio_title, ResourceIds.edit_bio_hint, "intro", "bio", DrawableResources.bg_item_bottom));
        Pair pair7 = new Pair("", namecardactivity.getString(ResourceIds.header_sns_accounts));
        arraylist.add(new CardKey(25, pair7, 0, 0, "", "", 0));
        arraylist.add(new CardKey(24, null, ResourceIds.sns_account_title, 0, null, null, DrawableResources.bg_item_single));
        Pair pair8 = new Pair("", namecardactivity.getString(ResourceIds.header_experience));
        arraylist.add(new CardKey(25, pair8, 0, 0, "", "", 0));
        ArrayList<CardKey> companyItems = NameCardUtils.parseCompanyEntries(namecardactivity, buddyentrydetail.entry.workInfo);
        ArrayList<CardKey> schoolItems = NameCardUtils.parseSchoolEntries(namecardactivity, buddyentrydetail.entry.detailInfo);
        CardKey cardkey2 = new CardKey(30, null, 0, 0, "", "", DrawableResources.bg_item_bottom);
        // Pick the row backgrounds so the two lists and the add entry form one group
        if (companyItems.size() != 0 && schoolItems.size() != 0)
        {
            companyItems.get(0).flags = DrawableResources.bg_item_top;
            if (companyItems.size() >= 5 && schoolItems.size() >= 5)
                schoolItems.get(schoolItems.size() - 1).flags = DrawableResources.bg_item_bottom;
        } else
        if (companyItems.size() != 0 && schoolItems.size() == 0)
        {
            companyItems.get(0).flags = DrawableResources.bg_item_top;
        } else
        if (companyItems.size() == 0 && schoolItems.size() != 0)
        {
            schoolItems.get(0).flags = DrawableResources.bg_item_top;
        } else
        if (companyItems.size() == 0 && schoolItems.size() == 0)
        {
            cardkey2.flags = DrawableResources.bg_item_single;
        }
        arraylist.addAll(companyItems);
        arraylist.addAll(schoolItems);
        // The add entry is shown unless both lists hold five or more items
        if (companyItems.size() < 5 || schoolItems.size() < 5)
            arraylist.add(cardkey2);
        Pair pair9 = new Pair("", namecardactivity.getString(ResourceIds.header_contact));
        arraylist.add(new CardKey(25, pair9, 0, 0, "", "", 0));
        arraylist.addAll(NameCardUtils.buildContactEntries(namecardactivity, buddyentrydetail));
        Pair pair10 = new Pair("", "");
        arraylist.add(new CardKey(27, pair10, 0, 0, "", "", 0));
        return arraylist;
    }
}
