/*
 * Holds the fixed truck type and truck length lists and their derived copies, all filled once by
 * the static block.
 */
package com.evbefen.xiaomi_t;

import java.util.HashMap;
import java.util.Map;

public class Const {

	/**
	 * 车型。TruckType4LengthUtil 按下标取车长：0 只配最短的两种，1 配最短的三种，5 从下标 3 起，
	 * 4、8、9 从下标 12 起。
	 */
	public static final String[] TruckType = { "面包车", "金杯", "厢式", "高栏", "半挂",
			"冷藏", "平板", "中栏", "集装箱", "高低板", "危险品", "自卸" };

	/** 车型列表，第一项为"不限" */
	public static final String[] TruckTypeAddNoSelect = new String[TruckType.length + 1];

	/** 车长，下标 12 起为 13 米以上的长车 */
	public static final String[] TruckLength = { "2.7米", "3.8米", "4.2米", "4.5米",
			"5米", "6.2米", "6.8米", "7.2米", "7.7米", "8.2米", "8.7米", "9.6米", "13米",
			"13.5米", "15米", "16米", "17.5米" };

	/** 车长列表，第一项为"不限" */
	public static final String[] TruckLengthNoLimit = new String[TruckLength.length + 1];

	/** 车长到播报读法，如 "4.2米" 读作 "4米2" */
	public static final Map<String, String> TruckLengthMap = new HashMap<String, String>();

	static {
		// The no-limit lists are the base lists shifted one place with "不限" at index 0, so each
		// entry's index is one more than in the base list.
		TruckTypeAddNoSelect[0] = "不限";
		System.arraycopy(TruckType, 0, TruckTypeAddNoSelect, 1, TruckType.length);
		TruckLengthNoLimit[0] = "不限";
		System.arraycopy(TruckLength, 0, TruckLengthNoLimit, 1, TruckLength.length);
		for (String len : TruckLength) {
			// Example: "4.2米" becomes "4.2", splits into "4" and "2" and maps to "4米2"; "13米" has
			// no dot and maps to itself.
			String[] p = len.replace("米", "").split("\\.");
			TruckLengthMap.put(len, p.length > 1 ? p[0] + "米" + p[1] : len);
		}
	}
}
