package com.xiaomi.channel.common.pager_tabs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;

/**
 * 
 * This is a helper class that implements the management of tabs and all
 * details of connecting a ViewPager with associated TabHost. It relies on a
 * trick. Normally a tab host has a simple API for supplying a View or
 * Intent that each tab will show. This is not sufficient for switching
 * between pages. So instead the TabsAdapter supplies its own dummy
 * view to show as the tab content. It listens to changes in tabs, and takes
 * care of switch to the correct paged in the ViewPager whenever the selected
 * tab changes.
 */
public class TabPagerAdapter extends FragmentPagerAdapter
        implements OnPageChangeListener, TabHost.OnTabChangeListener {
    
    /** The context. */
    private final Context context;
    
    /** The tabi host. */
    private final TabHost tabHost;
    
    /** The viewpager. */
    private final ViewPager viewPager;
    
    /** The tab info. */
    private final ArrayList<TabInfo> tabInfos = new ArrayList<TabInfo>();

    /**
     * Instantiates a new tab pager adapter.
     * 
     * @param activity the activity
     * @param tabHost the tab host
     * @param pager the view pager
     */
    public TabPagerAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
        // Each tab is a fragment, so the adapter needs the activity's fragment manager.
        super(activity.getSupportFragmentManager());
        context = activity;
        this.tabHost = tabHost;
        viewPager = pager;
        // Listens both ways: a tab change moves the pager, and a page change selects the tab.
        this.tabHost.setOnTabChangedListener(this);
        viewPager.setAdapter((PagerAdapter) this);
        viewPager.setOnPageChangeListener((OnPageChangeListener) this);
    }

    /**
     * Adds a tab whose content is a fragment of the given class.
     * 
     * @param tabSpec the tab spec.
     * @param clss the class to create the content view.
     * @param args the arguments for the creation. 
     */
    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        // The TabHost needs some content view for each tab, but the real page is shown by the
        // ViewPager, so each tab only gets a placeholder view.
        tabSpec.setContent(new DummyTabFactory(context));
        String tag = tabSpec.getTag();

        TabInfo info = new TabInfo(tag, clss, args);
        // The list index must match the tab index, because the pager page and the tab are matched
        // by position.
        tabInfos.add(info);
        
        tabHost.addTab(tabSpec);
        // Tells the pager that the page count changed so the new tab gets a page.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabInfos.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a fresh fragment from the class name and args, so any state has to travel in the
        // args bundle.
        TabInfo info = tabInfos.get(position);
        return Fragment.instantiate(context, info.clazz.getName(), info.args);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * A page change selects the matching tab so the tab strip follows a swipe.
     */
    @Override
    public void onPageSelected(int position) {
        TabWidget widget = tabHost.getTabWidget();
        int oldFocusability = widget.getDescendantFocusability();
        // Descendant focus is blocked while the tab changes so the tab widget does not take focus
        // from the page, then the old setting is restored.
        widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        tabHost.setCurrentTab(position);
        widget.setDescendantFocusability(oldFocusability);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onTabChanged(String tabId) {
        // The tab index is used as the page index, which only holds while tabs and pages are added
        // in the same order.
        int position = tabHost.getCurrentTab();
        viewPager.setCurrentItem(position);
    }
}
