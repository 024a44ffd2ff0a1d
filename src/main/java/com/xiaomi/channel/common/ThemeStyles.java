/*
 * Publishes style identifiers as static final ints: forty literal values and two read from the
 * generated R.style class. The literal ones are compile-time constants, so Java inlines them into
 * the classes that use them, and a changed value only reaches callers that are recompiled. No code
 * runs here beyond field initialization.
 */
package com.xiaomi.channel.common;

import com.xiaomi.channel_mface.R;

final public class ThemeStyles {
    /**
     * Each ID_ name repeats its own value, and the forty values run without gaps from 2131492864
     * to 2131492903; they are declared out of order, so the line order says nothing about numeric
     * order, and checking for a free number means scanning the whole list.
     */
    final public static int ID_2131492888 = 2131492888;
    final public static int ID_2131492885 = 2131492885;
    final public static int ID_2131492896 = 2131492896;
    final public static int ID_2131492866 = 2131492866;
    final public static int ID_2131492899 = 2131492899;
    final public static int ID_2131492892 = 2131492892;
    final public static int ID_2131492898 = 2131492898;
    final public static int ID_2131492894 = 2131492894;
    final public static int ID_2131492893 = 2131492893;
    final public static int ID_2131492875 = 2131492875;
    final public static int ID_2131492869 = 2131492869;
    final public static int ID_2131492877 = 2131492877;
    final public static int ID_2131492884 = 2131492884;
    final public static int ID_2131492891 = 2131492891;
    final public static int ID_2131492890 = 2131492890;
    final public static int ID_2131492895 = 2131492895;
    final public static int ID_2131492897 = 2131492897;
    final public static int ID_2131492872 = 2131492872;
    final public static int ID_2131492864 = 2131492864;
    final public static int ID_2131492887 = 2131492887;
    final public static int ID_2131492878 = 2131492878;
    final public static int ID_2131492873 = 2131492873;
    final public static int ID_2131492871 = 2131492871;
    final public static int ID_2131492865 = 2131492865;
    final public static int ID_2131492876 = 2131492876;
    final public static int ID_2131492879 = 2131492879;
    final public static int ID_2131492868 = 2131492868;
    final public static int ID_2131492883 = 2131492883;
    final public static int ID_2131492901 = 2131492901;
    final public static int ID_2131492867 = 2131492867;
    final public static int ID_2131492880 = 2131492880;
    final public static int ID_2131492870 = 2131492870;
    final public static int ID_2131492902 = 2131492902;
    final public static int ID_2131492874 = 2131492874;
    final public static int ID_2131492903 = 2131492903;
    final public static int ID_2131492900 = 2131492900;
    final public static int ID_2131492886 = 2131492886;
    final public static int ID_2131492882 = 2131492882;
    final public static int ID_2131492881 = 2131492881;
    final public static int ID_2131492889 = 2131492889;

    /**
     * Unlike the literals above, these two read R.style fields, so their values come from the
     * resource build and stay in step with the style definitions it generates.
     */
    final public static int dialog_theme = R.style.dialog_theme;
    final public static int float_dialog = R.style.float_dialog;
}
