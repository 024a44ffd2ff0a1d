package com.xiaomi.channel.common.controls.advancedlistviews;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmpPinnedTest {
    static class Adapter extends BaseAdapter implements PinnedHeaderAdapter {
        int state = 1; int configured = -1; int alpha = -1;
        public int getCount() { return 20; }
        public Object getItem(int p) { return p; }
        public long getItemId(int p) { return p; }
        public View getView(int p, View v, ViewGroup parent) { TextView t = new TextView(parent.getContext()); t.setHeight(50); t.setText("r" + p); return t; }
        public int getPinnedHeaderState(int p) { return state; }
        public void configurePinnedHeader(View h, int p, int a) { configured = p; alpha = a; }
    }
    @Test public void t() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ListView lv = new ListView(a);
        Adapter ad = new Adapter();
        lv.setAdapter(ad);
        PinnedHeader ph = new PinnedHeader(lv);
        TextView header = new TextView(a); header.setHeight(40);
        ph.setView(header);
        lv.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        ph.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
        lv.layout(0, 0, 300, 500);
        ph.layout();
        System.out.println("child0 bottom " + lv.getChildAt(0).getBottom() + " header h " + header.getMeasuredHeight() + " top " + header.getTop() + " vis " + ph.visible);
        ad.state = 2;
        lv.scrollListBy(25);
        System.out.println("after scroll child0 bottom " + lv.getChildAt(0).getBottom() + " first " + lv.getFirstVisiblePosition());
        ph.update(lv.getFirstVisiblePosition());
        System.out.println("header top " + header.getTop() + " alpha " + ad.alpha + " configured " + ad.configured);
        ad.state = 0; ph.update(0);
        System.out.println("gone vis " + ph.visible);
    }
}
