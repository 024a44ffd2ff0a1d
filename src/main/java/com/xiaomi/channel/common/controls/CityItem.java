/*
 * Holds a picked province, city and district, and formats them joined by " - ". A part equal to
 * the one before it, ignoring case, is dropped, so A, A, B gives "A - B".
 */
package com.xiaomi.channel.common.controls;

class CityItem {
    String province;
    String city;
    String district;
    final FindCityActivity activity;

    CityItem(FindCityActivity activity) {
        this.activity = activity;
    }

    @Override
    public String toString() {
        String result = this.province;
        if (!this.province.equalsIgnoreCase(this.city)) {
            result += " - " + this.city;
        }
        if (!this.city.equalsIgnoreCase(this.district)) {
            result += " - " + this.district;
        }
        return result;
    }
}
