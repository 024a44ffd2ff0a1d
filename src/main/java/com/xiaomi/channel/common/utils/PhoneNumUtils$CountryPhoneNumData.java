package com.xiaomi.channel.common.utils;

/**
 * One country of the area-code list: its ISO code, its calling code and its names.
 */
public class PhoneNumUtils$CountryPhoneNumData {
    /**
     * ISO 3166 code in upper case, e.g. "CN".
     */
    public String countryIso;
    /**
     * The calling code without "+", e.g. "86"; phoneCode holds the same.
     */
    public String countryCode;
    public String phoneCode;
    /**
     * The calling code as shown in the list, e.g. "+86".
     */
    public String areaCode;
    /**
     * The country's name in the current language; name and areaName hold the same.
     */
    public String countryName;
    public String name;
    public String areaName;
    /**
     * The country's name in English, so a search in either language finds it.
     */
    public String alternateName;

    public PhoneNumUtils$CountryPhoneNumData(String countryIso, String countryCode,
            String countryName, String alternateName) {
        this.countryIso = countryIso;
        this.countryCode = countryCode;
        this.phoneCode = countryCode;
        this.areaCode = "+" + countryCode;
        this.countryName = countryName;
        this.name = countryName;
        this.areaName = countryName;
        this.alternateName = alternateName;
    }
}
