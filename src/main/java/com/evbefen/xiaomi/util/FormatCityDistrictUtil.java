/*
 * Shortens city and district names by cutting at the first administrative suffix character,
 * returning null or empty input unchanged.
 */
package com.evbefen.xiaomi.util;

public class FormatCityDistrictUtil {

	/* 格式化城市 */
	public static String formatCity(String city) {
		if (city != null && !"".equals(city)) {
			if (city.contains("市")) {
				city = city.substring(0, city.indexOf("市"));
			}
		}
		return city;
	}

	/* 格式化城区 */
	public static String formatDistrict(String district) {

		if (district != null && !"".equals(district)) {
			if (district.contains("区")) {
				// Only the first suffix found in this order counts, and the text from its first
				// occurrence on is dropped.
				district = district.substring(0, district.indexOf("区"));
			} else if (district.contains("县")) {
				district = district.substring(0, district.indexOf("县"));
			} else if (district.contains("旗")) {
				district = district.substring(0, district.indexOf("旗"));
			}
		}

		return district;
	}
}
