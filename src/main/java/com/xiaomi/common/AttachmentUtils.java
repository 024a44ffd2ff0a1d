package com.xiaomi.common;

public class AttachmentUtils {
}
