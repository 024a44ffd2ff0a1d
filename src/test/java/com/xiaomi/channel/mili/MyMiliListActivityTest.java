package com.xiaomi.channel.mili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.xiaomi.channel.ui.MiliRulesItemView;
import com.xiaomi.channel_mface.LayoutTestApplication;
import com.xiaomi.channel_mface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = LayoutTestApplication.class)
public class MyMiliListActivityTest {

    @Test
    public void opensAndListsTheTasksThatEarnMili() {
        // what MeActivity's MyMiliClickListener and LotteryActivity send
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyMiliListActivity.class);
        MyMiliListActivity activity = Robolectric.buildActivity(MyMiliListActivity.class, intent).setup().get();

        assertFalse(activity.isFinishing());
        assertEquals(TaskType.values().length, activity.taskList.getAdapter().getCount());
        MiliRulesItemView row = (MiliRulesItemView) activity.taskList.getAdapter().getView(
                TaskType.BIND_PHONE_NUMBER.ordinal(), null, activity.taskList);
        assertEquals(activity.getString(R.string.mili_task_bind_phone_number),
                ((TextView) row.findViewById(R.id.buddy_name_view_mili)).getText().toString());
    }
}
