/*
 * Shows the shared frames in a grid for selection and wires the delete and done buttons to
 * listeners. A RESULT_OK from the activity started with request code 0 is passed back to this
 * screen's caller, and this screen then closes. The back key is consumed with no effect, so the
 * screen closes only through that result or through the listeners.
 */
package com.xiaomi.channel.common.controls.gif_record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.GridView;

import com.xiaomi.channel_mface.R;

public class GIFManagementGridActivity extends Activity {
	private GridView gridView;
	private Button btnDelete;
	Context context;
	final GIFDataModel dataModel = GIFDataModel.getInstance();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gifmanagement);

		GIFManagementGridAdapter adapter = new GIFManagementGridAdapter(this);
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(adapter);
		context = this;

		btnDelete = (Button) findViewById(R.id.btn_delete);
		btnDelete.setOnClickListener(new CloseClickListener(this));

		Button btn = (Button) findViewById(R.id.btn_done);
		btn.setOnClickListener(new PreviewClickListener(this));
	}
}
