/*
 * Builds its screen in code: a title, a score view, and a task list that takes the remaining
 * height. onCreate hands the score view to a MiliCounts and starts a MiliCountsRefreshTask. The
 * task's applyScores override first runs the base update, then copies the first result's tasks
 * into the tasks map by type and redraws the list. TaskAdapter shows one row per TaskType constant
 * and looks each one up in that map. Every row sends its clicks to onClick, which opens
 * GetMiliRulesActivity with the rules URL moved to a selected API host.
 */
package com.xiaomi.channel.mili;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.common.network.HostGroup;
import com.xiaomi.channel.common.network.HostManager;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.AsyncTaskUtils;
import com.xiaomi.channel.ui.MiliRulesItemView;
import com.xiaomi.channel_mface.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's own mili: the score, cached first and then fetched, over the list of tasks that earn
 * mili, each with the mili it gives and whether it is done as the score's tasks say; a task's
 * rules item opens the rules page. No layout exists for this screen, so its views are made in code.
 */
public class MyMiliListActivity extends Activity implements View.OnClickListener {

	/** The page of the rules that earn mili, on the API host. */
	static final String RULES_URL = "http://" + NetworkEndpoints.API_HOST + "/v3/mili/rules";

	/** Names of the tasks, in the order of TaskType. */
	static final int[] TASK_NAMES = new int[] { R.string.mili_task_add_head, R.string.mili_task_set_sex,
			R.string.mili_task_set_age, R.string.mili_task_set_location, R.string.mili_task_set_corp,
			R.string.mili_task_set_schoool, R.string.mili_task_bind_phone_number, R.string.mili_task_bind_email,
			R.string.mili_task_bind_sina_weibo, R.string.mili_task_bind_renren, R.string.mili_task_bind_facebook,
			R.string.mili_task_sms_invite, R.string.mili_task_sina_weibo_invite, R.string.mili_task_renren_invite,
			R.string.mili_task_facebook_invite, R.string.mili_task_card_share_sina_weibo,
			R.string.mili_task_card_share_renren, R.string.mili_task_card_share_facebook };

	TextView scoreView;
	ListView taskList;
	MiliCounts miliCounts;
	/** The tasks that came with the score, by their TaskType name. */
	final Map<String, JSONObject> tasks = new HashMap<String, JSONObject>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setId(R.id.mili_title);
		title.setText(R.string.my_mili_title);
		root.addView(title);
		scoreView = new TextView(this);
		scoreView.setId(R.id.mili_score_id);
		root.addView(scoreView);
		taskList = new ListView(this);
		taskList.setId(android.R.id.list);
		taskList.setAdapter(new TaskAdapter());
		// A height of 0 with a weight of 1 makes the list fill whatever height the title and score
		// leave.
		root.addView(taskList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		setContentView(root);

		miliCounts = new MiliCounts(this, scoreView);
		// The result arrives later. Until then tasks is empty, so every row hides its subtitle and
		// button.
		AsyncTaskUtils.executeTask(new MiliCountsRefreshTask(miliCounts) {
			@Override
			protected void applyScores(JSONArray result) {
				// The base call handles the score; this override only adds the task rows.
				super.applyScores(result);
				// Only the first element of the result is read. A null result, or one with no
				// tasks array, leaves the map as it was.
				JSONObject first = result == null ? null : result.optJSONObject(0);
				JSONArray done = first == null ? null : first.optJSONArray("tasks");
				for (int i = 0; done != null && i < done.length(); i++) {
					// Entries are keyed by their type string, which must equal a TaskType constant
					// name for TaskAdapter to find them. A later entry with the same type replaces
					// an earlier one.
					tasks.put(done.optJSONObject(i).optString("type"), done.optJSONObject(i));
				}
				((TaskAdapter) taskList.getAdapter()).notifyDataSetChanged();
			}
		});
	}

	/**
	 * Opens the rules page at the API host that the host settings pick.
	 */
	@Override
	public void onClick(View view) {
		Intent intent = new Intent(this, GetMiliRulesActivity.class);
		// The selected host replaces the host part of RULES_URL, and the result is passed to the
		// rules page as its url extra.
		intent.putExtra("url", HttpRequestHelper.replaceHost(RULES_URL,
				HostManager.selectLeastLoadedHost(HostManager.getHostMap(this, HostGroup.API), null)));
		startActivity(intent);
	}

	/**
	 * One rules row a task, named from TASK_NAMES; a task that came with the score shows the mili it
	 * gives and, on its button, whether it is done.
	 */
	class TaskAdapter extends ArrayAdapter<TaskType> {
		TaskAdapter() {
			// The layout resource is 0 because getView builds its own rows and never asks
			// ArrayAdapter to inflate one.
			super(MyMiliListActivity.this, 0, TaskType.values());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused only when it is already a MiliRulesItemView.
			MiliRulesItemView item = convertView instanceof MiliRulesItemView ? (MiliRulesItemView) convertView
					: new MiliRulesItemView(MyMiliListActivity.this, null);
			// TASK_NAMES is indexed by ordinal, so its order and length must match the TaskType
			// constants.
			item.setBuddyName(getString(TASK_NAMES[getItem(position).ordinal()]));
			JSONObject task = tasks.get(getItem(position).name());
			// Both visibilities are set on every bind, so a recycled row never keeps a previous
			// task's subtitle or button.
			item.setSubtitleVisibility(task == null ? View.GONE : View.VISIBLE);
			item.getMiliButton().setVisibility(task == null ? View.GONE : View.VISIBLE);
			if (task != null) {
				item.setSubtitle(getString(R.string.mili_task_points, task.optInt("score")));
				// A count above 0 shows the task as done. A missing count reads as 0, so the task
				// shows as still to do.
				item.getMiliButton().setText(task.optInt("count") > 0 ? R.string.mili_task_done : R.string.mili_task_to_do);
			}
			// Every row, done or not, opens the same rules page through onClick.
			item.getItemView().setOnClickListener(MyMiliListActivity.this);
			return item;
		}
	}
}
