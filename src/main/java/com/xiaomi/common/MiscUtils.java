/*
 * Small Android helpers that read the platform SDK level, look up this app's own PackageInfo,
 * build a version tag from it, and read an InputStream into a String. buildVersionString gets its
 * data from getPackageInfo2, which returns null when the lookup throws NameNotFoundException.
 */
package com.xiaomi.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MiscUtils {
	private static final String TAG = "com.xiaomi.common.Misc";
	
	public static int getSdkVersion() {
		int sdkVersionNumber = 0;
		try {
			String sdkVersion = Build.VERSION.SDK;
			// Build.VERSION.SDK holds the level as a string, and a non-numeric value is caught
			// here, which leaves the result at 0.
			sdkVersionNumber = Integer.valueOf(sdkVersion);
		} catch (NumberFormatException e) {
		}
		return sdkVersionNumber;
	}
	
	public static PackageInfo getPackageInfo2(Context context) {
		PackageInfo pkg = null;
		try {
			pkg = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
		return pkg;
	}
	
	public static String buildVersionString(Context context, String channel) {
		PackageInfo packageInfo = getPackageInfo2(context);
		String v = String.format("&ch=%s", channel);
		// Example: versionName 1.2, versionCode 15 and channel abc give an-1.2-15&ch=abc.
		String version = String.format("an-%s-%s%s", packageInfo.versionName,
				packageInfo.versionCode, v);
		Log.d(TAG, "Version="+version);
		return version;
	}
	
	public static String readStreamAsString(InputStream ips) {
	    ByteArrayOutputStream o = new ByteArrayOutputStream();
	    byte[] buffer = new byte[1024];
	    try {
	      int length;
	      // read returns -1 only at end of stream, and every positive count is copied, so short
	      // reads lose nothing.
	      while ((length = ips.read(buffer)) != -1) {
	        o.write(buffer, 0, length);
	      }
	      o.close();
	      ips.close();
	    } catch (IOException e) {
	      Log.e(TAG, "Error@readTextFile: " + e);
	      // If reading or closing fails, the partial data is dropped and an empty string is
	      // returned; on success, toString decodes with the platform default charset.
	      return "";
	    }
	    return o.toString();
	}
}
