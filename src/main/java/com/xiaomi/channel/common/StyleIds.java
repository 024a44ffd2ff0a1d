/*
 * Holds fixed integers for styled attributes: plain position numbers, five literal int arrays, and
 * three arrays taken from the generated Android R.styleable class. Nothing here is computed at
 * runtime; callers only read these fields.
 */
package com.xiaomi.channel.common;

import com.xiaomi.channel_mface.R;

final public class StyleIds {

	/**
	 * The INDEX_ constants are plain ints; names ending in _SECOND, _THIRD, _FOURTH or _FIFTH
	 * repeat a value another name already holds, so editing one leaves its twins unchanged.
	 */
	final public static int INDEX_1 = 1;

	final public static int INDEX_3 = 3;

	final public static int INDEX_0 = 0;

	final public static int INDEX_4 = 4;

	/**
	 * Each ATTRS_ array holds consecutive values starting at the number in its name; together the
	 * five arrays cover 2130771968 through 2130771991 with no gaps or overlaps.
	 */
	final public static int[] ATTRS_2130771985 = { 2130771985, 2130771986, 2130771987,
			2130771988 };

	final public static int INDEX_1_SECOND = 1;

	final public static int INDEX_5 = 5;

	final public static int INDEX_2 = 2;

	final public static int INDEX_1_THIRD = 1;

	final public static int INDEX_4_SECOND = 4;

	final public static int INDEX_9 = 9;

	final public static int INDEX_0_SECOND = 0;

	final public static int INDEX_8 = 8;

	final public static int INDEX_2_SECOND = 2;

	final public static int[] ATTRS_2130771983 = { 2130771983, 2130771984 };

	final public static int[] ATTRS_2130771973 = { 2130771973, 2130771974, 2130771975,
			2130771976, 2130771977, 2130771978, 2130771979, 2130771980,
			2130771981, 2130771982 };

	final public static int INDEX_0_THIRD = 0;
	final public static int INDEX_0_FOURTH = 0;
	final public static int INDEX_1_FOURTH = 1;

	final public static int[] ATTRS_2130771968 = { 2130771968, 2130771969, 2130771970,
			2130771971, 2130771972 };

	final public static int INDEX_6 = 6;

	final public static int[] ATTRS_2130771989 = { 2130771989, 2130771990, 2130771991 };

	final public static int INDEX_0_FIFTH = 0;

	final public static int INDEX_3_SECOND = 3;

	final public static int INDEX_1_FIFTH = 1;

	final public static int INDEX_2_THIRD = 2;

	final public static int INDEX_7 = 7;

	final public static int INDEX_3_THIRD = 3;

	final public static int INDEX_2_FOURTH = 2;

	/**
	 * These three read arrays from the generated R.styleable class, so their contents come from
	 * the resource build rather than from literals in this file.
	 */
	final public static int[] BuddyNameView = R.styleable.BuddyNameView;
	final public static int[] titleBarCommon = R.styleable.TitleBarCommon;
	final public static int[] uniqueDrawer = R.styleable.UniqueDrawer;
}
