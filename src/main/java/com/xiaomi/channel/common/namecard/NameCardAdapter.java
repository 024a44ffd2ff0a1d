/*
 * Builds the rows of a name card list from CardKey entries, choosing layout and behaviour from
 * each entry's numeric type. getView inflates a fresh view on every call. Types 24, 25, 26, 27 and
 * 31 become an external-id row, a header, an add-item row, a divider and a common-friends row.
 * Every other type becomes a label and value row whose icon, arrow, subtitle and line count depend
 * on its type. Rows read the owning NameCardActivity's buddyDetail, and their spans and click
 * listeners hold this adapter to reach the activity and strangerId.
 */
package com.xiaomi.channel.common.namecard;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.ResourceIds;
import com.xiaomi.channel.common.controls.advancedlistviews.PinnedHeaderAdapter;
import com.xiaomi.channel.common.data.BuddyEntry;
import com.xiaomi.channel.common.data.ExternalIdMap;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.CommonUtils;

import java.util.ArrayList;

class NameCardAdapter extends ArrayAdapter<CardKey> implements PinnedHeaderAdapter {
    /**
     * The constructor's context cast to NameCardActivity; constructing the adapter with any other
     * kind of context throws ClassCastException.
     */
    final NameCardActivity activity;
    private final LayoutInflater inflater;
    /**
     * Passed to the common-friends screen as the stranger_id extra when the common-friends row is
     * tapped.
     */
    final String strangerId;

    public NameCardAdapter(Context context, int id, int textViewResourceId, ArrayList<CardKey> cards, String strangerId) {
        super(context, id, textViewResourceId, cards);
        this.inflater = LayoutInflater.from(context);
        // Rows read this activity's buddyDetail and call its methods, so the adapter only works
        // inside a NameCardActivity.
        this.activity = (NameCardActivity) context;
        this.strangerId = strangerId;
    }

    /**
     * The label reflects whether the buddy is hidden, starred or neither, with hidden checked
     * first. The value is the tap-to-set hint covered by an AddItemSpan, and tapping the row opens
     * the personal wall.
     */
    private View createAddItemView(CardKey cardKey) {
        View itemView = this.inflater.inflate(LayoutIds.name_card_item, null);
        ImageView imgIcon = (ImageView) itemView.findViewById(IdRes.icon);
        TextView labelText = (TextView) itemView.findViewById(IdRes.label);
        TextView valueText = (TextView) itemView.findViewById(IdRes.value);
        ImageView arrow = (ImageView) itemView.findViewById(IdRes.arrow);

        imgIcon.setVisibility(View.VISIBLE);
        labelText.setVisibility(View.VISIBLE);
        valueText.setVisibility(View.VISIBLE);
        arrow.setVisibility(View.VISIBLE);

        labelText.setText(this.activity.buddyDetail.isHidden() ? ResourceIds.label_hidden : this.activity.buddyDetail.isStarred() ? ResourceIds.label_starred : ResourceIds.label_default);

        SpannableString addItemText = new SpannableString(this.activity.getString(ResourceIds.tap_to_set));
        // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, and the span covers the whole hint text.
        addItemText.setSpan(new AddItemSpan(this), 0, addItemText.length(), 33);
        valueText.setText(addItemText);
        imgIcon.setImageResource(DrawableResources.ic_add_item);
        itemView.setOnClickListener(new InfoClickListener(this));
        return itemView;
    }

    /**
     * Builds the common-friends row: no icon, the common-friends title as label, and the entry's
     * value with smileys rendered. Tapping it opens the common-friends screen, or shows a toast
     * when offline.
     */
    private View createNoteView(CardKey cardKey) {
        View itemView = this.inflater.inflate(LayoutIds.name_card_item, null);
        ImageView imgIcon = (ImageView) itemView.findViewById(IdRes.icon);
        TextView labelText = (TextView) itemView.findViewById(IdRes.label);
        TextView valueText = (TextView) itemView.findViewById(IdRes.value);
        ImageView arrow = (ImageView) itemView.findViewById(IdRes.arrow);

        imgIcon.setVisibility(View.GONE);
        labelText.setVisibility(View.VISIBLE);
        valueText.setVisibility(View.VISIBLE);
        arrow.setVisibility(View.VISIBLE);

        labelText.setText(ResourceIds.common_friends_title);
        SmileyParser.setSmileyText(valueText, (CharSequence) cardKey.label.second);
        itemView.setOnClickListener(new OpenFriendClickListener(this));
        return itemView;
    }

