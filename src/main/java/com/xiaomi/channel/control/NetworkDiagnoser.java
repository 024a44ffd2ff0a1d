/*
 * Gathers network diagnostics into one shared StringBuilder by running the system ping command as
 * child processes. One instance, made with the first activity passed in, starts a
 * DiagnoseUploadTask from startDiagnose. That task resets output and calls traceroute and pingHost
 * for each entry of hosts on its background thread. The running flag blocks a second diagnosis
 * until the task clears it.
 */
package com.xiaomi.channel.control;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.channel.common.network.NetworkEndpoints;
import com.xiaomi.channel.common.utils.CommonUtils;
import com.xiaomi.channel.common.utils.MyLog;
import com.xiaomi.channel_mface.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkDiagnoser {
    private static NetworkDiagnoser instance;
    private NetworkDiagnoser(Activity activity) {
        super();
        this.activity = activity;
    }
    
    /**
     * Later calls return the first instance and ignore their activity argument.
     */
    public static NetworkDiagnoser getInstance(Activity activity) {
        if(instance == null) {
            instance = new NetworkDiagnoser(activity);
        }
        return instance;
    }
    
    /**
     * -t sets the TTL of the probes, so a ping limited to N hops is answered by the Nth router on
     * the path.
     */
    private static final String PING_HOPS_FORMAT = "ping -t %d -c 3 %s";
    private static final String PING_FORMAT = "ping -c 3 %s";
    private static final String PING_COUNT_FORMAT = "ping -c 5 %s";
    
    /**
     * Matches a dotted quad of 1–3 digit groups, without checking each group's range.
     */
    private static final Pattern IP_PATTERN = Pattern.compile("([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3})");
    /**
     * Matches a time such as "12.3 ms" or "8 ms" in a ping reply line.
     */
    private static final Pattern LATENCY_PATTERN = Pattern.compile("[0-9]+(\\.[0-9]+)? ms");
    private static final int MAX_HOPS = 30;
    
    void traceroute(String host) {
        try {
            // Raises the TTL by one per pass. The loop ends on empty ping output, on a reply that
            // is not a TTL-exceeded line, or after hop 30.
            for(int maxHops = 1; ; maxHops++) {
                if(maxHops == 1) {
                    //output the host name.
                    output.append("traceroute to ").append(host).append(", ").append(MAX_HOPS).append(" hops max");
                }
                final String pingCmd = String.format(PING_HOPS_FORMAT, maxHops, host);
                Process ping = Runtime.getRuntime().exec(pingCmd);
                BufferedReader pingOutReader = new BufferedReader(new InputStreamReader(ping.getInputStream()));
                String firstLine = pingOutReader.readLine();
                if(TextUtils.isEmpty(firstLine)) {
                    // no output from ping, stop.
                    break;
                }
                boolean reached = false;
                if(maxHops <= MAX_HOPS) {
                    firstLine = pingOutReader.readLine();
                    if(TextUtils.isEmpty(firstLine)) {
                        output.append(maxHops).append(" Unknown \n");
                    } else {
                        Matcher ipMatcher = IP_PATTERN.matcher(firstLine);
                        if(ipMatcher.find()) {
                            String ip = ipMatcher.group();
                            output.append(maxHops).append(" ").append(ip).append("\n");
                            String latency = measureLatency(ip);
                            output.append("time ").append(latency).append(" \n");
                        }
                        
                        // Routers along the way answer with a line ending in "live exceeded". Any
                        // other line counts as the target's reply.
                        if(!firstLine.endsWith("live exceeded")) {
                            // The host is reached, so stop here.
                            reached = true;
                        }
                    }
                } else {
                    // Reached on pass 31, after 30 traced hops. That pass's ping still runs, but
                    // its reply is not read.
                    output.append("max hops reached\n");
                    reached = true;
                }
                pingOutReader.close();
                ping.waitFor();
                if(reached) {
                    break;
                }
            }
        } catch (IOException e) {
            // Failures end the trace and are logged, so the rest of the diagnosis still runs.
            MyLog.error(e);
        } catch (InterruptedException e) {
            // An interrupt here ends the whole diagnosis with an unchecked exception, whereas
            // pingHost only logs one.
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Pings the hop address three times and returns the matched times joined by spaces, such as
     * "12.1 ms 11.8 ms 12.4 ms". It returns "*.*.*" when no reply line has a time.
     */
    private String measureLatency(String host) throws IOException, InterruptedException {
        final String pingCmd = String.format(PING_FORMAT, host);
        Process ping = Runtime.getRuntime().exec(pingCmd);
        BufferedReader pingOutReader = new BufferedReader(new InputStreamReader(ping.getInputStream()));
        String outputLine;
        outputLine= pingOutReader.readLine();
        
        StringBuilder latencies = new StringBuilder();
        // Skips the header line, then reads replies until end of output or the first empty line,
        // which ping prints before its statistics.
        while(outputLine != null) {
            outputLine = pingOutReader.readLine();
            
            if(TextUtils.isEmpty(outputLine)) {
                break;
            } else {
                Matcher latencyMatcher = LATENCY_PATTERN.matcher(outputLine);
                if(latencyMatcher.find()) {
                    latencies.append(latencyMatcher.group()).append(" ");
                }
            }
        }
        pingOutReader.close();
        ping.waitFor();
        String result;
        if(TextUtils.isEmpty(latencies)) {
            result = "*.*.*";
        } else {
            result = latencies.toString().trim();
        }
        return result;
    }
    
    /**
     * Appends the full output of a five-probe ping. I/O errors and interrupts are logged and end
     * only this host's ping.
     */
    final void pingHost(String host) {
        try {
            final String pingCmd = String.format(PING_COUNT_FORMAT, host);
            Process ping = Runtime.getRuntime().exec(pingCmd);
            BufferedReader pingOutReader = new BufferedReader(new InputStreamReader(ping.getInputStream()));
            String outLine = pingOutReader.readLine();
            while(outLine != null) {
                output.append(outLine).append("\n");
                outLine = pingOutReader.readLine();
            }
            pingOutReader.close();
            ping.waitFor();
        } catch (IOException e) {
            MyLog.error(e);
        } catch (InterruptedException e) {
            MyLog.error(e);
        }
    }
    /**
     * Replaced by DiagnoseUploadTask at the start of each run and appended to from its background
     * thread.
     */
    StringBuilder output;
    boolean running = false;
    final String[] hosts = { 
            NetworkEndpoints.apiHost,
            NetworkEndpoints.appHost,
            NetworkEndpoints.filesHost
    };
    
    public void startDiagnose() {
        if(!running) {
            // On early return running stays false, so a later call can start a diagnosis.
            if(CommonUtils.isSdCardUnmounted()) {
                Toast.makeText(activity, R.string.sdcard_unmounted_download_disabled, Toast.LENGTH_SHORT).show();
                return;
            } else if(CommonUtils.isSdCardFull()) {
                Toast.makeText(activity, R.string.sdcard_is_full, Toast.LENGTH_SHORT).show();
                return;
            }            
            // Set before the task starts, so calls made while it runs do nothing until
            // onDiagnosisFinished clears it.
            running = true;
            new DiagnoseUploadTask(this).execute(new Void[0]);
        }
    }
    Activity activity;
}
