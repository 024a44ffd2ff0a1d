package com.xiaomi.common;

public class NetworkUtils {
}
