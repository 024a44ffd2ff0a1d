/*
 * Plain mutable holder pairing a name and category with a URI.
 */
package com.xiaomi.common;

import java.net.URI;

public final class DownloadTarget {
    public String name;
    public String category;
    public URI uri;
}
