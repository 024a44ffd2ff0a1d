package com.xiaomi.base;

public class ResourceIdUtils {
}
