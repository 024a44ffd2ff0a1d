/*
 * Creates StatRecords with fixed keys. Phone info uses HIGH schedule and stores the value
 * unchanged. Feature usage, network flow and network interface records use NORMAL schedule and
 * store key and value Base64-encoded.
 */
package com.xiaomi.common;

public class StatRecordFactory {
	static public final int SCHEDULE_LOW = 0;
	static public final int SCHEDULE_NORMAL = 1;
	static public final int SCHEDULE_HIGH = 2;
	
	public static final StatRecord phoneInfoRecord(String value) {
		// Empty phone info yields null instead of throwing, and StatUploadTask checks for that
		// null.
		return (StringUtils2.isEmpty(value)) ? null : new StatRecord("Info/PhoneInfo", value, SCHEDULE_HIGH, false);
	}
	
	public static final StatRecord featureUsageRecord(String value) {
		if (StringUtils2.isEmpty(value)) {
			throw new IllegalArgumentException("featureName");
		}
		return new StatRecord("feature/usage", value, SCHEDULE_NORMAL, true);
	}
	
	public static final StatRecord networkFlowRecord(String value) {
		// An empty value makes the StatRecord constructor throw IllegalArgumentException.
		return new StatRecord("info/network_flow", value, SCHEDULE_NORMAL, true);
	}
	
	public static final StatRecord networkInterfaceRecord(String value) {
		return new StatRecord("info/network_interface", value, SCHEDULE_NORMAL, true);
	}
}
