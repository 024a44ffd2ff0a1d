package com.xiaomi.common;

public class Base64Util {
}
