/*
 * Static helpers used across the app: toasts, color and dp lookups, the package's version, a
 * device id, MD5 hex digests, Base64 decoding, region-scope names, address clean-up, a package
 * check before sharing, and opening the dialer. Methods that take no Context use the application
 * context from the CoreData singleton. The package lookups and MD5 return an empty string or null
 * on failure instead of throwing.
 */
package com.evbefen.xiaomi.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi_t.CoreData;

import java.security.MessageDigest;

public class AppUtil {

	static Context appContext() {
		return CoreData.sharedInstance().getApplicationContext();
	}

	public static void toast(String msg) {
		toast(appContext(), msg);
	}

	public static void toast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static int getResColor(int colorRes) {
		return appContext().getResources().getColor(colorRes);
	}

	public static int dp2px(Context ctx, float dp) {
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 7 dp at
		// density 1.5 is 10.5, plus 0.5 is 11.0, giving 11.
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 失败的请求可能没有 body，此时返回空串
	 */
	public static String bytesToString(byte[] body, String charset) {
		if (body == null)
			return "";
		try {
			return new String(body, charset);
		} catch (Exception e) {
			// An unknown charset name falls back to the platform default charset.
			return new String(body);
		}
	}

	static PackageInfo packageInfo(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getAppBuild(Context ctx) {
		PackageInfo pi = packageInfo(ctx);
		return pi == null ? "" : String.valueOf(pi.versionCode);
	}

	public static String getAppVersion(Context ctx) {
		PackageInfo pi = packageInfo(ctx);
		return pi == null ? "" : pi.versionName;
	}

	/**
	 * 设备号；取不到 IMEI 时用 ANDROID_ID
	 */
	public static String GetDeviceIMEI(Context ctx) {
		String id = null;
		try {
			// Any exception here, such as a missing phone permission, leaves id null, so the
			// ANDROID_ID fallback below is used.
			id = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(id))
			id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id;
	}

	public static String MD5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] decodeBASE64(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}

	/**
	 * 系统设置中是否允许模拟位置
	 */
	public static boolean isAllowMockLocation(Context ctx) {
		return Settings.Secure.getInt(ctx.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0) != 0;
	}

	public static void reportException(Exception e) {
		Log.e("AppUtil", "exception", e);
	}

	/**
	 * 业务范围 "#id#id"（id 也可用 "-" 相连）转为城市名，以"、"分隔
	 */
	public static String scopeNamesToString3(String bizScope) {
		StringBuilder sb = new StringBuilder();
		if (bizScope != null) {
			// Splitting "#12#34-56" gives "", "12", "34" and "56"; empty pieces are skipped, and
			// every other piece must parse as an integer.
			for (String s : bizScope.split("[#-]")) {
				Region rg = TextUtils.isEmpty(s) ? null : RegionDb.getSingleton().getRegion(Integer.parseInt(s));
				// Ids that RegionDb does not know are skipped, and the separator goes only between
				// names.
				if (rg != null)
					sb.append(sb.length() > 0 ? "、" : "").append(rg.getDisplayName(false));
			}
		}
		return sb.toString();
	}

	/**
	 * 去掉上传位置时标在地址末尾的来源（GPS 为"。"，网络为"."）
	 */
	public static String addressFilter(String addr) {
		if (addr == null)
			return "";
		if (addr.endsWith("。") || addr.endsWith("."))
			return addr.substring(0, addr.length() - 1);
		return addr;
	}

	/**
	 * 未安装微信时提示并返回 false
	 */
	public static boolean canShareTip(Context ctx) {
		try {
			// The lookup throws when the package com.tencent.mm is not installed.
			ctx.getPackageManager().getPackageInfo("com.tencent.mm", 0);
			return true;
		} catch (Exception e) {
			toast(ctx, "您还没有安装微信，无法分享");
			return false;
		}
	}

	public static void dialPhone(Context ctx, long number) {
		ctx.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}
}
