package com.evbefen.xiaomi.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Triple-DES (DESede/ECB/PKCS5Padding) encoding of the phone number the server sends in a
 * special offer's ph_on field; the server encrypts with the same key.
 */
public class DESUtil {
	private static final String KEY = "evbefen-xiaomi-t-ph-on24";

	/** Base64 cipher text in, plain text out; null if it cannot be decrypted. */
	public static String TripleDESDecryptBase64String(String text) {
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "DESede"));
			return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
