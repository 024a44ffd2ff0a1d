/*
 * Shows the signature choices from a string array resource in a list and hands item clicks to a
 * SignatureItemClickListener built with this activity. MAX_SIGNATURES takes its value from
 * CommonApplication.nextId() when the class loads.
 */
package com.xiaomi.channel.lbs;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.xiaomi.channel.common.CommonApplication;
import com.xiaomi.channel_mface.R;

public class NearbyChooseSignatureActivity extends Activity {
	public final static String RESULT_KEY = "result";
	public final static int MAX_SIGNATURES = CommonApplication.nextId();
	private ListView listView = null;
	private ArrayAdapter<String> adapter = null;
	String[] signatures = new String[]{};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.nearby_choose_signature);
		
		this.signatures = this.getResources().getStringArray(R.array.complete_profile_choose_sig);
		
		this.listView = (ListView)this.findViewById(R.id.list_view);
		this.adapter = new ArrayAdapter<String>(this, R.layout.complete_profile_choose_sig_item, R.id.text_view, this.signatures);
		this.listView.setAdapter(this.adapter);
		this.listView.setOnItemClickListener(new SignatureItemClickListener(this));
	}
}
