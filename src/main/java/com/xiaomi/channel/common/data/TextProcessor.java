/*
 * Contract for two String-to-String transforms, convert and normalize, that implementers supply.
 */
package com.xiaomi.channel.common.data;

public abstract interface TextProcessor {
    public abstract String convert(String paramString);

    public abstract String normalize(String paramString);
}
