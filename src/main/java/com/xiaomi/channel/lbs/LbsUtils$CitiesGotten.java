package com.xiaomi.channel.lbs;

import java.util.ArrayList;

/**
 * The result of getCities. On failure, cities is null and errorMessage is set.
 */
public class LbsUtils$CitiesGotten {
	public String errorMessage = "";
	public ArrayList<LbsUtils$City> cities = null;
}
