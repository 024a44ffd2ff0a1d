/*
 * Checked exception, a subtype of AccountRequestException, carrying only a message.
 */
package com.xiaomi.channel.account.error;

public class AccountAuthException extends AccountRequestException {
    public AccountAuthException(String detailMessage) {
        super(detailMessage);
    }
}
