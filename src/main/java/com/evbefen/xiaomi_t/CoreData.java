/*
 * Holds app-wide data in a singleton: the login session, profile, location, city, daily flags,
 * update state and the WeChat API. load must run once with a Context before the other methods,
 * because it sets the context and preferences they use and restores the saved session, profile and
 * push id. The session and profile setters write JSON to preferences as well as memory, and the
 * session setter also sets the HTTP authorization token. requestProfile and setLocation store new
 * data first and then announce it by local broadcast.
 */
package com.evbefen.xiaomi_t;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.evbefen.http.HttpClient;
import com.evbefen.xiaomi.protocol.AuthJBind;
import com.evbefen.xiaomi.protocol.AuthSmsCode;
import com.evbefen.xiaomi.protocol.Profile;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.util.FileUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.update.UpdateResponse;

import org.apache.http.Header;

import java.io.File;

/**
 * 应用的全局数据。会话和个人资料保存在 SharedPreferences 中，重启后恢复。
 */
public class CoreData {
	/**
	 * Used by load to create and register the WeChat API.
	 */
	static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
	private static CoreData instance;

	/** 当天有效的标记，换日后重置 */
	public static class DailyData {
		/**
		 * Day key; getDailyData compares it with today's.
		 */
		String day;
		public boolean redbag;
		public boolean umconfig;
	}

	private Context context;
	private SharedPreferences sp;
	/**
	 * Makes load run only once per process.
	 */
	private boolean inited;
	private AuthSmsCode.SessionData session;
	private Profile.ProfileData profileData;
	/**
	 * True when the stored profile should be fetched again; set when the profile is cleared and by
	 * callers after actions that change it.
	 */
	private boolean profileInvalid;
	private Location location;
	private String city;
	private String district;
	private int cityId;
	private DailyData dailyData;
	/** 小于 0 表示尚未检查更新；0 有新版本，1 已是最新 */
	private int updateStatus = -1;
	private UpdateResponse updateResponse;
	private boolean forceUpdate;
	private boolean debugBtnVisible;
	private String jpush_user_id;
	private IWXAPI wxapi;

	public static synchronized CoreData sharedInstance() {
		if (instance == null)
			instance = new CoreData();
		return instance;
	}

	public void load(Context ctx) {
		if (inited)
			return;
		// The application context is kept, so the singleton holds no Activity.
		context = ctx.getApplicationContext();
		sp = context.getSharedPreferences("core_data", Context.MODE_PRIVATE);
		session = JSON.parseObject(sp.getString("session", null), AuthSmsCode.SessionData.class);
		profileData = JSON.parseObject(sp.getString("profile", null), Profile.ProfileData.class);
		jpush_user_id = sp.getString("jpush_user_id", null);
		// Requests made after a restart carry the saved token.
		HttpClient.setAuthorization(session == null ? null : session.getToken());
		File dir = context.getExternalFilesDir(null);
		// Files go to external app storage when available and to internal storage otherwise.
		FileUtil.setRootDir((dir != null ? dir : context.getFilesDir()).getAbsolutePath());
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		wxapi = WXAPIFactory.createWXAPI(context, WX_APP_ID);
		wxapi.registerApp(WX_APP_ID);
		inited = true;
	}

	public boolean isInited() {
		return inited;
	}

	public Context getApplicationContext() {
		return context;
	}

	private void save(String key, Object o) {
		// A null value is written as null, which SharedPreferences treats as removing the key;
		// commit writes synchronously.
		sp.edit().putString(key, o == null ? null : JSON.toJSONString(o)).commit();
	}

	public AuthSmsCode.SessionData getSession() {
		return session;
	}

	public void setSession(AuthSmsCode.SessionData sd) {
		session = sd;
		HttpClient.setAuthorization(sd == null ? null : sd.getToken());
		save("session", sd);
	}

	/** 退出登录 */
	public void clearSession() {
		// Clearing the profile also marks it invalid.
		setSession(null);
		setProfileData(null);
	}

	public Profile.ProfileData getProfileData() {
		return profileData;
	}

	/** 清空资料后须重新获取 */
	public void setProfileData(Profile.ProfileData pd) {
		profileData = pd;
		// Null marks the profile invalid; any non-null profile clears the flag.
		profileInvalid = pd == null;
		save("profile", pd);
	}

	public boolean isProfileInvalid() {
		return profileInvalid;
	}

	public void setProfileInvalid(boolean invalid) {
		profileInvalid = invalid;
	}

	public void setProfileNotifyStatus(int status) {
		// Does nothing without a profile; otherwise the change is persisted.
		if (profileData != null) {
			profileData.setNotify_status(status);
			save("profile", profileData);
		}
	}

	/**
	 * 获取个人资料，成功后保存并发出 com.evbefen.xiaomi.profile 广播
	 */
	public void requestProfile() {
		Profile req = new Profile();
		HttpClient.get(context, req.getFullUrl(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				Profile.ProfileData pd = null;
				try {
					pd = JSON.parseObject(AppUtil.bytesToString(body, getCharset()), Profile.ProfileData.class);
				} catch (Exception e) {
				}
				// An unparseable body leaves the stored profile as it was; the broadcast, the same
				// string as ACTION_PROFILE, goes out only after a profile is stored.
				if (pd != null) {
					setProfileData(pd);
					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.evbefen.xiaomi.profile"));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
			}
		});
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(AMapLocation loc) {
		location = loc;
		// Sent after storing, so receivers that call getLocation see the new fix.
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.evbefen.xiaomi_t.location"));
	}

	public String getCity() {
		return city;
	}

	/** 定位到的城市名（不带"市"），同时得到城市编号 */
	public void setCity(String city) {
		this.city = city;
		cityId = RegionDb.getSingleton().getCityId(city);
	}

	public int getCityId() {
		return cityId;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public DailyData getDailyData() {
		// The first ten characters of the current time string are the day key; a new key starts a
		// fresh DailyData with all flags false. It is held in memory only.
		String day = DateUtil.getCurTime().substring(0, 10);
		if (dailyData == null || !day.equals(dailyData.day)) {
			dailyData = new DailyData();
			dailyData.day = day;
		}
		return dailyData;
	}

	public int getUpdateStatus() {
		return updateStatus;
	}

	public void setUpdateStatus(int status) {
		updateStatus = status;
	}

	public UpdateResponse getUpdateResponse() {
		return updateResponse;
	}

	public void setUpdateResponse(UpdateResponse response) {
		updateResponse = response;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public void setForceUpdate(boolean force) {
		forceUpdate = force;
	}

	public void setDebugBtnVisible(boolean visible) {
		debugBtnVisible = visible;
	}

	public String getJpush_user_id() {
		return jpush_user_id;
	}

	/** 推送注册号到达时已登录的，绑定到当前用户 */
	public void setJpush_user_id(String id) {
		jpush_user_id = id;
		// Saved before binding, so the id is kept even when no user is logged in; the bind
		// response is ignored.
		sp.edit().putString("jpush_user_id", id).commit();
		if (session != null) {
			AuthJBind req = new AuthJBind();
			HttpClient.post(context, req.getFullUrl(), req.getPostData(), new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				}
			});
		}
	}

	/** 百度推送已不再使用 */
	public String getBaiduUserId() {
		return null;
	}

	public String getBaiduChannelId() {
		return null;
	}

	public String getIMEI() {
		return AppUtil.GetDeviceIMEI(context);
	}

	public String getAppVersion() {
		return AppUtil.getAppVersion(context);
	}

	public IWXAPI getWXAPI() {
		return wxapi;
	}
}
