/*
 * Maps a truck-type string to the truck-length options allowed for it, by copying a slice of a
 * length array from Const. getLengthWithTypeNoLimit and getLengthWithType share type4Length and
 * differ only in which type array it matches against. getLengthNoLimit uses its own slice table
 * over TruckLengthNoLimit. Each call builds a new list, so callers may change it freely.
 */
package com.evbefen.xiaomi.util;

import android.text.TextUtils;

import com.evbefen.xiaomi_t.Const;

import java.util.ArrayList;
import java.util.List;

public class TruckType4LengthUtil {
	
	/**
	 * 获取车型对应的配置数组（车型列表包含"不限"项）
	 */
	public static List<String> getLengthWithTypeNoLimit(String truckType){
		return type4Length(truckType,true);
	}
	
	/**
	 * 获取车型对应的配置数组
	 */
	public static List<String> getLengthWithType(String truckType){
		return type4Length(truckType,false);
	}
	
	/**
	 * 获取车型对应的车长数组（车长列表包含"不限"项）
	 */
	public static List<String> getLengthNoLimit(String truckType){
		return type4NoLimitLength(truckType);
	}
	

	
	
	/**
	 * Picks a slice by type: a null or empty type yields an empty list, and a type that matches
	 * nothing yields every entry. With canSelectNoLimit, the type is matched against
	 * TruckTypeAddNoSelect at an index one higher than the TruckType index used in the other
	 * branch, so the slices line up; e.g. TruckTypeAddNoSelect[6] and TruckType[5] both start at
	 * TruckLength[3].
	 */
	private static List<String> type4Length(String type,boolean canSelectNoLimit){
		List<String> list = new ArrayList<String>();
		if (!TextUtils.isEmpty(type)){
			if (canSelectNoLimit){
				if (type.equals(Const.TruckTypeAddNoSelect[1])){
					for (int i = 0; i < 2; i++) {
						list.add(Const.TruckLength[i]);
					}
				}else if (type.equals(Const.TruckTypeAddNoSelect[2])){
					for (int i = 0; i < 3; i++) {
						list.add(Const.TruckLength[i]);
					}
					
				}else if (type.equals(Const.TruckTypeAddNoSelect[5])
						|| type.equals(Const.TruckTypeAddNoSelect[9]) 
						|| type.equals(Const.TruckTypeAddNoSelect[10])){
					for (int i = 12; i < Const.TruckLength.length; i++) {
						list.add(Const.TruckLength[i]);
					}
					
					
				}else if (type.equals(Const.TruckTypeAddNoSelect[6])){
					for (int i = 3; i < Const.TruckLength.length; i++) {
						list.add(Const.TruckLength[i]);
					}
				}else{
					for (int i = 0; i < Const.TruckLength.length; i++) {
						list.add(Const.TruckLength[i]);
					}
				}
			}else{
				if (type.equals(Const.TruckType[0])){
					for (int i = 0; i < 2; i++) {
						list.add(Const.TruckLength[i]);
					}
				}else if (type.equals(Const.TruckType[1])){
					for (int i = 0; i < 3; i++) {
						list.add(Const.TruckLength[i]);
					}
					
				}else if (type.equals(Const.TruckType[4])
						|| type.equals(Const.TruckType[8]) 
						|| type.equals(Const.TruckType[9])){
					for (int i = 12; i < Const.TruckLength.length; i++) {
						list.add(Const.TruckLength[i]);
					}
				}else if (type.equals(Const.TruckType[5])){
					for (int i = 3; i < Const.TruckLength.length; i++) {
						list.add(Const.TruckLength[i]);
					}
				}else{
					for (int i = 0; i < Const.TruckLength.length; i++) {
						list.add(Const.TruckLength[i]);
					}
				}
			}
			
		}
		return list;
	}
	
	/**
	 * Same selection over TruckLengthNoLimit, matching only TruckType. Each bound is one more than
	 * the matching bound in type4Length, e.g. TruckType[0] takes the first 3 entries here versus 2
	 * there. A null or empty type returns an empty list.
	 */
	private static List<String> type4NoLimitLength(String type){
		List<String> list = new ArrayList<String>();
		if (!TextUtils.isEmpty(type)){
			if (type.equals(Const.TruckType[0])){
				for (int i = 0; i < 3; i++) {
					list.add(Const.TruckLengthNoLimit[i]);
				}
			}else if (type.equals(Const.TruckType[1])){
				for (int i = 0; i < 4; i++) {
					list.add(Const.TruckLengthNoLimit[i]);
				}
				
			}else if (type.equals(Const.TruckType[4])
					|| type.equals(Const.TruckType[8]) 
					|| type.equals(Const.TruckType[9])){
				for (int i = 13; i < Const.TruckLengthNoLimit.length; i++) {
					list.add(Const.TruckLengthNoLimit[i]);
				}
			}else if (type.equals(Const.TruckType[5])){
				for (int i = 4; i < Const.TruckLengthNoLimit.length; i++) {
					list.add(Const.TruckLengthNoLimit[i]);
				}
			}else{
				for (int i = 0; i < Const.TruckLengthNoLimit.length; i++) {
					list.add(Const.TruckLengthNoLimit[i]);
				}
			}
		}
		return list;
	}

}
