/*
 * Shows the account id carried in a BindInfo intent extra and lists its bound key/value pairs.
 * Tapping a row starts a MiidPasswordRequestTask for that row's index. The BindInfo is read once
 * in onCreate and kept in a field, so the extra must be present when the activity starts.
 */
package com.xiaomi.channel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.channel.account.AccountApi;
import com.xiaomi.channel.account.BindInfo;
import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel_mface.R;

public class MiidBindInfoActivity extends Activity implements AdapterView.OnItemClickListener {

    public static final String EXTRA_BIND_INFO = "bind_info";

    public static final int sCommonFlags = CommonApplication.nextId();

    BindInfo bindInfo;
    AccountApi accountManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.miid_bind_info);
        bindInfo = getIntent().getParcelableExtra(EXTRA_BIND_INFO);

        accountManager = new AccountApi(this);
        ListView bindList = (ListView) findViewById(R.id.bind_list);
        TextView yourMiidView = (TextView) findViewById(R.id.your_miid);
        yourMiidView.setText(bindInfo.accountId);

        // Java cannot create a generic array directly, so a wildcard array sized by getCount() is
        // cast instead. toArray then fills it in list order, and that array becomes the adapter's
        // data.
        Pair<String, String>[] pairs = (Pair<String, String>[]) new Pair<?, ?>[bindInfo
                .getCount()];
        bindInfo.pairs.toArray(pairs);
        bindList.setAdapter(new MiidBindInfoAdapter(this, this, R.layout.miid_bind_item, pairs));
        bindList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        // The task gets this activity twice and the clicked position, so the row index chooses
        // which pair the request is for.
        new MiidPasswordRequestTask(this, this, index).execute();
    }
}
