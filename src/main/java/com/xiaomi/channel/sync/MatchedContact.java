/*
 * One contact match read from a query reply: its name and email.
 */
package com.xiaomi.channel.sync;

public class MatchedContact {
    public String email;
    public String name;
}
