package com.xiaomi.channel.common.utils;

public class PhoneNumUtils$CountryPhoneNumData {
}
