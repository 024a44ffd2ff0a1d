/*
 * A list row that acts as Checkable by handing its checked state to the inflated city_name
 * CheckedTextView. It adds state_checked to its own drawable state so its background can show the
 * selection, and setChecked refreshes that state after changing the child.
 */
package com.xiaomi.channel.lbs;

import android.content.Context;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.xiaomi.channel_mface.R;

class CityItemView extends LinearLayout implements Checkable {

    final CityListAdapter owner;

    private final int[] checkedState = {
            android.R.attr.state_checked
    };

    public CheckedTextView cityName = null;

    public CityItemView(CityListAdapter owner, Context context) {
        super(context);
        this.owner = owner;
        inflate(context, R.layout.lbs_city_list_item, this);
        cityName = (CheckedTextView) findViewById(R.id.city_name);
    }

    @Override
    public boolean isChecked() {
        // With no child view, the row reports unchecked.
        return (cityName == null) ? false : cityName.isChecked();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so that state_checked can be merged in without overflowing
        // the array.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedState);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        if (cityName != null) {
            cityName.setChecked(checked);
        }
        refreshDrawableState();
    }

    @Override
    public void toggle() {
        if (cityName != null) {
            cityName.toggle();
        }
    }
}
