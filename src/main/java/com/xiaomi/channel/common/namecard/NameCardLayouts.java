/*
 * Plain holder that keeps three frame layouts together in one object.
 */
package com.xiaomi.channel.common.namecard;

import android.widget.FrameLayout;

public class NameCardLayouts {
    FrameLayout firstLayout;
    FrameLayout secondLayout;
    FrameLayout thirdLayout;
}
