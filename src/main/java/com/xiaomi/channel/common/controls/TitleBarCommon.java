/*
 * Title bar that inflates its own layout into itself and then configures the left button, right
 * button, name view and title text from styled XML attributes. The name and title views are cached
 * once; the buttons are looked up by id in each setter, so every setter works at any time after
 * construction. Construction ends by giving the left button a default click handler, which
 * setLeftIconClickListener or setLeftIcon replaces.
 */
package com.xiaomi.channel.common.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.channel.common.DrawableResources;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.StyleIds;
import com.xiaomi.channel.common.namecard.BuddyNameView;

public class TitleBarCommon extends LinearLayout {

    protected BuddyNameView nameView = null;
    protected TextView titleView = null;

    public TitleBarCommon(Context context, AttributeSet att) {
        super(context, att);
        // Inflation must come before every findViewById below, because all the children come from
        // this layout.
        inflate(context, LayoutIds.titleBarCommon, this);

        nameView = (BuddyNameView) findViewById(IdRes.buddyName);
        titleView = (TextView) findViewById(IdRes.titleText);

        TypedArray ta = context.obtainStyledAttributes(att,
                StyleIds.titleBarCommon);
        // Attribute 0 is the left icon; an absent or zero resource falls back to the default left
        // icon.
        int n = ta.getResourceId(0, 0);
        if (n > 0) {
            this.setLeftIconResource(n);
        } else {
            this.setLeftIconResource(DrawableResources.defaultLeftIcon);
        }

        // Attribute 1 is passed through unchanged, so an absent right icon passes resource 0.
        this.setRightIconResource(ta.getResourceId(1, 0));

        // Attribute 2 defaults to 8, which toViewVisibility maps to GONE, so the right button
        // stays hidden unless the XML asks otherwise.
        this.setRightIconVisibility(toViewVisibility(ta.getInteger(2, 8)));

        // Attributes 3 to 5 style the name view and 6 to 8 the title; text and colours are applied
        // only when present and sizes only when positive, already read in pixels.
        String nv = ta.getString(3);
        if (nv != null) {
            this.setNameText(nv);
        }
        ColorStateList csl = ta.getColorStateList(4);
        if (csl != null) {
            this.setNameTextColor(csl);
        }
        int nts = ta.getDimensionPixelSize(5, 0);
        if (nts > 0) {
            this.setNameTextSize(TypedValue.COMPLEX_UNIT_PX, nts);
        }

        nv = ta.getString(6);
        if (nv != null) {
            this.setTitleText(nv);
        }
        csl = ta.getColorStateList(7);
        if (csl != null) {
            this.setTitleTextColor(csl);
        }
        nts = ta.getDimensionPixelSize(8, 0);
        if (nts > 0) {
            this.setTitleTextSize(TypedValue.COMPLEX_UNIT_PX, nts);
        }
        // Attribute 9 sets title visibility with the same hidden default of 8.
        this.setTitleVisibility(toViewVisibility(ta.getInteger(9, 8)));
        // The array is recycled here, so no attribute may be read after this point.
        ta.recycle();
        ImageView lb = (ImageView) findViewById(IdRes.leftButton);
        lb.setOnClickListener(new TitleBarLeftClickListener(this));
    }

    /**
     * Maps the XML value to View constants: 0 becomes VISIBLE, 1 becomes INVISIBLE, and any other
     * value, including the default 8, becomes GONE.
     */
    private int toViewVisibility(int i) {
        int vi = View.GONE;
        switch (i) {
        case 0:
            vi = View.VISIBLE;
            break;
        case 1:
            vi = View.INVISIBLE;
            break;
        }
        return vi;
    }

    public BuddyNameView getNameView() {
        return nameView;
    }

    public void setLeftIconClickListener(OnClickListener listener) {
        ImageView lb = (ImageView) findViewById(IdRes.leftButton);
        lb.setOnClickListener(listener);
    }

