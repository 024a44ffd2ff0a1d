/*
 * Drives PinnedHeaderListView's header placement by hand. A 20-row adapter reports whatever
 * pinned-header state the test sets, the list gets fixed bounds, and updatePinnedHeader is called
 * directly for the first visible row. The adapter records the position and alpha the list asks it
 * to configure. That lets the test read back what the list passed in the visible, pushed-up and
 * gone states, along with the header's top and visibility.
 */
package com.xiaomi.channel.common.controls.advancedlistviews;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.xiaomi.channel_mface.LayoutTestApplication;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class PinnedHeaderListViewTest {
    private static final int ROW_HEIGHT = 50;
    private static final int HEADER_HEIGHT = 40;

    /** Rows of 50 px whose pinned-header state the test sets. */
    static class SectionAdapter extends BaseAdapter implements PinnedHeaderAdapter {
        /**
         * The same state is returned for every position, so one assignment changes what the list
         * sees everywhere; -1 in the two fields below means configurePinnedHeader has not been
         * called.
         */
        int state = PINNED_HEADER_VISIBLE;
        int configuredPosition = -1;
        int alpha = -1;

        public int getCount() {
            return 20;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TextView row = new TextView(parent.getContext());
            row.setHeight(ROW_HEIGHT);
            return row;
        }

        public int getPinnedHeaderState(int position) {
            return state;
        }

        public void configurePinnedHeader(View header, int position, int alpha) {
            configuredPosition = position;
            this.alpha = alpha;
        }
    }

    /**
     * Measures with exact 300x500 specs and lays out at the origin, since the list is never added
     * to a window that would measure it.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 500);
    }

    @Test
    public void lastRowOfASectionPushesTheHeaderOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PinnedHeaderListView list = new PinnedHeaderListView(activity);
        SectionAdapter adapter = new SectionAdapter();
        list.setAdapter(adapter);
        TextView header = new TextView(activity);
        header.setHeight(HEADER_HEIGHT);
        list.setPinnedHeader(header);
        // The test expects the header to take this visibility once the adapter reports the gone
        // state, which the last assertion checks.
        list.setPinnedHeaderMode(View.INVISIBLE);
        // The list's header views are added to row 3 so the position is counted the same way as
        // getFirstVisiblePosition; a -25 offset leaves only the lower 25 px of the 50 px row on
        // screen.
        int row3 = list.getHeaderViewsCount() + 3;
        list.setSelectionFromTop(row3, -25);
        layout(list);

        list.updatePinnedHeader(list.getFirstVisiblePosition());
        assertEquals(row3, adapter.configuredPosition);
        assertEquals(0, header.getTop());
        // In the visible state the header sits at the top of the list and is fully opaque.
        assertEquals(255, adapter.alpha);

        // row 3 shows only its lower 25 px, so the header goes 15 px up and fades
        adapter.state = PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP;
        list.updatePinnedHeader(list.getFirstVisiblePosition());
        // Worked: the header is 40 px and 25 px of the row remain, so it moves up 40 - 25 = 15 px
        // to a top of -15, and its alpha is 255 * 25 / 40 = 159 in integer arithmetic.
        assertEquals(-15, header.getTop());
        assertEquals(255 * 25 / HEADER_HEIGHT, adapter.alpha);

        adapter.state = PinnedHeaderAdapter.PINNED_HEADER_GONE;
        list.updatePinnedHeader(list.getFirstVisiblePosition());
        assertEquals(View.INVISIBLE, header.getVisibility());
    }
}
