/*
 * A menu row whose items are inflated from expandable_menu_item, stored by tag for lookup, and
 * given equal widths. expand and collapse switch the whole view between VISIBLE and GONE and
 * record the state that toggle and setExpanded read.
 */
package com.xiaomi.channel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.channel_mface.R;

import java.util.HashMap;

public class ExpandableMenu extends LinearLayout {
    protected boolean expanded = true;
    protected HashMap<String, View> itemViews = new HashMap<String, View>();

    public ExpandableMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getMenuItem(String tag) {
        return itemViews.get(tag);
    }

    public void addItem(int resBgId, int resIconId, int resTxtId,
            OnClickListener listener, String tag) {
        LinearLayout root = (LinearLayout) inflate(getContext(),
                R.layout.expandable_menu_item, null);
        // A repeated tag replaces the map entry, but the earlier view stays in the layout.
        itemViews.put(tag, root);
        root.setBackgroundResource(resBgId);
        root.setOnClickListener(listener);
        ImageView icon = (ImageView) root.findViewById(R.id.icon);
        TextView txt = (TextView) root.findViewById(R.id.title);
        icon.setImageDrawable(getResources().getDrawable(resIconId));
        txt.setText(resTxtId);
        addView(root);
        // after add child we may need re-setup layout params
        LinearLayout.LayoutParams lp = (LayoutParams) root.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.width = 0;
        lp.weight = 1;
        root.setLayoutParams(lp);
    }

    /**
     * The left, center and right variants differ only in the background drawable passed to
     * addItem.
     */
    public void addLeftItem(int resIconId, int resTxtId,
            OnClickListener listener, String tag) {
        addItem(R.drawable.friend_list_expandable_item_bg_left, resIconId,
                resTxtId, listener, tag);
    }

    /**
     * Nothing happens when the menu is already in the requested state.
     */
    public void setExpanded(boolean expand) {
        if (expand && !expanded) {
            expand();
        } else if (!expand && expanded) {
            collapse();
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expanded = true;
        this.setVisibility(View.VISIBLE);
    }

    public void addCenterItem(int resIconId, int resTxtId,
            OnClickListener listener, String tag) {
        addItem(R.drawable.friend_list_expandable_item_bg_center, resIconId,
                resTxtId, listener, tag);
    }

    public void collapse() {
        expanded = false;
        this.setVisibility(View.GONE);
    }

    public void addRightItem(int resIconId, int resTxtId,
            OnClickListener listener, String tag) {
        addItem(R.drawable.friend_list_expandable_item_bg_right, resIconId, resTxtId,
                listener, tag);
    }

    public void toggle() {
        setExpanded(!isExpanded());
    }
}
