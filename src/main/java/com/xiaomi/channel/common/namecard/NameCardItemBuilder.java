/*
 * Builds the ordered list of CardKey rows that a name card screen shows for one buddy. The single
 * static method walks the detail record top to bottom and appends rows in display order. Before
 * each group it decides to show, it adds a type-25 header row (empty left text, section title on
 * the right). Most rows depend on their source field being non-empty. The personal-info header,
 * account-id row, nickname row and a closing type-27 row are added on every call.
 */
package com.xiaomi.channel.common.namecard;

import android.text.TextUtils;
import android.util.Pair;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.data.ExternalIdMap;
import com.xiaomi.channel.common.utils.JIDUtils;

import java.util.ArrayList;

public class NameCardItemBuilder {
    /**
     * Needs the activity for its application context and string lookups. buddyDetail and
     * buddyDetail.entry are dereferenced without checks, so both must be non-null. Each call
     * returns a new list.
     */
    public static ArrayList<CardKey> buildItems(NameCardActivity activity,
                                                BuddyEntryDetail buddyDetail) {
        ArrayList<CardKey> keys = new ArrayList<CardKey>();
        // This may be null; isSNSBinded checks for that before asking for settings for the network
        // type.
        ExternalIdMap externalIds = buddyDetail.entry.getExternalIdSettings();
        // The application context is cast to CommonApplication, so the activity must belong to
        // that application class or the cast throws.
        String thirdPartyNetworkType = ((CommonApplication) activity.getApplicationContext())
                .getThirdPartyType();
        boolean isSNSBinded = externalIds != null
                && externalIds.hasSettings(thirdPartyNetworkType);
        // Only buddy types 1, 114 and 12 get the type-26 row below.
        boolean hasBinded = (1 == buddyDetail.entry.buddyType
                || 114 == buddyDetail.entry.buddyType || 12 == buddyDetail.entry.buddyType);
        // Third-party account section header, shown if any of its items follows
        if (isSNSBinded || hasBinded || !TextUtils.isEmpty(buddyDetail.extra)) {
            CardKey thirdPartyHeader = new CardKey(25, new Pair<String, String>("",
                    activity.getString(ResourceIds.namecard_section_title_third_account)), 0, 0, "", "", 0);
            keys.add(thirdPartyHeader);
        }
        if (isSNSBinded) {
            CardKey item = new CardKey(24, null, ResourceIds.external_id_container, 0, null, null, 0);
            keys.add(item);
        }
        if (hasBinded) {
            CardKey item = new CardKey(26, null, 0, 0, null, null, 0);
            keys.add(item);
        }
        // The same extra string both triggers the third-party header above and fills the type-31
        // row here.
        String relationExtra = buddyDetail.extra;
        if (!TextUtils.isEmpty(relationExtra)) {
            CardKey key = new CardKey(
                    31,
                    new Pair<String, String>(activity.getString(ResourceIds.display_basic_relationship),
                            relationExtra),
                    0,
                    0,
                    "recommend", "what_relation", DrawableResources.namecard_item_default);
            keys.add(key);
        }
        // /////////////////////// SHOW BASIC PROFILE //////////////////////
        if (NameCardUtils.hasDescription(buddyDetail)) {
            // Overall.
            CardKey key = new CardKey(
                    25,
                    new Pair<String, String>("",
                            activity.getString(ResourceIds.namecard_section_title_basic_profile)),
                    0, 0, "", "", 0);
            keys.add(key);
            final String overall = buddyDetail.entry.getResolvedSubtitle();
            key = new CardKey(
                    14,
                    new Pair<String, String>(activity.getString(ResourceIds.o_name_overall), overall),
                    0, 0, null, null, DrawableResources.namecard_item_default);
            keys.add(key);
        }
        // Nothing guards this header, so every card has at least this header, the account-id row,
        // the nickname row and the closing row.
        CardKey key = new CardKey(
                25,
                new Pair<String, String>("",
                        activity.getString(ResourceIds.namecard_section_title_personal_info)), 0,
                0, "", "", 0);
        keys.add(key);
        // JIDUtils.getNode reduces the account id to its node part. UploadFieldTask sends this
        // same value as uuid.
        key = new CardKey(
                11,
                new Pair<String, String>(activity.getString(ResourceIds.label_account_id),
                        JIDUtils.getNode(buddyDetail.entry.accountId)), 0, 0, null, null,
                DrawableResources.namecard_item_nickname);
        keys.add(key);
        key = new CardKey(21, new Pair<String, String>(activity.getString(ResourceIds.display_profile_phonetic_nickname), buddyDetail.entry.nickname), 0,
                0, null, "comments", DrawableResources.namecard_item_default);
        keys.add(key);
        String relation;
        // The remark row appears only for these six buddy types. Any other type skips it even when
        // remarkName is set.
        if (1 == buddyDetail.entry.buddyType
                || 17 == buddyDetail.entry.buddyType
                || 6 == buddyDetail.entry.buddyType
                || 16 == buddyDetail.entry.buddyType
                || 7 == buddyDetail.entry.buddyType
                || 14 == buddyDetail.entry.buddyType) {
            relation = buddyDetail.entry.remarkName;
            key = new CardKey(19,
                    new Pair<String, String>(activity.getString(ResourceIds.display_profile_relation), relation),
                    ResourceIds.namecard_memo_selector,
                    ResourceIds.namecard_memo_action_selector, null, "comments",
                    DrawableResources.namecard_item_default);
            keys.add(key);
        }
        String group = buddyDetail.getGroupName();
        if (!TextUtils.isEmpty(group)) {
            key = new CardKey(4,
                    new Pair<String, String>(activity.getString(ResourceIds.label_sex),
                            buddyDetail.getAvatarUrl()), 0, 0, "sex",
                    "sex", DrawableResources.namecard_item_default);
            keys.add(key);
        }
        final String mobile = buddyDetail.note;
        if (!TextUtils.isEmpty(mobile)) {
            key = new CardKey(
                    6,
                    new Pair<String, String>(
                            activity.getString(ResourceIds.namecard_mobile),
                            buddyDetail.note), ResourceIds.buddyinfo_mobilenumber_call_selector,
                    0, "birth", "birthday", DrawableResources.namecard_item_default);
            keys.add(key);
        }
        final String extraJson = buddyDetail.entry.extraJson;
        if (!TextUtils.isEmpty(extraJson)) {
            key = new CardKey(
                    5,
                    new Pair<String, String>(
                            activity.getString(ResourceIds.namecard_address), buddyDetail.entry.extraJson),
                    ResourceIds.buddyinfo_phone_selector, ResourceIds.location_note_selector,
                    "city", "location", DrawableResources.namecard_item_default);
            keys.add(key);
        }
        // A title made only of whitespace, such as "  ", adds no row. A title that passes is shown
        // with its original, untrimmed text.
        if (buddyDetail.title != null && !TextUtils.isEmpty(buddyDetail.title.trim())) {
            key = new CardKey(
                    9,
                    new Pair<String, String>(activity.getString(ResourceIds.post_item_signature),
                            buddyDetail.title), ResourceIds.namecard_signature_selector,
                    ResourceIds.namecard_signature_action_selector, "intro",
                    "bio", DrawableResources.namecard_item_signature);
            keys.add(key);
        }
        // Both lists are parsed on every call, even when no work section is added.
        ArrayList<CardKey> companyKeys = NameCardUtils.parseCompanyEntries(activity,
                buddyDetail.entry.workInfo);
        ArrayList<CardKey> schoolKeys = NameCardUtils.parseSchoolEntries(activity,
                buddyDetail.entry.detailInfo);
        // The header needs both raw text and at least one parsed row. For example, workInfo of
        // "[]" is non-empty text but yields no keys, so no section appears. Company rows always
        // come before school rows.
        if ((!TextUtils.isEmpty(buddyDetail.entry.workInfo) || !TextUtils
                .isEmpty(buddyDetail.entry.detailInfo))
                && (companyKeys.size() != 0 || schoolKeys.size() != 0)) {
            key = new CardKey(25,
                    new Pair<String, String>("",
                            activity.getString(ResourceIds.namecard_section_title_work_info)), 0,
                    0, "", "", 0);
            keys.add(key);
            keys.addAll(companyKeys);
            keys.addAll(schoolKeys);
        }
        // Added last on every call, so a type-27 row always closes the list.
        key = new CardKey(27,
                new Pair<String, String>("", ""), 0, 0, "", "", 0);
        keys.add(key);

        return keys;
    }
}
