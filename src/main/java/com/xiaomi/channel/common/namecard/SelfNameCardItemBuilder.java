/*
 * Builds, in display order, the item list of the user's own card from a BuddyEntryDetail: a
 * completeness bar or a top spacer, the signature, the basic info group, the third-party account
 * group, the experience group and the contact group, then a closing spacer. Each CardKey gets a
 * type, a label pair, two resource ids, two field name strings and, last, a background resource
 * that SelfNameCardAdapter reads back as flags. Each group opens with a type 25 header, and its
 * rows get top, middle and bottom backgrounds so that they draw as one block.
 */
package com.xiaomi.channel.common.namecard;

import android.util.Pair;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.utils.JIDUtils;

import java.util.ArrayList;

public class SelfNameCardItemBuilder {

    public static ArrayList<CardKey> buildItems(NameCardActivity activity, BuddyEntryDetail buddyDetail) {
        ArrayList items = new ArrayList();
        // A score under 100 puts the completeness bar first; e.g. a score of 100 gives a blank
        // type 27 spacer there instead.
        if (NameCardActivity.calculateProfileScore(buddyDetail, (CommonApplication)activity.getApplicationContext()) < 100)
        {
            CardKey progressItem = new CardKey(1, null, 0, 0, null, null, 0);
            items.add(progressItem);
        } else
        {
            Pair footerLabel = new Pair("", "");
            CardKey footerItem = new CardKey(27, footerLabel, 0, 0, "", "", 0);
            items.add(footerItem);
        }
        String signature;
        // A null signature shows as empty, and each run of newlines becomes one space; e.g.
        // "a\n\nb" shows as "a b".
        if (buddyDetail.entry.signature == null)
            signature = "";
        else
            signature = buddyDetail.entry.signature.replaceAll("\n+", " ");
        Pair signatureLabel = new Pair(activity.getString(ResourceIds.label_signature), signature);
        items.add(new CardKey(20, signatureLabel, ResourceIds.edit_signature_title, ResourceIds.edit_signature_hint, "signature", "signature", DrawableResources.bg_item_single));
        Pair basicInfoHeader = new Pair("", activity.getString(ResourceIds.header_basic_info));
        items.add(new CardKey(25, basicInfoHeader, 0, 0, "", "", 0));
        // The account id row shows only the node part of the account JID, as returned by
        // JIDUtils.getNode.
        Pair accountIdLabel = new Pair(activity.getString(ResourceIds.label_account_id), JIDUtils.getNode(buddyDetail.entry.accountId));
        items.add(new CardKey(11, accountIdLabel, 0, 0, null, null, DrawableResources.bg_item_top));
        Pair nicknameLabel = new Pair(activity.getString(ResourceIds.label_nickname), buddyDetail.entry.getDisplayName());
        items.add(new CardKey(17, nicknameLabel, ResourceIds.edit_nickname_title, ResourceIds.edit_nickname_hint, "nick", "display_name", DrawableResources.bg_item_middle));
        Pair sexLabel = new Pair(activity.getString(ResourceIds.label_sex), buddyDetail.entry.gender);
        items.add(new CardKey(4, sexLabel, 0, 0, "sex", "sex", DrawableResources.bg_item_middle));
        // The birthday row shows buddyDetail.note and the bio row shows buddyDetail.title.
        Pair birthdayLabel = new Pair(activity.getString(ResourceIds.label_birthday), buddyDetail.note);
        items.add(new CardKey(6, birthdayLabel, ResourceIds.edit_birthday_title, 0, "birth", "birthday", DrawableResources.bg_item_middle));
        CardKey locationItem = new CardKey(5, new Pair(activity.getString(ResourceIds.label_location), buddyDetail.entry.location), ResourceIds.edit_location_title, ResourceIds.edit_location_hint, "city", "location", DrawableResources.bg_item_middle);
        items.add(locationItem);
        items.add(new CardKey(9, new Pair(activity.getString(ResourceIds.label_bio), buddyDetail.title), ResourceIds.edit_bio_title, ResourceIds.edit_bio_hint, "intro", "bio", DrawableResources.bg_item_bottom));
        Pair snsHeader = new Pair("", activity.getString(ResourceIds.header_sns_accounts));
        items.add(new CardKey(25, snsHeader, 0, 0, "", "", 0));
        // The account row has a null label; the adapter builds this row from the entry's settings
        // and never reads its label.
        items.add(new CardKey(24, null, ResourceIds.sns_account_title, 0, null, null, DrawableResources.bg_item_single));
        Pair experienceHeader = new Pair("", activity.getString(ResourceIds.header_experience));
        items.add(new CardKey(25, experienceHeader, 0, 0, "", "", 0));
        ArrayList<CardKey> companyItems = NameCardUtils.parseCompanyEntries(activity, buddyDetail.entry.workInfo);
        ArrayList<CardKey> schoolItems = NameCardUtils.parseSchoolEntries(activity, buddyDetail.entry.detailInfo);
        // The add row defaults to the bottom background and closes the experience group.
        CardKey addExperienceItem = new CardKey(30, null, 0, 0, "", "", DrawableResources.bg_item_bottom);
        // Pick the row backgrounds so the two lists and the add entry form one group
        if (companyItems.size() != 0 && schoolItems.size() != 0)
        {
            companyItems.get(0).flags = DrawableResources.bg_item_top;
            // With 5 companies and 5 schools the add row is left out, so the last school becomes
            // the bottom; with 2 and 3 the add row stays the bottom and only the first company
            // becomes the top.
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
            addExperienceItem.flags = DrawableResources.bg_item_single;
        }
        items.addAll(companyItems);
        items.addAll(schoolItems);
        // The add entry is shown unless both lists hold five or more items
        if (companyItems.size() < 5 || schoolItems.size() < 5)
            items.add(addExperienceItem);
        Pair contactHeader = new Pair("", activity.getString(ResourceIds.header_contact));
        items.add(new CardKey(25, contactHeader, 0, 0, "", "", 0));
        items.addAll(NameCardUtils.buildContactEntries(activity, buddyDetail));
        Pair endSpacerLabel = new Pair("", "");
        items.add(new CardKey(27, endSpacerLabel, 0, 0, "", "", 0));
        return items;
    }
}
