/*
 * Empty public class with no members or behavior.
 */
package com.xiaomi.channel.common.namecard;

public class NameCardPlaceholder {
}
