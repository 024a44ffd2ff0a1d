/*
 * Hosts the guide pages as a stack of children in one ViewFlipper: university search, then the
 * department list, then entry-year choice. showPage reuses a page by calling bind again, or
 * creates it, then moves it to the end of the flipper and displays it. Back removes the last child
 * while any page beyond the first is shown. Each page reaches this activity through its
 * constructor or bind, and the enter-year page ends the flow through exitActivity, which returns
 * all three values as the result.
 */
package com.xiaomi.channel.common.controls;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.xiaomi.channel.common.CommonApplication;

import java.util.HashMap;

public class GuideFindUniversityControlActivity extends Activity implements IActivityExitable {

    GuideFindUniversityFrisLayout universityPage;

    GuideFindDepartmentLayout departmentPage;

    GuideChooseEnterYear enterYearPage;

    ViewFlipper flipper;

    /**
     * Only used as keys in showPage's switch; any other value shows nothing.
     */
    public final static int PAGE_UNIVERSITY = 2;

    public final static int PAGE_DEPARTMENT = 4;

    public final static int PAGE_ENTER_YEAR = 5;

    public static final String KEY_TITLE = "extra_title";

    public static final String KEY_DEFAULT = "extra_default";

    private int titleRes = -1;

    public static final int appFlags = CommonApplication.nextId();

    /**
     * arguments may be null only for PAGE_UNIVERSITY. The other two pages read their strings from
     * it by the keys of GuideFindDepartmentLayout and GuideChooseEnterYear. keyword is used only
     * by the university page.
     */
    public void showPage(int page, HashMap<String, Object> arguments, String keyword) {
        LinearLayout showPage = null;
        switch (page) {
            case PAGE_UNIVERSITY:
                if (universityPage != null) {
                    universityPage.bind(this);
                } else {
                    universityPage = new GuideFindUniversityFrisLayout(this);
                    flipper.addView(universityPage);
                }
                universityPage.setKeyWord(keyword);
                if (titleRes != -1) {
                    // Runs after bind or construction, because setTitleRes looks up the title bar
                    // in the page's current layout.
                    universityPage.setTitleRes(titleRes);
                }
                showPage = universityPage;
                break;
            case PAGE_DEPARTMENT:
                // Hides the keyboard left open by the university search box. This needs a focused
                // view to supply the window token.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                if (departmentPage != null) {
                    departmentPage.bind(this, (String) arguments.get(GuideFindDepartmentLayout.UNIVERSITY_KEY));
                } else {
                    departmentPage = new GuideFindDepartmentLayout(this, (String) arguments
                            .get(GuideFindDepartmentLayout.UNIVERSITY_KEY));
                    flipper.addView(departmentPage);
                }
                showPage = departmentPage;
                break;
            case PAGE_ENTER_YEAR:
                if (enterYearPage != null) {
                    enterYearPage.bind(this, (String) arguments.get(GuideChooseEnterYear.KEY_UNIVERSITY),
                            (String) arguments.get(GuideChooseEnterYear.KEY_DEPARTMENT));

                } else {
                    enterYearPage = new GuideChooseEnterYear(this, this, (String) arguments
                            .get(GuideChooseEnterYear.KEY_UNIVERSITY), (String) arguments
                            .get(GuideChooseEnterYear.KEY_DEPARTMENT));
                    flipper.addView(enterYearPage);
                }
                showPage = enterYearPage;
                break;
        }
        if (showPage != null) {
            // Removing and then adding moves an already shown page to the end. For example,
            // children [university, department] become [department, university] when the
            // university page is shown again. A newly created page is also removed and re-added,
            // which leaves it in place.
            flipper.removeView(showPage);
            flipper.addView(showPage);
            flipper.setDisplayedChild(flipper.getChildCount() - 1);
        }
    }

    @Override
    public void exitActivity(String university, String department, String enterYear) {
        Intent intent = new Intent();
        intent.putExtra(GuideChooseEnterYear.KEY_UNIVERSITY, university);
        intent.putExtra(GuideChooseEnterYear.KEY_DEPARTMENT, department);
        intent.putExtra(GuideChooseEnterYear.KEY_ENTER_YEAR, enterYear);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flipper = new ViewFlipper(this);
        setContentView(flipper);
        Intent intent = getIntent();
        if (intent != null) {
            // -1 means no title extra, so the university page keeps the title from its layout.
            titleRes = intent.getIntExtra(KEY_TITLE, -1);
        }
        String extra = intent.getStringExtra(KEY_DEFAULT);
        // Starts on the university page with an empty keyword when no default is given.
        showPage(PAGE_UNIVERSITY, null, TextUtils.isEmpty(extra) ? "" : extra);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // At the first page, Back goes to the default handling instead.
        if (keyCode == KeyEvent.KEYCODE_BACK && flipper.getDisplayedChild() > 0) {
            flipper.removeViewAt(flipper.getChildCount() - 1);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
