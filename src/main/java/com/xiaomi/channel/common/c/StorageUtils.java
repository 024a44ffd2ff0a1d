package com.xiaomi.channel.common.c;

public class StorageUtils {
}
