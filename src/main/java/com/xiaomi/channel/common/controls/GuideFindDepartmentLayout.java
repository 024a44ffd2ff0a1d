/*
 * A page that lists the departments of one university inside the flipper of
 * GuideFindUniversityControlActivity. bind stores the activity and the university name, and
 * loadView inflates the layout again, shows the name as the title and starts a
 * GuideFindDepartmentSearchTask. The task receives this layout along with listView and
 * progressBar.
 */
package com.xiaomi.channel.common.controls;

import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;

public class GuideFindDepartmentLayout extends LinearLayout {

    ListView listView;

    ProgressBar progressBar;

    String titleText;

    GuideFindUniversityControlActivity university;

    public static final String UNIVERSITY_KEY = "university";

    /**
     * The university name is used only as the page title text.
     */
    public GuideFindDepartmentLayout(final GuideFindUniversityControlActivity school, final String university) {
        super(school);
        bind(school, university);
    }

    public void loadView() {
        removeAllViews();
        university.getLayoutInflater().inflate(LayoutIds.guide_find_department, this);
        listView = (ListView) findViewById(android.R.id.list);
        TextView title = (TextView) findViewById(IdRes.department_title);
        title.setText(titleText);
        progressBar = (ProgressBar) findViewById(IdRes.progress_bar);
        // A new task is created on each bind, after listView and progressBar have been looked up
        // in the freshly inflated layout.
        GuideFindDepartmentSearchTask search = new GuideFindDepartmentSearchTask(this);
        search.execute(new Void[0]);
    }

    public void bind(GuideFindUniversityControlActivity university, String name) {
        this.university = university;
        titleText = name;
        loadView();
    }
}
