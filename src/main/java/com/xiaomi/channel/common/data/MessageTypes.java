package com.xiaomi.channel.common.data;

public class MessageTypes {
}
