/*
 * Checked exception carrying a message; AccountAuthException and AccountParseException extend it.
 */
package com.xiaomi.channel.account.error;

public class AccountRequestException extends Exception {
    public AccountRequestException(String detailMessage) {
        super(detailMessage);
    }
}
