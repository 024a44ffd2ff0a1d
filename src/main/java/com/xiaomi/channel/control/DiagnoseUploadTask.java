/*
 * Runs a network diagnosis in the background and uploads the text as a feedback post. onPreExecute
 * shows a diagnosing toast. The background step gathers interface info, the host dump, and a trace
 * and ping of each host into the diagnoser's shared output. Afterwards it toasts success or error
 * and clears the diagnoser's running flag. The raw AsyncTask overrides only cast and forward to
 * runDiagnosis and onDiagnosisFinished.
 */
package com.xiaomi.channel.control;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.xiaomi.channel.account.XiaoMiAccount;
import com.xiaomi.channel.common.network.HostManager;
import com.xiaomi.channel.common.network.HttpRequestHelper;
import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel.common.utils.PreferenceUtils;
import com.xiaomi.channel_mface.R;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class DiagnoseUploadTask extends AsyncTask {
    DiagnoseUploadTask(NetworkDiagnoser networkDiagnoser) {
        super();
        diagnoser = networkDiagnoser;
    }

    /**
     * Returns true only when the post yields a non-null response. No network, a null response or
     * an IOException all give false.
     */
    protected Boolean runDiagnosis(Void params[]) {
        try {
            if(!CommonUtils.isNetworkAvailable(diagnoser.activity)) {
                return false;
            }
            
            // A fresh builder for each run, so traceroute and pingHost below append to this
            // diagnosis only.
            diagnoser.output = new StringBuilder();
            final ConnectivityManager connectionManager =   (ConnectivityManager) diagnoser.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            for (final NetworkInfo info : connectionManager.getAllNetworkInfo()) {
                MyLog.info(info.toString());
                diagnoser.output.append(info.toString()).append("\n");
            }
            
            diagnoser.output.append("当前host：\n");
            diagnoser.output.append(HostManager.dumpHostState());
            
            // Hosts are handled one after another, each trace followed by a newline and then that
            // host's ping output.
            for (String host : diagnoser.hosts) {
                MyLog.info("doing trace route for " + host);
                diagnoser.traceroute(host);
                diagnoser.output.append('\n');
                
                MyLog.info("doing ping for " + host);
                diagnoser.pingHost(host);
            }
            
            final String language = CommonUtils.isChineseLanguage(diagnoser.activity) ? "1" : "2";
            
            MyLog.info("sending diagnose result");
            String logs = diagnoser.output.toString();
            
            final TelephonyManager teleManager =  (TelephonyManager) diagnoser.activity.getSystemService(Context.TELEPHONY_SERVICE);
            
            final String userId = XiaoMiAccount.getInstance(diagnoser.activity).getUuid();
            // The feedback endpoint is a format string filled with the account uuid.
            final String receiver = String.format(NetworkEndpoints.feedbackUrlV2, userId);
            
            ArrayList<NameValuePair> fields = new ArrayList<NameValuePair>();
            // Caps the upload at the first 5000 characters, so a 12000-character dump loses its
            // last 7000.
            if(logs.length() > 5000) {
                logs = logs.substring(0, 5000);
            } 
            PreferenceUtils.load(diagnoser.activity);
            fields.add(new BasicNameValuePair("type", "2"));
            fields.add(new BasicNameValuePair("os", "1"));
            fields.add(new BasicNameValuePair("contact", ""));
            fields.add(new BasicNameValuePair("content", logs));
            fields.add(new BasicNameValuePair("uuid", userId));
            fields.add(new BasicNameValuePair("language", language));
            fields.add(new BasicNameValuePair("deviceId",teleManager.getDeviceId()));
            fields.add(new BasicNameValuePair("appid", "1"));
            
            String feedbackResult = HttpRequestHelper.postWithDefaultHosts(diagnoser.activity,  receiver, fields);
            MyLog.info("发送网络诊断结果" + feedbackResult);
            
            if(feedbackResult != null) {
                return true;
            }
        } catch (IOException ioe) {
            // Only IOException is turned into a false result here.
            MyLog.error(ioe);
        }       
        return false;
    }

    protected void onDiagnosisFinished(Boolean result) {
        if(result.booleanValue()) {
            Toast.makeText(diagnoser.activity, R.string.diagnose_succeeded, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(diagnoser.activity, R.string.diagnose_error, Toast.LENGTH_SHORT).show();
        }
        // Clearing the flag lets the next startDiagnose launch a new task. This runs on the UI
        // thread, as onPostExecute does.
        diagnoser.running = false;
        super.onPostExecute(result);
    }

    @Override
    protected Object doInBackground(Object p[]) {
        // The cast to Void[] holds because startDiagnose executes with an empty Void array.
        return runDiagnosis((Void[])p);
    }
    
    @Override
    protected void onPostExecute(Object result) {
        onDiagnosisFinished((Boolean)result);
    }
    
    @Override
    protected void onPreExecute() {
        Toast.makeText(diagnoser.activity, R.string.diagnosing, Toast.LENGTH_SHORT).show();
        super.onPreExecute();;
    }
    
    final NetworkDiagnoser diagnoser;
}