    public void setLeftIconResource(int rId) {
        // Does nothing in edit mode, so in the layout preview the constructor leaves the left icon
        // unset.
        if (!isInEditMode()) {
            ImageView lb = (ImageView) findViewById(IdRes.leftButton);
            lb.setImageResource(rId);
        }
    }

    /**
     * Replaces the left button's image and handler; the button always ends VISIBLE, since the GONE
     * step is overridden at once.
     */
    public void setLeftIcon(Drawable d, OnClickListener listener) {
        ImageView iv = (ImageView) findViewById(IdRes.leftButton);
        iv.setImageDrawable(d);
        iv.setOnClickListener(listener);
        iv.setVisibility(View.GONE);
        iv.setVisibility(View.VISIBLE);
    }

    /**
     * Saves the padding and restores it after the background change, because setting a background
     * drawable can replace the view's padding with the drawable's own.
     */
    public void setTitleBackground(Drawable d) {
        int left = getPaddingLeft();
        int right = getPaddingRight();
        int top = getPaddingTop();
        int bottom = getPaddingBottom();
        setBackgroundDrawable(d);
        setPadding(left, top, right, bottom);
    }

    /**
     * Same padding-preserving background swap, applied to the left panel child instead of the bar.
     */
    public void setLeftPanelBackground(Drawable d) {
        View lp = findViewById(IdRes.leftPanel);
        int left = lp.getPaddingLeft();
        int right = lp.getPaddingRight();
        int top = lp.getPaddingTop();
        int bottom = lp.getPaddingBottom();
        lp.setBackgroundDrawable(d);
        lp.setPadding(left, top, right, bottom);
    }

    public void setRightIcon(Drawable d, OnClickListener listener) {
        ImageView iv = (ImageView) findViewById(IdRes.rightButton);
        iv.setImageDrawable(d);
        iv.setOnClickListener(listener);
        iv.setVisibility(View.GONE);
        iv.setVisibility(View.VISIBLE);
    }

    /**
     * Same as the Drawable overload but takes a resource id; the button always ends VISIBLE.
     */
    public void setRightIcon(int rId, OnClickListener listener) {
        ImageView iv = (ImageView) findViewById(IdRes.rightButton);
        iv.setImageResource(rId);
        iv.setOnClickListener(listener);
        iv.setVisibility(View.GONE);
        iv.setVisibility(View.VISIBLE);
    }

    public void setRightIconResource(int rId) {
        ((ImageView) findViewById(IdRes.rightButton)).setImageResource(rId);
    }

    public void setTitleText(String s) {
        titleView.setText(s);
    }

    public void setTitleTextSize(int unit, float size) {
        titleView.setTextSize(unit, size);
    }

    public void setTitleTextColor(ColorStateList t) {
        titleView.setTextColor(t);
    }

    public void setNameText(String s) {
        nameView.setName(s);
    }

    public void setNameTextColor(ColorStateList t) {
        nameView.setNameTextColor(t);
    }

    public void setNameTextSize(int unit, float size) {
        nameView.setNameTextSize(unit, size);
    }

    /**
     * Resolves the colour state list from resources before handing it to the name view.
     */
    public void setNameTextColorResource(int resid) {
        ColorStateList csl = getContext().getResources().getColorStateList(resid);
        nameView.setNameTextColor(csl);
    }

    public void setNameTextResource(int resid) {
        nameView.setName(getContext().getString(resid));
    }

    public void setRightIconClickListener(OnClickListener listener) {
        ImageView rb = (ImageView) findViewById(IdRes.rightButton);
        rb.setOnClickListener(listener);
    }

    public void setRightIconVisibility(int visibility) {
        ImageView rb = (ImageView) findViewById(IdRes.rightButton);
        rb.setVisibility(visibility);
    }

    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    public void setLeftIconVisibility(int visibility) {
        ImageView lb = (ImageView) findViewById(IdRes.leftButton);
        lb.setVisibility(visibility);
    }

}