    /**
     * Uses only the first setting stored for the application's third-party type. When none is
     * stored, the row is returned with its layout's default texts and no click listener.
     */
    private View createExternalIdView(CardKey cardKey) {
        View itemView = this.inflater.inflate(LayoutIds.name_card_item, null);
        ImageView imgIcon = (ImageView) itemView.findViewById(IdRes.icon);
        TextView labelText = (TextView) itemView.findViewById(IdRes.label);
        TextView valueText = (TextView) itemView.findViewById(IdRes.value);
        ImageView arrow = (ImageView) itemView.findViewById(IdRes.arrow);

        imgIcon.setVisibility(View.VISIBLE);
        labelText.setVisibility(View.VISIBLE);
        valueText.setVisibility(View.VISIBLE);
        arrow.setVisibility(View.VISIBLE);

        ExternalIdMap externalIdMap = this.activity.buddyDetail.entry.getExternalIdSettings();
        String thirdPartyType = ((CommonApplication) this.activity.getApplicationContext()).getThirdPartyType();
        // A null or empty list skips all of the filling below.
        ArrayList<BuddyEntry.ExternalIdSetting> externalIds = (ArrayList) externalIdMap.get(thirdPartyType);
        if (externalIds != null && externalIds.size() > 0) {
            BuddyEntry.ExternalIdSetting externalId = externalIds.get(0);
            labelText.setText(ResourceIds.external_id_label);

            String settingName = externalId.settingName;
            // An empty setting name falls back to the tap-to-set hint, so the row always shows
            // some clickable text.
            if (TextUtils.isEmpty(settingName)) {
                settingName = this.activity.getString(ResourceIds.tap_to_set);
            }
            SpannableString externalIdName = new SpannableString(settingName);
            externalIdName.setSpan(new ExternalIdSpan(this), 0, externalIdName.length(), 33);
            valueText.setText(externalIdName);

            // Only a verified account shows the verified badge at the right end of the value; the
            // else branch clears any drawables.
            if (externalId.verified) {
                valueText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        this.activity.getResources().getDrawable(DrawableResources.ic_verified), null);
            } else {
                valueText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            // Tapping the row opens the profile for this third-party type.
            itemView.setOnClickListener(new WeiboProfileClickListener(this, thirdPartyType));
        }
        return itemView;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
    }

    @Override
    public int getPinnedHeaderState(int position) {
        // Every position reports header state 0, and configurePinnedHeader does nothing.
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // The entry type serves as the row id, so two entries of the same type share an id.
        return (long) ((CardKey) getItem(position)).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so a row needs no resetting of state left behind by another
        // row.
        View itemView;
        CardKey cardKey = (CardKey) getItem(position);
        switch (cardKey.type) {
            case 24:
                itemView = createExternalIdView(cardKey);
                break;
            case 25:
                // A header row shows only the entry's value text.
                itemView = this.inflater.inflate(LayoutIds.name_card_header, null);
                ((TextView) itemView.findViewById(IdRes.header_text)).setText(cardKey.label.second);
                break;
            case 26:
                itemView = createAddItemView(cardKey);
                break;
            case 27:
                itemView = this.inflater.inflate(LayoutIds.name_card_divider, null);
                break;
            case 31:
                itemView = createNoteView(cardKey);
                break;
            default:
                // Types 20, 9, 7 and 8 use the multiline layout; all other default types use the
                // single-line item layout.
                if (20 == cardKey.type || 9 == cardKey.type || 7 == cardKey.type ||
                        8 == cardKey.type) {
                    itemView = this.inflater.inflate(LayoutIds.name_card_item_multiline, null);
                } else {
                    itemView = this.inflater.inflate(LayoutIds.name_card_item, null);
                }

                TextView labelText = (TextView) itemView.findViewById(IdRes.label);
                TextView valueText = (TextView) itemView.findViewById(IdRes.value);
                TextView subtitleText = (TextView) itemView.findViewById(IdRes.subtitle);
                View verticalBar = itemView.findViewById(IdRes.vertical_bar);
                ImageView imgIcon = (ImageView) itemView.findViewById(IdRes.icon);
                ImageView arrow = (ImageView) itemView.findViewById(IdRes.arrow);

                labelText.setText(cardKey.label.first);
                // A type 4 value is passed through formatCardValue. An empty type 19 value becomes
                // a clickable empty-value hint. Every other value is shown with smileys rendered.
                if (4 == cardKey.type) {
                    valueText.setText(CommonUtils.formatCardValue(this.activity, cardKey.label.second));
                } else if (19 == cardKey.type && TextUtils.isEmpty(cardKey.label.second)) {
                    SpannableString addTagText = new SpannableString(this.activity.getString(ResourceIds.empty_value_hint));
                    addTagText.setSpan(new EmptyValueSpan(this), 0, addTagText.length(), 33);
                    valueText.setText(addTagText);
                } else {
                    SmileyParser.setSmileyText(valueText, (CharSequence) cardKey.label.second);
                }

                // A type 7 entry whose tag has a non-empty string form shows that string as its
                // subtitle.
                if (7 == cardKey.type && cardKey.tag != null && !TextUtils.isEmpty(cardKey.tag.toString())) {
                    subtitleText.setVisibility(View.VISIBLE);
                    subtitleText.setText(cardKey.tag.toString());
                }

                // Types 17 and 21 may wrap, up to two lines.
                if (17 == cardKey.type || 21 == cardKey.type) {
                    valueText.setSingleLine(false);
                    valueText.setMaxLines(2);
                }

                // Type 19 gets the tag icon with a visible arrow. Type 14 gets the badge icon, an
                // invisible arrow and the badge subtitle. Other types only hide the vertical bar,
                // keeping the layout's default icon and arrow visibility.
                if (cardKey.type == 19) {
                    arrow.setVisibility(View.VISIBLE);
                    imgIcon.setVisibility(View.VISIBLE);
                    imgIcon.setImageResource(DrawableResources.ic_tag_item);
                    verticalBar.setVisibility(View.VISIBLE);
                } else if (cardKey.type == 14) {
                    arrow.setVisibility(View.INVISIBLE);
                    imgIcon.setVisibility(View.VISIBLE);
                    imgIcon.setImageResource(DrawableResources.ic_badge);
                    verticalBar.setVisibility(View.VISIBLE);
                    subtitleText.setVisibility(View.VISIBLE);
                    subtitleText.setText(ResourceIds.badge_subtitle);
                } else {
                    verticalBar.setVisibility(View.INVISIBLE);
                }
                break;
        }
        return itemView;
    }
}
