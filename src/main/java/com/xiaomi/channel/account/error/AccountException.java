/*
 * Checked exception base carrying only a detail message, separate from AccountRequestException.
 */
package com.xiaomi.channel.account.error;

public class AccountException extends Exception {
    public AccountException(String detailMessage) {
        super(detailMessage);
    }
}
