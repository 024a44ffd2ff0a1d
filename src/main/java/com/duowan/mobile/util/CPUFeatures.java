/*
 * Loads the native yyutil library when the class is first initialized, logging any failure, and
 * declares a native query for the CPU architecture.
 */
package com.duowan.mobile.util;

public class CPUFeatures 
{
	public static final int CPU_FAMILY_ARM = 1;
	public static final int CPU_FAMILY_X86 = 2;
	public static final int CPU_FAMILY_MIPS = 3;
	
	static
	{
		try {
            System.loadLibrary("yyutil");
            YYLogger.debug(YYLogger.MEDIA_TAG, "yyutil loaded");    	
        }catch(Exception e){
            YYLogger.error(YYLogger.MEDIA_TAG, "failed to load yyutil ", e);
        }
	}
	
	public static native int getCpuArchitecture();
}
