/*
 * A list row for system entries and groups, inflated from a layout into this LinearLayout, with
 * its system item, avatar and expandable menu views kept in fields. The constructor reads
 * positional styled attributes to set the avatar, texts and visibilities. Setters look up child
 * views by id on each call, and many are aliases: every header variant writes the same sub-header
 * text view, and member count writes the count view. Visibility attributes use small codes that
 * toVisibility turns into View constants.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.image.SmartImageView;
import com.xiaomi.channel.common.namecard.BuddyNameView;
import com.xiaomi.channel.common.smiley.SmileyParser;
import com.xiaomi.channel.common.utils.DisplayUtils;
import com.xiaomi.channel_mface.R;

public class FriendListSystemItemView extends LinearLayout {
    protected View systemItem = null;
    protected SmartImageView avatar = null;
    protected ExpandableMenu expandableItem = null;
    public FriendListSystemItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.contact_list_system_item, this);
        systemItem = findViewById(R.id.system_item);
        avatar = (SmartImageView)findViewById(R.id.avatar);
        expandableItem = (ExpandableMenu)findViewById(R.id.expandable_item);

        // Attributes are read by index: 0 avatar, 1 name, 2 subtitle, 3 lower subtitle, 4
        // sub-header text, 5 sub-header image, 6 to 9 visibilities.
        TypedArray a = context.obtainStyledAttributes(attrs, com.xiaomi.resources.Styleable.FriendListSystemItemView);
        int res = a.getResourceId(0, 0);
        // A missing avatar attribute gives 0, which leaves the layout's own image in place.
        if (res > 0) {
            setAvatarRes(res);
        }
        setNameText(a.getString(1));
        setSubtitle(a.getString(2));
        setSubtitleDown(a.getString(3));

        // The default 8 is neither 0 nor 1, so toVisibility turns it into GONE and each of these
        // parts starts hidden when its attribute is absent.
        setSubtitleVisibility(toVisibility(a.getInteger(7, 8)));
        setSubtitleDownVisibility(toVisibility(a.getInteger(8, 8)));
        setArrowVisibility(toVisibility(a.getInteger(9, 8)));

        setSubHeaderVisibility(toVisibility(a.getInteger(6, 8)));
        setSubHeaderLetter(a.getResourceId(5, 0));
        setSubHeaderText(a.getString(4));
        
        // Every value is read before the TypedArray is recycled.
        a.recycle();
    }

    /**
     * 0 gives VISIBLE, 1 gives INVISIBLE, and every other value, including the default 8, gives
     * GONE.
     */
    private int toVisibility(int visibilityEnum) {
        int visibility = View.GONE;
        switch (visibilityEnum) {
        case 0:
            visibility = View.VISIBLE;
            break;
        case 1:
            visibility = View.INVISIBLE;
            break;
        default:
            break;
        }
        return visibility;
    }
    
    public View getSystemItem() {
        return systemItem;
    }

    /**
     * 0 shows the text letter and hides the image; any other id shows the image and hides the
     * letter. The image resource is set in both cases.
     */
    public void setSubHeaderLetter(int letterOrRes) {
        TextView letter = (TextView)findViewById(R.id.sub_header_first_letter);
        ImageView image = (ImageView)findViewById(R.id.sub_header_first_letter_image);
        letter.setVisibility(letterOrRes == 0 ? View.VISIBLE : View.GONE);
        image.setVisibility(letterOrRes != 0 ? View.VISIBLE : View.GONE);
        image.setImageResource(letterOrRes);
    }

    /**
     * Writes the letter text view, which is visible only after setSubHeaderLetter(0).
     */
    public void setSubHeaderText(CharSequence text) {
        ((TextView)findViewById(R.id.sub_header_first_letter)).setText(text);
    }

    public SmartImageView getAvatar() {
        return avatar;
    }

    /**
     * Reaches the same avatar view held in the avatar field.
     */
    public void setAvatarRes(int res) {
        ((ImageView)findViewById(R.id.avatar)).setImageResource(res);
    }

    public void setNameText(CharSequence text) {
        ((BuddyNameView)findViewById(R.id.buddy_name_view)).setName(text);
    }

    public ExpandableMenu getExpandableMenu() {
        return expandableItem;
    }

    public void setSubtitleDownColor(int color) {
        ((TextView)findViewById(R.id.subtitle_down)).setTextColor(color);
    }

    public void setSubtitle(CharSequence text) {
        ((TextView)findViewById(R.id.subtitle)).setText(text);
    }

    public void setSubtitleDownRes(int res) {
        ((TextView)findViewById(R.id.subtitle_down)).setText(res);
    }

    /**
     * In the layout editor the text is set as plain text; at runtime it is converted by
     * SmileyParser at the view's text size, with null treated as an empty string.
     */
    public void setSubtitleDown(CharSequence text) {
        TextView subtitleView = (TextView)findViewById(R.id.subtitle_down);
        if (isInEditMode()) {
            subtitleView.setText(text);
        } else {
            subtitleView.setText(SmileyParser.getInstance().toSmileySpannable(getContext(), text != null ? text : "",
                    subtitleView.getTextSize(), true, false, true));
        }
    }

    public void setSubtitleVisibility(int visibility) {
        ((TextView)findViewById(R.id.subtitle)).setVisibility(visibility);
    }

    public void setSubtitleDownVisibility(int visibility) {
        ((TextView)findViewById(R.id.subtitle_down)).setVisibility(visibility);
    }

    public void setArrowVisibility(int visibility) {
        findViewById(R.id.arrow).setVisibility(visibility);
    }

    /**
     * The margin is given in dp and converted to px; the parent of arrow_container must use
     * LinearLayout params, and the change applies at the next layout pass.
     */
    public void setArrowMargin(int margin) {
        LayoutParams params = (LayoutParams)findViewById(R.id.arrow_container).getLayoutParams();
        params.rightMargin = DisplayUtils.dipToPx(getContext(), margin);
    }

    public void setSubHeaderVisibility(int visibility) {
        findViewById(R.id.sub_header).setVisibility(visibility);
    }

    public void setSystemItemVisibility(int visibility) {
        findViewById(R.id.system_item).setVisibility(visibility);
    }

    /**
     * getAvatar, getAvatarView and getAvatarClickArea all return the same avatar field.
     */
    public SmartImageView getAvatarView() {
        return avatar;
    }

    /** The avatar is the part of the row that opens the buddy's card. */
    public View getAvatarClickArea() {
        return avatar;
    }

    public View getContentView() {
        return systemItem;
    }

    public void setContentVisibility(int visibility) {
        setSystemItemVisibility(visibility);
    }

    public void setAvatarResource(int res) {
        setAvatarRes(res);
    }

    public void setName(String name) {
        setNameText(name);
    }

    public void setNameGravity(int gravity) {
        ((BuddyNameView)findViewById(R.id.buddy_name_view)).setGravity(gravity);
    }

    /**
     * setHeaderText, setHeaderLetter and setSectionHeaderText all write the sub-header letter
     * text; setHeaderLetter does not switch between letter and image.
     */
    public void setHeaderText(String text) {
        setSubHeaderText(text);
    }

    public void setHeaderLetter(String letter) {
        setSubHeaderText(letter);
    }

    public void setSectionHeaderText(String text) {
        setSubHeaderText(text);
    }

    /**
     * setHeaderVisibility and setSectionHeaderVisibility both control the whole sub-header,
     * including its letter and image.
     */
    public void setHeaderVisibility(int visibility) {
        setSubHeaderVisibility(visibility);
    }

    public void setSectionHeaderVisibility(int visibility) {
        setSubHeaderVisibility(visibility);
    }

    /**
     * Aliases for the upper subtitle text and its visibility.
     */
    public void setDescription(String text) {
        setSubtitle(text);
    }

    public void setDescriptionVisibility(int visibility) {
        setSubtitleVisibility(visibility);
    }

    public void setSubtitleColor(int color) {
        ((TextView)findViewById(R.id.subtitle)).setTextColor(color);
    }

    /** The count of a system row (buddies behind it) and the member count of a group row share one view. */
    public void setCount(String count) {
        ((TextView)findViewById(R.id.count_text)).setText(count);
    }

    public void setCountVisibility(int visibility) {
        findViewById(R.id.count_text).setVisibility(visibility);
    }

    /**
     * Member counts use the same count_text view as setCount.
     */
    public void setMemberCount(String count) {
        setCount(count);
    }

    public void setMemberCountVisibility(int visibility) {
        setCountVisibility(visibility);
    }

    /**
     * The account and status views are only changed here and in the two visibility setters.
     */
    public void setAccount(String account) {
        ((TextView)findViewById(R.id.account_text)).setText(account);
    }

    public void setAccountVisibility(int visibility) {
        findViewById(R.id.account_text).setVisibility(visibility);
    }

    public void setStatusVisibility(int visibility) {
        findViewById(R.id.status_text).setVisibility(visibility);
    }
}
