package com.duowan.mobile.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class CpuStats {
	/**
	 * Removes labels, commas and percent signs from the first top line, leaving only numbers; any
	 * other token makes parseInt throw. Returns null when top could not be read or printed no line.
	 */
	public static int[] parseCpuStats() {
		//use top to collect CPU statistics, parse the percentages of its first line into an array.
		String cpuString = readTopOutput();
		if (cpuString == null || cpuString.length() == 0)
			return null;
		cpuString = cpuString.replaceAll(",", "");
		cpuString = cpuString.replaceAll("User", "");
		cpuString = cpuString.replaceAll("System", "");
		cpuString = cpuString.replaceAll("IOW", "");
		cpuString = cpuString.replaceAll("IRQ", "");
		cpuString = cpuString.replaceAll("%", "");
		// Ten passes collapse runs of spaces up to about a thousand wide so that split yields no
		// empty tokens.
		for (int i=0; i<10;i++)
			cpuString = cpuString.replaceAll("  ", " ");
		cpuString = cpuString.trim();
		
		String[] cpuSplit = cpuString.split(" ");
		int[] cpuValues = new int[cpuSplit.length];
		for (int i=0; i<cpuSplit.length; i++) {
			cpuSplit[i] = cpuSplit[i].trim();
			cpuValues[i] = Integer.parseInt(cpuSplit[i]);
		}
		
		return cpuValues;
	}
	
	//reads first non-empty line of top output for cpu usage stats
	private static String readTopOutput() {
	       Process process = null;
	       BufferedReader in = null;
	       String cpuResult = null;
     
	       try {
	    	   process = Runtime.getRuntime().exec("top -n 1");
	    	   in = new BufferedReader(new InputStreamReader(process.getInputStream()));
	           String line = "";
	           // Keeps reading until a non-empty line appears; lines after it are left unread.
	           while((cpuResult == null || cpuResult.contentEquals("") ) && (line = in.readLine()) != null) 
	           {
	               cpuResult = line;
	           }
	       } catch (IOException ex) {
	           YYLogger.error("yy-stat", "error in getting first line of top");
	           ex.printStackTrace();
	       } finally {
	    	   try {
	    		   // If exec threw, in and process are still null and are skipped.
	    		   if (in != null)
	    			   in.close();
	    		   if (process != null)
	    			   process.destroy();
	    	   } catch (IOException e) {
	    		   YYLogger.error("yy-stat", "error in closing and destroying top process");
	    		   e.printStackTrace();
	    	   } 
	       }
     
	       return cpuResult;
	}
}
