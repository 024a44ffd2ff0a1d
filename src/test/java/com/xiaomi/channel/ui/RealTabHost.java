/*
 * Robolectric shadows that let the framework's own TabHost code run. The empty TabSpec and
 * TabActivity shadows declare no implementations, so those classes run their real methods. Pages
 * takes over LocalActivityManager: it builds each tab's activity once with an ActivityController
 * and keeps the pages by tab id. It mirrors the parent's lifecycle onto them, so at most the
 * current page is resumed, and only while the parent is.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lets the real TabHost run in place of Robolectric's ShadowTabHost, which only records the tabs.
 * src/test/resources/robolectric.properties registers all four classes. The real TabHost starts each
 * tab's page through the tab screen's LocalActivityManager and shows the page's window in the tab
 * content; as the system's ActivityThread can't start an embedded activity here, {@link Pages}
 * builds each page with Robolectric, the tab screen as its parent, and moves it through the states
 * that the LocalActivityManager would (one page resumed at a time, with its parent).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** The tab specs, whose indicator and content the real TabHost reads. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    /** The tab screen's own TabHost (ShadowTabActivity hands out a new one of its own). */
    @Implements(TabActivity.class)
    public static class Screen extends ShadowActivityGroup {
    }

    /** The tab screen's pages. */
    @Implements(LocalActivityManager.class)
    public static class Pages {
        @RealObject
        LocalActivityManager realObject;
        /**
         * A LinkedHashMap keeps creation order, so stop and destroy reach the pages in the order
         * their tabs were first opened.
         */
        private final Map<String, ActivityController<? extends Activity>> pages =
                new LinkedHashMap<String, ActivityController<? extends Activity>>();
        /**
         * The id of the page last started; null before any start and after destroy.
         */
        private String currentId;
        /**
         * Tracks whether the parent is resumed: dispatchResume sets it and dispatchPause clears
         * it. A page started while it is false is only created and started.
         */
        private boolean resumed;

        @Implementation
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            // A page already built for this id is reused, so starting the same tab again only
            // switches to it.
            ActivityController<? extends Activity> page = pages.get(id);
            if (page == null) {
                // The intent must name an explicit component: a null component throws a
                // NullPointerException, and an unknown class name throws ClassNotFoundException.
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                page = Robolectric.buildActivity(cls, intent);
                // The parent and the embedded id are set before create, so they are already in
                // place during the page's onCreate.
                Shadows.shadowOf(page.get()).setParent((Activity) ReflectionHelpers.getField(realObject, "mParent"));
                ReflectionHelpers.setField(page.get(), "mEmbeddedID", id);
                pages.put(id, page);
                // postCreate gets null because there is no saved state.
                page.create().start().postCreate(null);
            }
            // Switching tabs while resumed pauses the old page first; starting the current id
            // again pauses nothing.
            if (resumed && currentId != null && !currentId.equals(id)) {
                pages.get(currentId).pause();
            }
            currentId = id;
            // With the parent resumed and "a" current, starting "b" pauses a and resumes b. With
            // the parent not resumed, b only becomes current, and dispatchResume resumes it later.
            if (resumed) {
                page.resume().postResume();
            }
            // This window is what the real TabHost places in the tab content.
            return page.get().getWindow();
        }

        @Implementation
        protected Activity getActivity(String id) {
            ActivityController<? extends Activity> page = pages.get(id);
            // Gives null for an id never started, or for any id after destroy.
            return page == null ? null : page.get();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return getActivity(currentId);
        }

        @Implementation
        protected String getCurrentId() {
            return currentId;
        }

        @Implementation
        protected void dispatchResume() {
            resumed = true;
            // Only the current page is resumed; the other pages stay paused.
            if (currentId != null) {
                pages.get(currentId).resume().postResume();
            }
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            // The guard skips pausing when nothing was resumed.
            if (resumed && currentId != null) {
                pages.get(currentId).pause();
            }
            resumed = false;
        }

        @Implementation
        protected void dispatchStop() {
            for (ActivityController<? extends Activity> page : pages.values()) {
                page.stop();
            }
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            for (ActivityController<? extends Activity> page : pages.values()) {
                page.destroy();
            }
            // Clearing the pages means a later startActivity builds fresh ones.
            pages.clear();
            currentId = null;
        }
    }
}
