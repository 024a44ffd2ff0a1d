/*
 * A fixed string set filled with two host names when constructed; lookups use HashSet's exact,
 * case-sensitive string matching.
 */
package com.xiaomi.channel.common.utils;

import java.util.HashSet;

/**
 * The {@link HashSet} of the known domains.
 * 
 */
final class DomainWhitelist extends HashSet<String> {

    private static final long serialVersionUID = -4524284046304233124L;

    DomainWhitelist() {
        add("hdn.xnimg.cn");
        add("hd61.xiaonei.com");
    }
}
