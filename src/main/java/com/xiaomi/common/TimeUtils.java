package com.xiaomi.common;

public class TimeUtils {
}
