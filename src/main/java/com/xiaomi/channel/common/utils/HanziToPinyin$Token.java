package com.xiaomi.channel.common.utils;

public class HanziToPinyin$Token {
}
