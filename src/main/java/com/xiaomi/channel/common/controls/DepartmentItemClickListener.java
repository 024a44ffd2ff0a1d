/*
 * Handles a tap on a department row by showing the department name as a short toast, then opening
 * page 5 of the university screen with the chosen university and department.
 */
package com.xiaomi.channel.common.controls;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.HashMap;

class DepartmentItemClickListener implements AdapterView.OnItemClickListener {
	final GuideFindDepartmentSearchTask task ;

	DepartmentItemClickListener(GuideFindDepartmentSearchTask paramGuideFindDepartmentSearchTask) {
		this.task = paramGuideFindDepartmentSearchTask;
	}

	@Override
	public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
		Toast.makeText(this.task.layout.university, (String)this.task.layout.listView.getAdapter().getItem(paramInt), Toast.LENGTH_SHORT).show();

		HashMap<String, Object> localHashMap = new HashMap<String, Object>();

		// The university value is the layout's title text, the same string the task sent as the
		// department query.
		localHashMap.put("university", this.task.layout.titleText);
		localHashMap.put("department", this.task.layout.listView.getAdapter().getItem(paramInt));

		this.task.layout.university.showPage(5, localHashMap, "");
	}
}
