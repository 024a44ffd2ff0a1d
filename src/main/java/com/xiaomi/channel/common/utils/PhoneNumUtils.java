/*
 * Keeps a list of countries with their ISO and calling codes. The list is built once from
 * COUNTRY_CODES by initialize, which every lookup calls first, and is sorted by the names in the
 * language current at that moment. Lookups go by ISO code through a map, by name through the
 * sorted list, and by the leading digits of an international number through the array itself.
 * Separately, numbers are put into international form or grouped for display by the platform's
 * PhoneNumberUtils, using the country from CommonUtils.getCountryIso.
 */
package com.xiaomi.channel.common.utils;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.xiaomi.channel.common.data.AppGlobals;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Phone numbers and the countries they belong to.
 * <p>
 * A number is normalized to its international form, "+" and digits (E.164): a number written
 * without a country code is read as a number of the phone's own country. A number that is not a
 * valid number of its country normalizes to null. Parsing and validity come from the platform's
 * PhoneNumberUtils.
 */
public class PhoneNumUtils {
    /**
     * ISO code and calling code of each country, in the order a shared calling code is resolved:
     * "+1" is read as US and "+7" as RU.
     */
    private static final String[] COUNTRY_CODES = {
        "CN86", "HK852", "MO853", "TW886", "US1", "CA1", "GB44", "JP81", "KR82", "SG65", "MY60",
        "TH66", "VN84", "PH63", "ID62", "IN91", "AU61", "NZ64", "DE49", "FR33", "IT39", "ES34",
        "PT351", "NL31", "BE32", "LU352", "CH41", "AT43", "IE353", "DK45", "SE46", "NO47", "FI358",
        "IS354", "PL48", "CZ420", "SK421", "HU36", "RO40", "BG359", "GR30", "TR90", "RU7", "KZ7",
        "UA380", "BY375", "LT370", "LV371", "EE372", "SI386", "HR385", "RS381", "BA387", "ME382",
        "MK389", "AL355", "MT356", "CY357", "MD373", "GE995", "AM374", "AZ994", "IL972", "PS970",
        "JO962", "LB961", "SY963", "IQ964", "IR98", "SA966", "AE971", "QA974", "KW965", "BH973",
        "OM968", "YE967", "AF93", "PK92", "BD880", "LK94", "NP977", "BT975", "MV960", "MM95",
        "KH855", "LA856", "BN673", "TL670", "MN976", "KP850", "UZ998", "TM993", "TJ992", "KG996",
        "EG20", "MA212", "DZ213", "TN216", "LY218", "SD249", "SS211", "ET251", "KE254", "TZ255",
        "UG256", "RW250", "BI257", "SO252", "DJ253", "ER291", "NG234", "GH233", "CI225", "SN221",
        "ML223", "BF226", "NE227", "TD235", "CM237", "CF236", "GA241", "CG242", "CD243", "AO244",
        "ZM260", "ZW263", "MW265", "MZ258", "MG261", "MU230", "SC248", "ZA27", "NA264", "BW267",
        "LS266", "SZ268", "GM220", "GN224", "GW245", "SL232", "LR231", "TG228", "BJ229", "MR222",
        "CV238", "ST239", "GQ240", "KM269", "RE262", "MX52", "GT502", "BZ501", "SV503", "HN504",
        "NI505", "CR506", "PA507", "CU53", "JM1876", "HT509", "DO1809", "PR1787", "BS1242",
        "BB1246", "TT1868", "CO57", "VE58", "EC593", "PE51", "BO591", "BR55", "PY595", "UY598",
        "AR54", "CL56", "GY592", "SR597", "FJ679", "PG675", "SB677", "VU678", "NC687", "PF689",
        "WS685", "TO676", "KI686", "GU1671", "MC377", "LI423", "AD376", "SM378", "VA379", "GI350",
        "FO298", "GL299"
    };

    /**
     * The sorted list; it stays null until initialize completes, and its being non-null marks that
     * work as done.
     */
    private static ArrayList<CountryPhoneNumData> sCountries;
    /**
     * Maps each ISO code to the same objects the list holds.
     */
    private static HashMap<String, CountryPhoneNumData> sByIso;

    /**
     * The context is not used; this only builds the list.
     */
    public static void init(Context context) {
        initialize();
    }

    /**
     * Builds the country list, sorted by the name in the current language. Runs once.
     */
    public static synchronized void initialize() {
        if (sCountries != null) {
            return;
        }
        ArrayList<CountryPhoneNumData> countries = new ArrayList<CountryPhoneNumData>();
        HashMap<String, CountryPhoneNumData> byIso = new HashMap<String, CountryPhoneNumData>();
        for (String entry : COUNTRY_CODES) {
            // The first two characters are the ISO code and the rest is the calling code: "JM1876"
            // gives "JM" and "1876".
            String iso = entry.substring(0, 2);
            // A locale with only a country gives that country's name in the default language and
            // in English. The names are taken once, so a later change of language leaves names and
            // order as they were built.
            Locale locale = new Locale("", iso);
            CountryPhoneNumData data = new CountryPhoneNumData(iso,
                    entry.substring(2), locale.getDisplayCountry(), locale.getDisplayCountry(Locale.ENGLISH));
            countries.add(data);
            byIso.put(iso, data);
        }
        // The collator of the default locale orders names the way that language sorts them, not by
        // character code.
        final Collator collator = Collator.getInstance();
        Collections.sort(countries, new Comparator<CountryPhoneNumData>() {
            @Override
            public int compare(CountryPhoneNumData a, CountryPhoneNumData b) {
                return collator.compare(a.countryName, b.countryName);
            }
        });
        sByIso = byIso;
        // The list is assigned last because its being non-null is what the check at the top treats
        // as finished.
        sCountries = countries;
    }

