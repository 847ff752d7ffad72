/*
 * Reads by reflection the value of every public static String field of the class, inherited ones
 * included because getFields returns them; the order follows getFields.
 */
package com.evbefen.xiaomi.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class StaticReflectUtils {

	/**
	 * 返回类中所有静态 String 常量的值
	 */
	public static List<String> getActionList(Class<?> cls) {
		List<String> list = new ArrayList<String>();
		for (Field f : cls.getFields()) {
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) {
				try {
					list.add((String) f.get(null));
				} catch (IllegalAccessException e) {
				}
			}
		}
		return list;
	}
}
