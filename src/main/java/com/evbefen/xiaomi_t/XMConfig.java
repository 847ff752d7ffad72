/*
 * Feature switches read across the app: two mutable red-bag style flags, plus fixed values for the
 * other switches and for the special-offer mibi cap.
 */
package com.evbefen.xiaomi_t;

/**
 * 运营开关。红包的三种样式由 redbagIPhone、redbagHistory 选择。
 */
public class XMConfig {
	public static boolean redbagIPhone = false;
	public static boolean redbagHistory = false;

	public static boolean PlayInviteSound() {
		return false;
	}

	public static boolean RedbagIPhone() {
		return redbagIPhone;
	}

	public static boolean RedbagHistory() {
		return redbagHistory;
	}

	public static boolean cellApply() {
		return true;
	}

	public static int specialOfferMaxMibi() {
		return 100;
	}
}
