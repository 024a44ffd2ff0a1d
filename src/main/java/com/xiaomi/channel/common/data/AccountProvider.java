package com.xiaomi.channel.common.data;

/**
 * The application's source of the signed-in account, installed as AppGlobals.jidProvider.
 */
public interface AccountProvider extends JidProvider {
}
