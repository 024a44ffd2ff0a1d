/*
 * Decodes one bitmap from a file under the given directory off the UI thread via
 * SmileyParser.decodeFileBitmap. Then, on the UI thread, it removes that path from
 * SmileyParser.pendingFilePaths.
 */
package com.xiaomi.channel.common.smiley;

import android.os.AsyncTask;

final class ZipDownloadTask extends AsyncTask {

    final String zipDir;
    final String key;

    ZipDownloadTask(String dir, String path) {
        zipDir = dir;
        key = path;
    }

    protected Void runInBackground(Void... params) {
        SmileyParser.decodeFileBitmap(zipDir, key);
        return null;
    }

    protected void onFinished(Void v) {
        SmileyParser.pendingFilePaths.remove(key);
    }

    @Override
    protected Object doInBackground(Object params[]) {
        return runInBackground((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onFinished((Void) result);
    }
}