    public static List<CountryPhoneNumData> getAllCountries() {
        initialize();
        // A copy, so callers may sort or trim it without touching the shared list; the country
        // objects inside are the shared ones.
        return new ArrayList<CountryPhoneNumData>(sCountries);
    }

    public static List<CountryPhoneNumData> getCountryList() {
        return getAllCountries();
    }

    /**
     * The country of an ISO code in either case; null for a code that is not in the list.
     */
    public static CountryPhoneNumData getCountryPhoneNumData(String countryIso) {
        initialize();
        // Locale.US keeps the upper-casing independent of the device language, so "in" always
        // becomes "IN".
        return countryIso == null ? null : sByIso.get(countryIso.toUpperCase(Locale.US));
    }

    public static CountryPhoneNumData getCountryData(String countryIso) {
        return getCountryPhoneNumData(countryIso);
    }

    /**
     * The country names of the list, in its order, for a spinner.
     */
    public static List<String> getCountryCodeList() {
        initialize();
        ArrayList<String> names = new ArrayList<String>();
        for (CountryPhoneNumData data : sCountries) {
            names.add(data.countryName);
        }
        return names;
    }

    /**
     * The ISO code of the country with this name (in the current language or English); null
     * when no country has it.
     */
    public static String getCountryIso(String countryName) {
        initialize();
        for (CountryPhoneNumData data : sCountries) {
            // An exact, case-sensitive match on either name; the first country in sorted order
            // wins, and a null name matches none.
            if (data.countryName.equals(countryName) || data.alternateName.equals(countryName)) {
                return data.countryIso;
            }
        }
        return null;
    }

    public static String findCountryCode(String countryName) {
        return getCountryIso(countryName);
    }

    /**
     * The ISO code of the country of an international number ("+8613..." gives "CN"): the
     * longest calling code that starts the number wins. Null for a number without "+" or with an
     * unknown code.
     */
    public static String extractCountryCode(String number) {
        initialize();
        if (number == null || !number.startsWith("+")) {
            return null;
        }
        String digits = number.substring(1);
        // Tries 4, 3, 2 and then 1 leading digits. "+18765551234" gives "JM" from "1876" before
        // "1" could give "US", and "+8613..." fails at 4 and 3 digits and matches "86" at 2.
        for (int len = 4; len >= 1; len--) {
            if (digits.length() < len) {
                // Shorter numbers skip the lengths they cannot fill, so "+" alone yields null.
                continue;
            }
            String code = digits.substring(0, len);
            // Scans the array, not the sorted list, so for a shared calling code the earlier entry
            // wins.
            for (String entry : COUNTRY_CODES) {
                if (entry.substring(2).equals(code)) {
                    return entry.substring(0, 2);
                }
            }
        }
        return null;
    }

    /**
     * The number in "+" and digits form, read against the phone's country when it has no
     * country code; null when it is not a valid number.
     */
    public static String normalizePhoneNumber(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        String iso = CommonUtils.getCountryIso(context);
        // An empty or null country falls back to "CN", so a number without a country code is then
        // read as Chinese.
        if (TextUtils.isEmpty(iso)) {
            iso = "CN";
        }
        // normalizeNumber drops spaces, dashes and other separators and turns keypad letters into
        // digits. formatNumberToE164 then adds the calling code when it is missing and returns
        // null for a number that is not valid.
        return PhoneNumberUtils.formatNumberToE164(PhoneNumberUtils.normalizeNumber(number), iso);
    }

    public static String normalizePhoneNumber(String number) {
        return normalizePhoneNumber(AppGlobals.getApplication(), number);
    }

    public static String normalize(Context context, String number) {
        return normalizePhoneNumber(context, number);
    }

    public static String formatPhoneNumber(Context context, String number) {
        return normalizePhoneNumber(context, number);
    }

    public static String parsePhoneNumber(Context context, String number) {
        return normalizePhoneNumber(context, number);
    }

    /**
     * The number grouped the way the phone's country writes it; unchanged when it cannot be
     * formatted.
     */
    public static String formatForDisplay(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        // The country goes to the platform as returned, with no "CN" default; a null result keeps
        // the input.
        String formatted = PhoneNumberUtils.formatNumber(number, CommonUtils.getCountryIso(context));
        return formatted == null ? number : formatted;
    }

    /**
     * One country of the area-code list: its ISO code, its calling code and its names.
     */
    public static class CountryPhoneNumData {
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

        public CountryPhoneNumData(String countryIso, String countryCode,
                String countryName, String alternateName) {
            this.countryIso = countryIso;
            this.countryCode = countryCode;
            // The alias fields are copies made once here, so changing one field later leaves its
            // aliases unchanged.
            this.phoneCode = countryCode;
            // "86" becomes "+86".
            this.areaCode = "+" + countryCode;
            this.countryName = countryName;
            this.name = countryName;
            this.areaName = countryName;
            this.alternateName = alternateName;
        }
    }
}
