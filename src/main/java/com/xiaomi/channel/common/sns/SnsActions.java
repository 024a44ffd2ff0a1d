/*
 * Intent action names for SNS broadcasts. SetFlagsTask and UnbindTask send the flag and unbind
 * actions, and receivers must use these exact strings.
 */
package com.xiaomi.channel.common.sns;

public class SnsActions {

    public static final String ACTION_ACCOUNT_UNBINDED = "com.xiaomi.channel.common.SNS_ACCOUNT_UNBINDED";
    public static final String ACTION_ACCOUNT_BINDED = "com.xiaomi.channel.common.SNS_ACCOUNT_BINDED";
    public static final String ACTION_SET_FLAGS = "com.xiaomi.channel.common.SNS_SET_FLAGS";

}
