/*
 * Lists the bindings held in a BindInfo parcel. onCreate reads the parcelable extra, shows its
 * uid, and feeds its pairs into a MiidBindInfoAdapter for the list. Tapping a row starts a
 * BindCheckTask with that row's position, so the adapter's order must match the order of
 * bindInfo.pairs.
 */
package com.xiaomi.channel.common.account.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel.common.IdRes;
import com.xiaomi.channel.common.LayoutIds;
import com.xiaomi.channel.common.account.BindInfo;
import com.xiaomi.channel.common.account.XMAccountHelper;

public class MiidBindInfoActivity extends Activity implements AdapterView.OnItemClickListener {

    public static final int requestCode = CommonApplication.nextId();
    public static final String EXTRA_BIND_INFO = "bind_info";
    BindInfo bindInfo;
    XMAccountHelper accountHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.miid_bind_info_activity);

        Intent intent = getIntent();
        // Callers must supply EXTRA_BIND_INFO; a missing extra leaves bindInfo null, and the uid
        // lookup below then fails.
        bindInfo = (BindInfo) intent.getParcelableExtra(EXTRA_BIND_INFO);

        accountHelper = new XMAccountHelper(this);

        ListView listView = (ListView) findViewById(IdRes.bind_info_list);

        TextView uidView = (TextView) findViewById(IdRes.account_text);

        uidView.setText(bindInfo.uid);
        // toArray fills this array in list order when its length is at least the list size, so row
        // i in the list view maps to element i of pairs.
        Pair[] pairs = new Pair[bindInfo.getCount()];
        bindInfo.pairs.toArray(pairs);
        MiidBindInfoAdapter adapter = new MiidBindInfoAdapter(this, this,
                LayoutIds.bind_info_item, pairs);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        BindCheckTask task = new BindCheckTask(this, this, position);
        task.execute();
    }

}
