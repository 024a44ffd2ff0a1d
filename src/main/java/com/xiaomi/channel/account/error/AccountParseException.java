/*
 * Checked AccountRequestException subtype that adds nothing beyond the detail message string.
 */
package com.xiaomi.channel.account.error;

public class AccountParseException extends AccountRequestException {
    public AccountParseException(String detailMessage) {
        super(detailMessage);
    }
}
