/*
 * Declares an empty final class with no fields or methods.
 */
package com.xiaomi.channel.resources;

public final class ResourceRoot {
}
