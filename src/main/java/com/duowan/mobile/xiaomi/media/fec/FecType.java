/*
 * Integer tags that mark a parity packet as covering a row or a column.
 */
package com.duowan.mobile.xiaomi.media.fec;

public class FecType {
	public static int ROW = 0;
	public static int COL = 1;
}
