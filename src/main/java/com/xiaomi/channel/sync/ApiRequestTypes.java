/*
 * Integer type codes sent in the type request field, plus a held AccountApi reference.
 */
package com.xiaomi.channel.sync;

public class ApiRequestTypes  {
    public static final int TYPE_LOGIN = 14;
    public static final int TYPE_QUERY = 15;
    public static final int TYPE_REGISTER = 13;
    final private AccountApi api;

    public ApiRequestTypes(AccountApi api){
        this.api = api;
    }
}
