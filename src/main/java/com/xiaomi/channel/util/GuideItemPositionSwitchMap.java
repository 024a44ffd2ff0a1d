/*
 * Lookup table, filled once at class load, that turns each GuideItemPosition constant into a fixed
 * number from 1 to 6 for use in a switch.
 */
package com.xiaomi.channel.util;

// Maps GuideItemPosition ordinals to switch case labels.
class GuideItemPositionSwitchMap {

	/**
	 * Indexed by ordinal, and any slot never filled stays 0. Each fill has its own
	 * NoSuchFieldError catch, so a constant missing at run time leaves only its own slot at 0
	 * while the rest still load.
	 */
	static final int caseByOrdinal[] = new int[UserGuideDialogUtils.GuideItemPosition.values().length];

	static {
		try {
			caseByOrdinal[UserGuideDialogUtils.GuideItemPosition.GUIDE_ITEM_POS_LEFT_TOP.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			caseByOrdinal[UserGuideDialogUtils.GuideItemPosition.GUIDE_ITEM_POS_RIGHT_TOP.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			caseByOrdinal[UserGuideDialogUtils.GuideItemPosition.GUIDE_ITEM_POS_LEFT_BOTTOM.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			caseByOrdinal[UserGuideDialogUtils.GuideItemPosition.GUIDE_ITEM_POS_RIGHT_BOTTOM.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			caseByOrdinal[UserGuideDialogUtils.GuideItemPosition.GUIDE_ITEM_POS_CENTER_TOP.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
		try {
			caseByOrdinal[UserGuideDialogUtils.GuideItemPosition.GUIDE_ITEM_POS_CENTER_BOTTOM.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}
	}

}
