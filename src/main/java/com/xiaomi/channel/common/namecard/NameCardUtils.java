/*
 * Builds and binds the header and the list rows of a NameCardActivity's name card. inflateNameCard
 * inflates the header, and bindCard fills its two avatar rows, subtitle, signature and divider.
 * bindActionButtons picks which buttons to show from the buddy type and wires each one to its
 * listener. The parse and build methods turn JSON school and work strings and the buddy's external
 * ids into CardKey rows, with background flags for middle, top, bottom or single items. Most
 * behavior differs between the user's own card (isSelfCard) and another buddy's card.
 */
package com.xiaomi.channel.common.namecard;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.IdResources;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.data.AppGlobals;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.BuddyEntryDetail;
import com.xiaomi.channel.common.data.ExternalIdMap;
import com.xiaomi.channel.common.network.HostGroup;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.AstrologyUtils;
import com.xiaomi.channel.common.utils.DisplayUtils;
import com.xiaomi.channel.common.utils.PhotoNameUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NameCardUtils {
    /**
     * Inflates the header with no parent, so the caller must attach the returned layout. It is
     * bound straight away to the activity's buddyDetail.
     */
    public static LinearLayout inflateNameCard(NameCardActivity activity) {
        LinearLayout namecard = (LinearLayout) activity.getLayoutInflater().inflate(
                LayoutIds.namecard_header, null);
        bindCard(activity, namecard, activity.buddyDetail);
        return namecard;
    }

    /**
     * Joins the non-empty parts in a fixed order: the value of getAvatarUrl, the age from note,
     * the zodiac sign from note, then getLatestName. The first flag stays true until a part is
     * written, so no separator ever leads. When every part is missing the result is an empty
     * string.
     */
    protected static String buildSubtitle(NameCardActivity activity, BuddyEntryDetail detail) {
        boolean first = true;
        StringBuilder sb = new StringBuilder();

        String providerName = detail.getAvatarUrl();
        if (!TextUtils.isEmpty(providerName)) {
            appendPart(sb, providerName, first);
            first = false;
        }
        // A negative age is treated as unknown and skipped.
        int age = AstrologyUtils.getAge(detail.note);
        if (age >= 0) {
            appendPart(sb, activity.getString(ResourceIds.age_format, age), first);
            first = false;
        }
        String zodiacSign = AstrologyUtils.getZodiacSign(activity, detail.note);
        if (!TextUtils.isEmpty(zodiacSign)) {
            appendPart(sb, zodiacSign, first);
            first = false;
        }
        String companyName = detail.entry.getLatestName();
        if (!TextUtils.isEmpty(companyName)) {
            appendPart(sb, companyName, first);
            first = false;
        }
        return sb.toString();
    }

    /**
     * Parses detailInfo as a JSON array of objects, each with a type and a list of schools. Type
     * "u" entries get the university label and "h" entries the high-school label, and objects of
     * any other type are skipped. Every school becomes a type-7 CardKey with the school edit title
     * and hint and a middle-row background. Empty input gives an empty list.
     */
    public static ArrayList<CardKey> parseSchoolEntries(NameCardActivity activity, String detailInfo) {
        ArrayList<CardKey> schoolEntries = new ArrayList<CardKey>();
        if (!TextUtils.isEmpty(detailInfo)) {
            try {
                JSONArray array = new JSONArray(detailInfo);
                int count = array.length();
                for (int i = 0; i < count; ++i) {
                    JSONObject one = array.getJSONObject(i);

                    // getString throws JSONException when "type" is absent, which sends control to
                    // the fallback row below.
                    if (one.getString("type").equals("u")) {
                        JSONArray list = one.getJSONArray("list");
                        int listCount = list.length();
                        for (int j = 0; j < listCount; ++j) {
                            JSONObject json = list.getJSONObject(j);
                            Pair<String, String> keyValue = new Pair<String, String>(activity.getString(ResourceIds.university_label),
                                    json.getString("name"));
                            CardKey cardKey = null;
                            // The department decides the detail text. No department adds no
                            // detail, and a department without a start passes the department
                            // alone. With both present, the detail is department_format applied to
                            // the department, the start and the enrollment_suffix string.
                            if (TextUtils.isEmpty(json.optString("department"))) {
                                cardKey = new CardKey(
                                        7, keyValue,
                                        ResourceIds.school_edit_title,
                                        ResourceIds.school_edit_hint,
                                        "school",
                                        "school",
                                        DrawableResources.card_item_bg_middle);
                            } else if (!TextUtils.isEmpty(json.optString("department")) && TextUtils.isEmpty(json.optString("start"))) {
                                cardKey = new CardKey(
                                        7, keyValue,
                                        ResourceIds.school_edit_title,
                                        ResourceIds.school_edit_hint,
                                        "school",
                                        "school",
                                        DrawableResources.card_item_bg_middle,
                                        json.getString("department"));
                            } else {
                                String department = activity.getString(ResourceIds.department_format,
                                        json.getString("department"), json.getString("start"), activity.getString(ResourceIds.enrollment_suffix));
                                cardKey = new CardKey(
                                        7, keyValue,
                                        ResourceIds.school_edit_title,
                                        ResourceIds.school_edit_hint,
                                        "school",
                                        "school",
                                        DrawableResources.card_item_bg_middle,
                                        department);
                            }

                            schoolEntries.add(cardKey);
                        }
                    } else if (one.getString("type").equals("h")) {
                        JSONArray list = one.getJSONArray("list");
                        int listCount = list.length();
                        for (int j = 0; j < listCount; ++j) {
                            JSONObject json = list.getJSONObject(j);
                            Pair<String, String> keyValue = new Pair<String, String>(
                                    activity.getString(ResourceIds.high_school_label),
                                    json.getString("name"));
                            // High-school rows carry only the name; any department or start fields
                            // are ignored.
                            CardKey cardKey = new CardKey(7,
                                    keyValue, ResourceIds.school_edit_title, ResourceIds.school_edit_hint, "school",
                                    "school",  DrawableResources.card_item_bg_middle);

                            schoolEntries.add(cardKey);
                        }
                    }
                }
            } catch (JSONException e) {
                // On any JSON failure, including input that is not JSON at all, the raw detailInfo
                // becomes one row under the generic school label. Rows parsed before the failure
                // stay in the list ahead of it.
                Pair<String, String> keyValue = new Pair<String, String>(
                        activity.getString(ResourceIds.school_label), detailInfo);
                CardKey cardKey = new CardKey(7,
                        keyValue, ResourceIds.school_edit_title, ResourceIds.school_edit_hint, "school",
                        "school",  DrawableResources.card_item_bg_middle);

                schoolEntries.add(cardKey);
            }
        }
        return schoolEntries;
    }

    /**
     * Hides the whole button bar on the user's own card. Otherwise it shows the bar and makes each
     * of the six buttons visible or gone according to buddyDetail.entry.buddyType. Two visible
     * buttons get left and right backgrounds, and a lone button gets the single background.
     */
    protected static void bindActionButtons(final NameCardActivity activity, View view, BuddyEntryDetail buddyDetail) {
        if (activity.isSelfCard()) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);

            View btnSendMessage = view.findViewById(IdRes.send_message_button);
            View btnAction = view.findViewById(IdRes.action_button);
            View btnSixin = view.findViewById(IdRes.sixin_button);
            View btnRequest = view.findViewById(IdRes.request_button);
            View btnSendInviteSms = view.findViewById(IdRes.invite_sms_button);
            View btnStartTask = view.findViewById(IdRes.start_task_button);

            // Type 1 shows send-message and action as a left/right pair.
            if (1 == buddyDetail.entry.buddyType) {
                btnSendMessage.setVisibility(View.VISIBLE);
                btnSendMessage.setBackgroundResource(DrawableResources.button_bg_left);

                btnAction.setVisibility(View.VISIBLE);
                btnAction.setBackgroundResource(DrawableResources.button_bg_right);

                btnSixin.setVisibility(View.GONE);
                btnRequest.setVisibility(View.GONE);
                btnSendInviteSms.setVisibility(View.GONE);
                btnStartTask.setVisibility(View.GONE);
            } else if ((12 == buddyDetail.entry.buddyType)
            		|| (114 == buddyDetail.entry.buddyType)
            		|| (10 == buddyDetail.entry.buddyType)) {
                // Types 12, 114 and 10 get only the send-message button.
                btnSendMessage.setVisibility(View.VISIBLE);
                btnSendMessage.setBackgroundResource(DrawableResources.button_bg_single);

                btnAction.setVisibility(View.GONE);
                btnSixin.setVisibility(View.GONE);
                btnRequest.setVisibility(View.GONE);
                btnSendInviteSms.setVisibility(View.GONE);
                btnStartTask.setVisibility(View.GONE);
            } else if ((6 == buddyDetail.entry.buddyType)
            		|| (17 == buddyDetail.entry.buddyType)) {

                // Types 6 and 17 get only the sixin button.
                btnSendMessage.setVisibility(View.GONE);
                btnAction.setVisibility(View.GONE);

                btnSixin.setVisibility(View.VISIBLE);
                btnSixin.setBackgroundResource(DrawableResources.button_bg_single);
                btnRequest.setVisibility(View.GONE);
                btnSendInviteSms.setVisibility(View.GONE);
                btnStartTask.setVisibility(View.GONE);
            } else if (7 == buddyDetail.entry.buddyType) {

                // Type 7 pairs sixin on the left with request on the right.
                btnSendMessage.setVisibility(View.GONE);
                btnAction.setVisibility(View.GONE);

                btnSixin.setVisibility(View.VISIBLE);
                btnSixin.setBackgroundResource(DrawableResources.button_bg_left);
                btnSendInviteSms.setVisibility(View.GONE);
                btnRequest.setVisibility(View.VISIBLE);
                btnRequest.setBackgroundResource(DrawableResources.button_bg_right);
                btnStartTask.setVisibility(View.GONE);
            } else if (16 == buddyDetail.entry.buddyType) {

                // Type 16 pairs sixin on the left with invite-SMS on the right.
                btnSendMessage.setVisibility(View.GONE);
                btnAction.setVisibility(View.GONE);
                btnSixin.setVisibility(View.VISIBLE);
                btnSixin.setBackgroundResource(DrawableResources.button_bg_left);
                btnRequest.setVisibility(View.GONE);
                btnSendInviteSms.setVisibility(View.VISIBLE);
                btnSendInviteSms.setBackgroundResource(DrawableResources.button_bg_right);
                btnStartTask.setVisibility(View.GONE);
            } else if (14 == buddyDetail.entry.buddyType) {
                // Type 14 shows only the start-task button.
                btnSendMessage.setVisibility(View.GONE);
                btnAction.setVisibility(View.GONE);
                btnSixin.setVisibility(View.GONE);
                btnRequest.setVisibility(View.GONE);
                btnSendInviteSms.setVisibility(View.GONE);
                btnStartTask.setVisibility(View.VISIBLE);
                btnStartTask.setBackgroundResource(DrawableResources.button_bg_single);
            } else {
                // Any other buddy type falls back to the request button alone.
                btnSendMessage.setVisibility(View.GONE);
                btnAction.setVisibility(View.GONE);
                btnSixin.setVisibility(View.GONE);
                btnRequest.setVisibility(View.VISIBLE);
                btnRequest.setBackgroundResource(DrawableResources.button_bg_single);
                btnSendInviteSms.setVisibility(View.GONE);
                btnStartTask.setVisibility(View.GONE);
            }

            // The request label is replaced with request_button_text only outside the
            // com.xiaomi.channel_mface package; inside it the layout's own text is kept.
            if (btnRequest.getVisibility() == View.VISIBLE) {
                if (!NameCardUtils.isMfaceApp(activity)) {
                    TextView tvButton = (TextView) btnRequest.findViewById(IdRes.request_button_label);
                    tvButton.setText(ResourceIds.request_button_text);
                }
            }

            // Every button gets a listener whether hidden or not, so the visibility chosen above
            // alone decides which actions the user can reach.
            btnSendMessage.setOnClickListener(new ComposeClickListener(activity, buddyDetail));
            // The action button is enabled only when the call helper reports calls available, the
            // activity's hasPendingChange is true and no call is in progress. Disabling it leaves
            // its visibility as set above.
            btnAction.setEnabled(AppGlobals.getApplication().getCallHelper().isCallAvailable(activity.getBaseContext())
                    && activity.hasPendingChange
                    && !AppGlobals.getApplication().getCallHelper().isInCall());
            btnAction.setOnClickListener(new NameCardActionListener(activity));
            btnSixin.setOnClickListener(new SixinChatClickListener(activity, buddyDetail));
            btnRequest.setOnClickListener(new FriendRequestClickListener(activity, buddyDetail));
            btnSendInviteSms.setOnClickListener(new ContactActionClickListener(activity, buddyDetail));
            btnStartTask.setOnClickListener(new TaskStartClickListener(activity));
        }
    }

    /**
     * Rebuilds the avatar grid from scratch, then sets the subtitle, signature and divider. Each
     * photo name becomes a square tile loaded as a thumbnail from the download host. The own card
     * ends with an add-photo tile when it has fewer than eight photos. Another buddy with no
     * photos shows one placeholder tile.
     */
    public static void bindCard(NameCardActivity activity, LinearLayout namecard, BuddyEntryDetail buddyDetail) {
        LinearLayout row1 = (LinearLayout) namecard.findViewById(IdRes.avatar_row_first);
        LinearLayout row2 = (LinearLayout) namecard.findViewById(IdRes.avatar_row_second);
        // Clearing both rows first lets bindCard run again on the same header without duplicating
        // tiles.
        row1.removeAllViews();
        row2.removeAllViews();
        int N = buddyDetail.getNames().size();
        // resize avatar
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int wh = DisplayUtils.dipToPx(activity, 2.0f);
        int pixel = DisplayUtils.dipToPx(activity, 7.34f);
        // Four tiles share the screen width minus 7.34dp. For example, on a 1080-pixel screen
        // where dipToPx gives 22 px, each tile is (1080 - 22) / 4 = 264 px square.
        int border = (dm.widthPixels - pixel) / 4; // width of avatar
        int defaultAvatarResId = DrawableResources.default_avatar;
        // Buddies with an alternate avatar get a different placeholder, used both for images that
        // fail to load and for the empty-card tile below.
        if(buddyDetail.hasAlternateAvatar()){
            defaultAvatarResId = DrawableResources.default_avatar_alternate;
        }
        for (int i = 0; i < N; i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(border, border);
            SmartImageView view = new SmartImageView(activity);
            view.setBackgroundResource(IdResources.avatar_background);
            view.setPadding(wh, wh, wh, wh);
            // Indexes 0 to 3 fill row1 and index 4 onward fills row2.
            if (i < 4) {
                row1.addView(view, layoutParams);
            } else {
                row2.addView(view, layoutParams);
            }
            // Index i also indexes ITEM_VIEW_IDS, so more photo names than that array holds would
            // throw.
            view.setId(NameCardActivity.ITEM_VIEW_IDS[i]);
            view.setImageUrl(PhotoNameUtil.getThumbnailName(buddyDetail
                    .getNames().get(i)),
                    HostGroup.DOWNLOAD_FILE, defaultAvatarResId);

            view.setDrawingCacheEnabled(true);

            // On the own card each tile uses the activity's listener for its index; on other cards
            // it opens the HD avatar view for index i.
            if (activity.isSelfCard()) {
                view.setOnClickListener(activity.createClickListener(i));
            } else {
                view.setOnClickListener(new ViewHDAvatarClickListener(activity, i));
            }
        }
        // default avatar
        if (N == 0 && !activity.isSelfCard()) {
            // A buddy with no photos still shows one placeholder tile in row1, and it has no click
            // listener.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(border, border);
            SmartImageView view = new SmartImageView(activity);
            view.setBackgroundResource(IdResources.avatar_background);
            view.setPadding(wh, wh, wh, wh);
            view.setImageResource(defaultAvatarResId);
            row1.addView(view, layoutParams);
        }
        // add image view
        if (activity.isSelfCard() && N < 8) {
            // The add-photo tile takes the next free slot: row1 while N is under 4, otherwise
            // row2. Its listener gets index N, the position a new photo would take. For example,
            // with 5 photos it sits second in row2 and uses index 5.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(border, border);

            ImageView view = new ImageView(activity);

            view.setBackgroundResource(IdResources.add_photo_background);
            view.setPadding(wh, wh, wh, wh);
            view.setImageResource(DrawableResources.add_photo);
            if (N < 4) {
                row1.addView(view, layoutParams);
            } else {
                row2.addView(view, layoutParams);
            }
            view.setOnClickListener(activity.createClickListener(N));
        }

        View divider = namecard.findViewById(IdRes.profile_divider);

        // Subtitle and signature are shown only for other buddies; the own card just hides the
        // divider.
        if (!activity.isSelfCard()) {
            String subtitle = buildSubtitle(activity, buddyDetail);
            // Whitespace-only subtitles and signatures count as absent, so a blank profile hides
            // the divider as well as both text views.
            boolean hasSubtitle = !TextUtils.isEmpty(subtitle.trim());
            boolean hasDescription = buddyDetail != null && buddyDetail.entry != null
                    && buddyDetail.entry.signature != null
                    && !TextUtils.isEmpty(buddyDetail.entry.signature.trim());

            TextView tvSubtitle = (TextView) namecard
                    .findViewById(IdRes.subtitle_text);
            TextView tvDescription = (TextView) namecard
                    .findViewById(IdRes.description_text);

            // gone divider
            if (!hasSubtitle && !hasDescription) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }

            if (hasSubtitle) {
                tvSubtitle.setVisibility(View.VISIBLE);
                tvSubtitle.setText(subtitle);
            } else {
                tvSubtitle.setVisibility(View.GONE);
            }

            if (hasDescription) {
                // Runs of newlines collapse to single spaces, the signature_prefix string is put
                // in front, and SmileyParser renders smiley codes into the view.
                String description = buddyDetail.entry.signature == null ? "" : buddyDetail.entry.signature.replaceAll("\n+", " ");
                tvDescription.setVisibility(View.VISIBLE);
                SmileyParser.setSmileyText(tvDescription, activity.getString(ResourceIds.signature_prefix).concat(description));
            } else {
                tvDescription.setVisibility(View.GONE);
            }
        } else {
            divider.setVisibility(View.GONE);
        }
    }

    /**
     * Writes " · " before every part except the first, so parts A, B and C become "A · B · C".
     */
    protected static void appendPart(StringBuilder sb, String part, boolean firstPart) {
        if (!firstPart) {
            sb.append(" \u00b7 ");
        }
        sb.append(part);
    }

    /**
     * Unlike bindCard, this counts a whitespace-only signature as present, and it reads entry
     * without a null check.
     */
    public static boolean hasDescription(BuddyEntryDetail buddyDetail) {
        return !TextUtils.isEmpty(buddyDetail.entry.signature);
    }

    /**
     * Builds the contact rows when the entry has external ids. Each "PH" setting becomes a type-14
     * phone row and each "EM" setting a type-3 email row, both carrying the setting's bound flag.
     * A missing kind gets one empty placeholder row, and a type-29 end row is always appended
     * last. For example, one phone and no email gives: phone (top), empty email (middle), end
     * (bottom).
     */
    public static ArrayList<CardKey> buildContactEntries(NameCardActivity app, BuddyEntryDetail buddyDetail) {
        ArrayList<CardKey> contactEntries = new ArrayList<CardKey>();
        CardKey end = new CardKey(29,
                null, 0, 0, "",
                "", DrawableResources.card_item_bg_bottom);

        // With no external id string both contact kinds are skipped, leaving only the end row,
        // which then becomes single.
        if (!TextUtils.isEmpty(buddyDetail.entry.getExternalIds())) {
            ExternalIdMap entries = buddyDetail.entry.getExternalIdSettings();
            // When getExternalIdSettings returns null, both kinds fall through to their empty
            // placeholder rows.
            if (entries != null && entries.containsKey("PH")) {
                ArrayList<BuddyEntry.ExternalIdSetting> list = (ArrayList<BuddyEntry.ExternalIdSetting>) entries.get("PH");
                for (BuddyEntry.ExternalIdSetting entry : list) {
                    Pair<String, String> keyValue = new Pair<String, String>(app.getString(ResourceIds.phone_label),
                            entry.contactValue);
                    CardKey cardKey = new CardKey(14, keyValue,
                            0, 0, null,
                            null, DrawableResources.card_item_bg_middle, entry.binded);
                    contactEntries.add(cardKey);
                }
            } else {
                Pair<String, String> keyValue = new Pair<String, String>(app.getString(ResourceIds.phone_label), "");
                CardKey cardKey = new CardKey(14, keyValue,
                        0, 0, null,
                        null, DrawableResources.card_item_bg_middle);
                contactEntries.add(cardKey);
            }

            if (entries != null && entries.containsKey("EM")) {
                ArrayList<BuddyEntry.ExternalIdSetting> list = (ArrayList<BuddyEntry.ExternalIdSetting>) entries.get("EM");
                for (BuddyEntry.ExternalIdSetting entry : list) {
                    Pair<String, String> keyValue = new Pair<String, String>
                            (app.getString(ResourceIds.email_label), entry.contactValue);
                    CardKey cardKey = new CardKey(3, keyValue,
                            0, 0, null, null,
                            DrawableResources.card_item_bg_middle, entry.binded);
                    contactEntries.add(cardKey);
                }
            } else {
                Pair<String, String> keyValue = new Pair<String, String>
                        (app.getString(ResourceIds.email_label), "");
                CardKey cardKey = new CardKey(3, keyValue,
                        0, 0, null, null, DrawableResources.card_item_bg_middle);
                contactEntries.add(cardKey);
            }
        }
        // Background flags are patched after building, since every contact row starts as a middle
        // item.
        if (contactEntries.size() == 0) {
            end.flags = DrawableResources.card_item_bg_single;
        } else {
            CardKey firstEntry = contactEntries.get(0);
            firstEntry.flags = DrawableResources.card_item_bg_top;
        }
        contactEntries.add(end);
        return contactEntries;
    }

    /**
     * Parses workInfo as a JSON array of objects and turns each into a type-8 company row. The
     * row's value is the object's "name" field, or empty when that field is missing. Input that
     * fails to parse becomes one row holding the raw text, after any rows already parsed. Empty
     * input gives an empty list.
     */
    public static ArrayList<CardKey> parseCompanyEntries(NameCardActivity activity, String workInfo) {
        ArrayList<CardKey> companyEntries = new ArrayList<CardKey>();
        if (!TextUtils.isEmpty(workInfo)) {
            try {
                JSONArray array = new JSONArray(workInfo);
                int count = array.length();
                for (int i = 0; i < count; ++i) {
                    JSONObject json = array.getJSONObject(i);
                    Pair<String, String> keyValue = new Pair<String, String>(activity.getString(ResourceIds.company_label),
                            json.optString("name", ""));
                    CardKey cardKey = new CardKey(
                            8, keyValue,
                            ResourceIds.company_edit_title,
                            ResourceIds.company_edit_hint,
                            "com", "company",
                            DrawableResources.card_item_bg_middle);
                    companyEntries.add(cardKey);
                }
            } catch (JSONException e) {
                Pair<String, String> keyValue = new Pair<String, String>(activity.getString(ResourceIds.company_label), workInfo);
                CardKey cardKey = new CardKey(
                        8, keyValue,
                        ResourceIds.company_edit_title,
                        ResourceIds.company_edit_hint,
                        "com", "company",
                        DrawableResources.card_item_bg_middle);
                companyEntries.add(cardKey);
            }
        }
        return companyEntries;
    }

    /**
     * Only a buddy with a phone among the bound ids can be dialled from the card.
     */
    static boolean isDialable(BuddyEntryDetail buddyDetail) {
        // A null settings map counts as not dialable, and the "PH" key alone is enough, whatever
        // its list holds.
        ExternalIdMap entries = buddyDetail.entry.getExternalIdSettings();
        return entries != null && entries.containsKey("PH");
    }

    /**
     * Compares the running package name with com.xiaomi.channel_mface, ignoring case.
     * ComposeClickListener and bindActionButtons branch on this result.
     */
    static boolean isMfaceApp(Context context) {
        return "com.xiaomi.channel_mface".equalsIgnoreCase(context.getPackageName());
    }
}
