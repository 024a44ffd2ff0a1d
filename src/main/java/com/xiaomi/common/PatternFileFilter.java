/*
 * Accepts a name only when it is in the given set and also matches the regex in full, as
 * String.matches requires. A null set accepts nothing.
 */
package com.xiaomi.common;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Set;

final class PatternFileFilter implements FilenameFilter {

    final Set allowedNames;
    final String pattern;

    PatternFileFilter(Set allowedNames, String pattern) {
        this.allowedNames = allowedNames;
        this.pattern = pattern;
    }

    @Override
    public boolean accept(File dir, String name) {
        if (allowedNames != null && allowedNames.contains(name)) {
            return name.matches(pattern);
        } else {
            return false;
        }
    }
}
