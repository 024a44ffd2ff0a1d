/*
 * Copies the app's R ids into constants that library code reads. Most entries name array
 * resources, and each constant name is the resource name unchanged.
 */
package com.xiaomi.channel.common;

import com.xiaomi.channel_mface.R;

/**
 * Array and other value resource ids used by the common library.
 */
public final class CommonResources {
    public static final int a = R.array.a;
    public static final int A = R.array.A;
    public static final int b = R.array.b;
    public static final int B = R.array.B;
    public static final int e = R.array.e;
    public static final int firstAvatarOptions = R.array.firstAvatarOptions;
    public static final int g = R.array.g;
    public static final int genderItems = R.array.genderItems;
    public static final int i = R.array.i;
    public static final int j = R.array.j;
    public static final int k = R.array.k;
    public static final int m = R.array.m;
    public static final int n = R.array.n;
    public static final int newAvatarOptions = R.array.newAvatarOptions;
    public static final int onlyAvatarOptions = R.array.onlyAvatarOptions;
    public static final int otherAvatarOptions = R.array.otherAvatarOptions;
    /**
     * p is the one integer resource among the arrays, so it must be read with getInteger, not as
     * an array.
     */
    public static final int p = R.integer.p;
    public static final int q = R.array.q;
    public static final int r = R.array.r;
    public static final int s = R.array.s;
    public static final int u = R.array.u;
    public static final int v = R.array.v;
    public static final int w = R.array.w;
    public static final int y = R.array.y;
    public static final int z = R.array.z;
    public static final int zodiac_signs = R.array.zodiac_signs;
}
