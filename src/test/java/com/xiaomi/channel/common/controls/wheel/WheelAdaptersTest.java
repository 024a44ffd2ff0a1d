/*
 * Checks the wheel picker's adapters and WheelView's current-item rules, with the wheel never laid
 * out. NumericWheelAdapter covers an inclusive range of integers with an optional format pattern,
 * and ArrayWheelAdapter wraps an array. WheelView ignores out-of-range items unless it is cyclic,
 * in which case it wraps them. Listeners are told only about real changes.
 */
package com.xiaomi.channel.common.controls.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelAdaptersTest {

    @Test
    public void numericAdapterCountsBothEndsAndFormatsItems() {
        // the birthday picker of the name card: years 1900..2100, months "%02d"
        NumericWheelAdapter years = new NumericWheelAdapter(1900, 2100);
        // Both ends count: 2100 - 1900 + 1 = 201 items, item 90 is 1900 + 90 = 1990, and the
        // widest label has 4 characters.
        assertEquals(201, years.getItemsCount());
        assertEquals("1990", years.getItem(90));
        assertEquals(4, years.getMaximumLength());

        NumericWheelAdapter months = new NumericWheelAdapter(1, 12, "%02d");
        assertEquals(12, months.getItemsCount());
        assertEquals("01", months.getItem(0));
        assertEquals("12", months.getItem(11));
        // Index 12 is one past the last of 12 months and -1 is before the first; both give null
        // rather than throwing.
        assertNull(months.getItem(12));
        assertNull(months.getItem(-1));
    }

    @Test
    public void arrayAdapterShowsItemsAndLength() {
        // The second argument sets the maximum length; the one-argument constructor falls back to
        // DEFAULT_LENGTH, and a non-string item such as 7 comes back as the text "7".
        ArrayWheelAdapter<String> minutes = new ArrayWheelAdapter<String>(new String[] {"00", "15", "30", "45"}, 4);
        assertEquals(4, minutes.getItemsCount());
        assertEquals("30", minutes.getItem(2));
        assertNull(minutes.getItem(4));
        assertEquals(4, minutes.getMaximumLength());
        assertEquals(ArrayWheelAdapter.DEFAULT_LENGTH, new ArrayWheelAdapter<Integer>(new Integer[] {7}).getMaximumLength());
        assertEquals("7", new ArrayWheelAdapter<Integer>(new Integer[] {7}).getItem(0));
    }

    @Test
    public void currentItemWrapsOnlyOnCyclicWheelAndTellsListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WheelView wheel = new WheelView(activity);
        wheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        final List<int[]> changes = new ArrayList<int[]>();
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                changes.add(new int[] {oldValue, newValue});
            }
        });

        // 0 to 5 is a change and is reported; 5 again is not a change; 24 is past the last of the
        // 24 items 0..23, so a non-cyclic wheel ignores it. That makes one event.
        wheel.setCurrentItem(5);
        wheel.setCurrentItem(5);
        wheel.setCurrentItem(24);
        assertEquals(5, wheel.getCurrentItem());
        assertEquals(1, changes.size());
        assertEquals(0, changes.get(0)[0]);
        assertEquals(5, changes.get(0)[1]);

        wheel.setCyclic(true);
        // Cyclic now: 24 wraps to 24 - 24 = 0 and -1 wraps to 23, two more changes for three
        // events in all.
        wheel.setCurrentItem(24);
        assertEquals(0, wheel.getCurrentItem());
        wheel.setCurrentItem(-1);
        assertEquals(23, wheel.getCurrentItem());
        assertEquals(3, changes.size());
    }
}
