/*
 * Downloads from source into output on a background thread through NetworkUtils.downloadToStream,
 * then hands the Boolean result to the callback.
 */
package com.xiaomi.common;

import android.content.Context;
import android.os.AsyncTask;

import java.io.OutputStream;

class StreamWriteTask extends AsyncTask<Void, Void, Boolean> {

	private String source;
	private OutputStream output;
	private ResultCallback callback;
	private boolean concatenate;
	private Context context;

	public StreamWriteTask(String source, OutputStream output, ResultCallback callback) {
		// The three-argument form uses concatenate false and a null context.
		this(source, output, callback, false, null);
	}

	public StreamWriteTask(String source, OutputStream output, ResultCallback callback, boolean concatenate, Context context) {
		this.source = source;
		this.output = output;
		this.callback = callback;
		this.concatenate = concatenate;
		this.context = context;
	}

    @Override
    protected Boolean doInBackground(Void... params) {
    	return NetworkUtils.downloadToStream(source, output, concatenate, context);
    }
    
    @Override
	protected void onPostExecute(final Boolean success) {
		// AsyncTask runs this on the main thread, so the callback may update the UI; callback must
		// not be null.
		callback.onResult(success);
    }
}
