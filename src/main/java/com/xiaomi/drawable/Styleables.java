/*
 * Exposes the generated attribute array of MiliRulesItemView under a name in this package.
 */
package com.xiaomi.drawable;

import com.xiaomi.channel_mface.R;

/**
 * Attribute arrays of the custom views.
 */
public final class Styleables {
    public static final int[] MILI_RULES_ITEM_ATTRS = R.styleable.MiliRulesItemView;
}
