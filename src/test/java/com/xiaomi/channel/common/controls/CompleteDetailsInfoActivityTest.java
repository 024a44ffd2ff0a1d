/*
 * Checks two screens of the university and department picker: the details screen opened for a
 * department with no year yet, and pages of GuideFindUniversityControlActivity shown again with
 * new arguments. The second test compares child counts before and after rebinding, so any view a
 * page adds on each bind makes it fail.
 */
package com.xiaomi.channel.common.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import java.util.HashMap;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel_mface.LayoutTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class CompleteDetailsInfoActivityTest {

    @Test
    public void showsTheDepartmentWithConfirmOffUntilAStartYearIsPicked() {
        // as GuideFindBlurActivity opens it for a department without years
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompleteDetailsInfoActivity.class);
        // The department name arrives only as this extra; no years are passed.
        intent.putExtra(CompleteDetailsInfoActivity.DEPARTMENT_NAME_EXTRA, "Physics");
        CompleteDetailsInfoActivity activity = Robolectric.buildActivity(CompleteDetailsInfoActivity.class, intent)
                .setup().get();
        assertEquals("Physics", ((TextView) activity.findViewById(IdRes.department)).getText().toString());
        // Confirm stays disabled until a start year is picked, which this test never does.
        assertFalse(activity.confirmButton.isEnabled());
    }

    @Test
    public void thePagesShownAgainHoldOneCopyOfTheirViews() {
        GuideFindUniversityControlActivity activity = Robolectric.buildActivity(GuideFindUniversityControlActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GuideFindUniversityControlActivity.class)).setup().get();
        HashMap<String, Object> arguments = new HashMap<String, Object>();
        // a university picked, back, and another one picked
        GuideFindDepartmentLayout departmentPage = new GuideFindDepartmentLayout(activity, "Peking University");
        // Child count after the first bind, the baseline a second bind must keep.
        int views = departmentPage.getChildCount();
        // Rebinding the same page for another university must reuse its views.
        departmentPage.bind(activity, "Fudan University");
        assertEquals(views, departmentPage.getChildCount());

        arguments.put(GuideChooseEnterYear.KEY_UNIVERSITY, "Peking University");
        arguments.put(GuideChooseEnterYear.KEY_DEPARTMENT, "Physics");
        // The first showing builds the enter-year page, so its child count is taken after it.
        activity.showPage(GuideFindUniversityControlActivity.PAGE_ENTER_YEAR, arguments, null);
        views = activity.enterYearPage.getChildCount();

        // back to the departments, and another one picked
        arguments.put(GuideChooseEnterYear.KEY_DEPARTMENT, "Chemistry");
        // The same page shown again with a different department must not grow.
        activity.showPage(GuideFindUniversityControlActivity.PAGE_ENTER_YEAR, arguments, null);
        assertEquals(views, activity.enterYearPage.getChildCount());
    }
}
