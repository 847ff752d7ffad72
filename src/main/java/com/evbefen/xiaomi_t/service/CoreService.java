/*
 * A background service that announces incoming orders aloud and reports the device position to a
 * server. An order arriving as JSON in a start intent is spoken as a route-and-cargo phrase, a
 * voice message is then downloaded and played, and a notification sound plays. Location reporting
 * runs through LocationService sessions, each held in locateList until it ends. A session gets one
 * fix, reverse-geocodes it, posts it with the user's phone and type, and releases its wake locks.
 * The latest fix and address are copied into the service and CoreData for other code to read.
 */
package com.evbefen.xiaomi_t.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evbefen.http.HttpClient;
import com.evbefen.xiaomi.protocol.AuthSmsCode;
import com.evbefen.xiaomi.protocol.BidOrders;
import com.evbefen.xiaomi.protocol.Profile;
import com.evbefen.xiaomi.protocol.UploadPoi;
import com.evbefen.xiaomi.region.Region;
import com.evbefen.xiaomi.region.RegionDb;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.AudioRecorder;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.util.FileDownloadManager;
import com.evbefen.xiaomi.util.FileUtil;
import com.evbefen.xiaomi.util.SoundUtil;
import com.evbefen.xiaomi.util.SpeakManager;
import com.evbefen.xiaomi_t.Const;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.URLAddress;

import org.apache.http.Header;

import java.util.ArrayList;

public class CoreService extends Service {
	private static final String TAG = "CoreService";
	/**
	 * Set in onCreate and cleared in onDestroy, so sharedInstance returns null while no service
	 * instance is alive.
	 */
	static CoreService coreServie;
	public static final String IS_BACK = "is_back";
	public static final String PUSH_POI = "push_poi";
	public static final String PUSH_POI_GPS = "push_poi_gps";
	/**
	 * Every running location session, each added here and removed by its own endLocate. endLocate
	 * uses its size to decide whether the shared location proxy may be destroyed.
	 */
	ArrayList<LocationService> locateList = new ArrayList<CoreService.LocationService>();

	private String content;
	AMapLocation location;
	public RegeocodeAddress address;

	private IBinder binder = new LocationBinder();
	boolean firstStart = true;
	boolean pushPoi;
	boolean pushPoiGps;

	public static CoreService sharedInstance() {
		return coreServie;
	}

	public AMapLocation getLocation() {
		return location;
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		super.onCreate();
		if (!CoreData.sharedInstance().isInited()) {
			CoreData.sharedInstance().load(this);
		}
		coreServie = this;
	}

	/**
	 * Schedules this service to be restarted every 4 minutes (4 * 60 * 1000 = 240000 ms), starting
	 * now, waking the device. Each restart carries PUSH_POI_GPS, so onStartCommand opens a GPS
	 * session for it.
	 */
	void startAlarm() {
		Intent it = new Intent(this, CoreService.class);
		it.putExtra("alarm", true);
		it.putExtra(PUSH_POI_GPS, true);
		PendingIntent pi = PendingIntent.getService(this, 0, it, 0);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),

		4 * 60 * 1000, pi);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");
		// The super call's return value is passed back unchanged on both exit paths.
		int n = super.onStartCommand(intent, flags, startId);
		if (intent != null) {
			content = intent.getStringExtra("order");
			if (content != null && content.length() > 0) {
				handleNewOrder();
				// After the first start, an order intent only announces the order and starts no
				// location session.
				if (!firstStart)
					return n;
			}

			pushPoi = intent.getBooleanExtra(PUSH_POI, false);
			pushPoiGps = intent.getBooleanExtra(PUSH_POI_GPS, false);
			// On the first start with an intent, a network session is started and pushPoi is
			// forced true, so the block below adds a GPS session as well. That makes two sessions,
			// or three if PUSH_POI_GPS was also set.
			if (firstStart) {
				pushPoi = true;
				LocationService ls = new LocationService(this);
				locateList.add(ls);

				ls.startLocate(false);
			}
		}

		// With a null intent, pushPoi and pushPoiGps keep the values from the previous call.
		if (pushPoi) {
			LocationService ls = new LocationService(this);
			locateList.add(ls);
			ls.startLocate(true);
		}

		if (pushPoiGps) {
			LocationService ls = new LocationService(this);
			locateList.add(ls);
			ls.startLocate(true);
		}

		firstStart = false;
		return n;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		coreServie = null;
		super.onDestroy();
	}

	/**
	 * speakOrder sets this field before it builds the phrase, because speakType reads the amount
	 * and truck fields from it.
	 */
	BidOrders.BidOrder speakOrder;

	void handleNewOrder() {

		if (!TextUtils.isEmpty(content)) {
			BidOrders.BidOrder order = JSON.parseObject(content, BidOrders.BidOrder.class);
			if (order != null) {
				speakOrder(order);
			}
		}
	}

	/**
	 * Cargo type 1 appends the amount in tonnes, and type 2 the amount in cubic metres. Type 0
	 * appends the truck length, mapped through Const.TruckLengthMap, and the truck type. Any other
	 * type adds nothing.
	 */
	String speakType(int type) {
		return type == 1 ? "有重货" + speakOrder.getCargo_amount() + "吨"
				: type == 2 ? "有泡货" + speakOrder.getCargo_amount() + "方"
						: type == 0 ? "需"
								+ Const.TruckLengthMap.get(speakOrder
										.getTruck_length()) + " "
								+ speakOrder.getTruck_type() + "一辆" : "";
	}

	/**
	 * The phrase is spoken only when both region numbers resolve in RegionDb. The notification
	 * sound at the end plays whether or not the regions resolve.
	 */
	void speakOrder(final BidOrders.BidOrder order) {
		Region regionStart = RegionDb.getSingleton().getRegion(
				order.getFrom_no());
		Region regionEnd = RegionDb.getSingleton().getRegion(order.getTo_no());
		String from_name = order.getFrom_name();
		String to_name = order.getTo_name();
		int cargo_type = order.getCargo_type();

		if (regionStart != null && regionEnd != null) {
			String voice;
			speakOrder = order;
			// Order type 3 uses the region voice names with the true flag. Other orders prefer the
			// sender's from/to names with hyphens turned into spaces, and fall back to the region
			// voice names with false.
			if (order.getOrder_type() == 3) {
				voice = regionStart.getVoiceName(true) + "到"
						+ regionEnd.getVoiceName(true) + speakType(cargo_type);
			} else {
				if (from_name != null && to_name != null) {
					voice = from_name.replace("-", " ").trim() + "到"
							+ to_name.replace("-", " ").trim()
							+ speakType(cargo_type);
				} else {
					voice = regionStart.getVoiceName(false) + "到"
							+ regionEnd.getVoiceName(false)
							+ speakType(cargo_type);
				}
			}

			if (!TextUtils.isEmpty(order.getMsg()))
				voice += " 货主留言 " + order.getMsg();
			// Only a spoken marker is added here. The recording itself is fetched and played after
			// speech ends.
			if (!TextUtils.isEmpty(order.getVoice_name()))
				voice += " 货主语音留言 ";

			SpeakManager.defaultManager().speak(voice,
					new SpeakManager.SpeakDelegate() {

						@Override
						public void speakStart() {

						}

						@Override
						public void speakEnd() {

							// The voice message of the order this call spoke.
							if (!TextUtils.isEmpty(order.getVoice_name())) {
								// The file name comes from FileUtil.voiceFileName, and the
								// downloaded file is played through AudioRecorder only when the
								// download succeeds.
								String url = URLAddress.onServer("http://m.cargo-voice.example/soundrecord/")
										+ order.getVoice_name();
								final String file = FileUtil
										.voiceFileName(order
												.getVoice_name());
								FileDownloadManager
										.defaultManager()
										.downloadFile(
												url,
												file,
												new FileDownloadManager.DownloadListener() {

													@Override
													public void onDownloadSuccess() {
														AudioRecorder audioRecorder = new AudioRecorder(
																CoreService.this);
														audioRecorder
																.playRecord(
																		file,
																		new MediaPlayer.OnCompletionListener() {

																			@Override
																			public void onCompletion(
																					MediaPlayer mp) {

																			}
																		});
													}

													@Override
													public void onDownloadFailure() {

													}
												});

							}
						}
					});
		}

		if (order.getBroadcast_type() == 4) { // 单独订单推送
			SoundUtil.playSingleOrderSound();
		} else {
			SoundUtil.playNewOrderSound();
		}
	}

	/**
	 * Starts one network-only session outside the start-intent path.
	 */
	public void locationByNetwork() {
		LocationService ls = new LocationService(this);
		locateList.add(ls);
		ls.startLocate(false);
	}

	/**
	 * One location attempt. Each instance uses the location proxy that getInstance shares, owns its
	 * wake locks and stays in locateList until endLocate removes it.
	 */
	static class LocationService {
		CoreService coreService;

		public LocationService(CoreService cs) {
			coreService = cs;
		}

		AMapLocation location;
		RegeocodeAddress address;
		GeocodeSearch geocoderSearch;
		LocationManagerProxy locationManager;
		PowerManager pm;
		PowerManager.WakeLock wakeLock;
		PowerManager.WakeLock screenLock;

		/**
		 * The handler is created on the thread that constructs the session. The delayed GPS
		 * request, the GPS timeout and the delayed network request all run on it.
		 */
		Handler handler = new Handler();
		// GPS gave no fix in time: fall back to network location with the screen lit
		Runnable gpswait = new Runnable() {

			@Override
			public void run() {
				if (locationManager != null) {
					locationManager.removeUpdates(locationListener);

					lightScreen();
					requestLocation();
				}
			}
		};

		/**
		 * Waits 3 seconds before asking for a GPS fix, then arms gpswait 30 seconds after that
		 * request. onLocationChanged cancels gpswait when a good fix arrives.
		 */
		public void requestLocationGps() {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					locationManager.requestLocationData(
							"gps", -1, 10, locationListener);
					handler.postDelayed(gpswait, 30 * 1000);
				}
			}, 3000);
		}

		/**
		 * Requests a network fix at once if the screen is on; otherwise it waits 3 seconds first.
		 */
		public void requestLocation() {
			PowerManager pm = (PowerManager) coreService
					.getSystemService(Context.POWER_SERVICE);

			if (pm.isScreenOn()) {
				locationManager.requestLocationData("lbs",
						-1, 10, locationListener);
			} else {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						locationManager.requestLocationData(
								"lbs", -1, 10,
								locationListener);
					}
				}, 3000);
			}
		}

		boolean useGPS;

		/**
		 * The GPS path keeps the CPU awake with a partial wake lock only when the GPS provider is
		 * enabled. If GPS is disabled, it turns the screen on and uses network location instead. A
		 * network-only session takes a partial wake lock and requests right away.
		 */
		public void startLocate(boolean gps) {
			// Nothing is acquired or requested while mock locations are allowed; the session ends.
			if (AppUtil.isAllowMockLocation(coreService)) {
				endLocate();
				return;
			}
			useGPS = gps;
			pm = (PowerManager) coreService
					.getSystemService(Context.POWER_SERVICE);

			locationManager = LocationManagerProxy.getInstance(coreService);
			locationManager.setGpsEnable(true);

			if (useGPS) {
				boolean enableGps = locationManager
						.isProviderEnabled("gps");

				if (enableGps) {
					acquireWakeLock();
					requestLocationGps();
				} else {
					lightScreen();
					requestLocation();
				}
			} else {
				acquireWakeLock();
				requestLocation();
			}
		}

		AMapLocationListener locationListener = new AMapLocationListener() {

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {

			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onProviderDisabled(String provider) {

			}

			@Override
			public void onLocationChanged(Location location) {
				
			}

			@Override
			public void onLocationChanged(AMapLocation amapLocation) {
				// Updates are removed on the first callback, so each session handles at most one
				// fix.
				locationManager.removeUpdates(locationListener);
				if (amapLocation != null
						&& amapLocation.getAMapException().getErrorCode() == 0) {
					Log.v(TAG, amapLocation.getProvider() + " "
							+ DateUtil.dateTimeFromMS(amapLocation.getTime())
							+ " Accuracy:" + amapLocation.getAccuracy());
					// Cancelling gpswait stops the network fallback from firing after a good GPS
					// fix.
					handler.removeCallbacks(gpswait);
					CoreData.sharedInstance().setLocation(amapLocation);

					String cityName = amapLocation.getCity();
					// A trailing "市" is stripped from the city name, so "北京市" becomes "北京". If the
					// name does not end in "市", it is left as is.
					if (cityName != null && cityName.length() > 0
							&& cityName.endsWith("市")) {
						cityName = cityName.substring(0, cityName.length() - 1);
					}
					CoreData.sharedInstance().setCity(cityName);
					LocationService.this.location = amapLocation;
					coreServie.location = amapLocation;
					// The parameterless location here is the session field assigned just above.
					// The address lookup is asynchronous, and its result arrives in
					// gecodeListener.
					getAddress(new LatLonPoint(location.getLatitude(), location
							.getLongitude()));
				}else{
					// A null location is logged with error -1 before the session ends.
					int err = amapLocation != null
							? amapLocation.getAMapException().getErrorCode() : -1;
					
					Log.v("sss","error:" + err);
					endLocate();
				}
			}
		};

		public void getAddress(LatLonPoint latLonPoint) {

			geocoderSearch = new GeocodeSearch(coreService);
			geocoderSearch.setOnGeocodeSearchListener(gecodeListener);
			// Reverse geocoding looks within 200 metres of the point, using AMap coordinates.
			RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
					GeocodeSearch.AMAP);
			geocoderSearch.getFromLocationAsyn(query);
		}

		public void uploadPoi() {
			Profile.ProfileData pd = CoreData.sharedInstance().getProfileData();
			AuthSmsCode.SessionData sd = CoreData.sharedInstance()
					.getSession();
			// A post is made only if profile data or a session exists; with neither, the session
			// ends here. Profile data wins when both are present.
			if (pd == null && sd == null) {
				endLocate();
				return;
			}

			UploadPoi.RequestParam param = new UploadPoi.RequestParam();
			if (pd != null) {
				param.setPhone(pd.getPhone());
				param.setUser_type(pd.getUser_type());
			} else {
				param.setPhone(sd.getPhone());
				param.setUser_type(sd.getUser_type());
			}
			// This needs both location and address to be set, which holds when it is called from
			// onRegeocodeSearched.
			param.setLon(location.getLongitude());
			param.setLat(location.getLatitude());
			param.setDir(location.getBearing());
			param.setSpeed(location.getSpeed());
			param.setTime(DateUtil.dateTimeFromMS(location.getTime()));
			param.setProvince(address.getProvince());
			param.setCity(address.getCity());
			param.setDistrict(address.getDistrict());
			// The final mark is a full-width "。" for GPS sessions and an ASCII "." for network
			// ones, so the uploaded address shows which source produced it.
			param.setAddress(address.getFormatAddress()
					+ (useGPS ? "。" : "."));
			UploadPoi req = new UploadPoi(param);

			HttpClient.post(null, req.getFullUrl(), req.getPostData(),
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBytes) {

							String content = AppUtil.bytesToString(
									responseBytes, getCharset());
							Log.v(TAG, "UploadPoi net status:" + statusCode
									+ " body:" + content);
							// The session ends whatever the server replies. onFailure below does
							// the same.
							endLocate();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBytes, Throwable throwable) {
							String content = AppUtil.bytesToString(
									responseBytes, getCharset());
							Log.v(TAG, "UploadPoi net status:" + statusCode
									+ " body:" + content);
							endLocate();
						}
					});
		}

		GeocodeSearch.OnGeocodeSearchListener gecodeListener = new GeocodeSearch.OnGeocodeSearchListener() {

			@Override
			public void onGeocodeSearched(GeocodeResult result, int rcode) {
			}

			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				if (rCode == 0 && result != null
						&& result.getRegeocodeAddress() != null
						&& result.getRegeocodeAddress().getFormatAddress() != null) {
					address = result.getRegeocodeAddress();
					coreServie.address = address;
					// The upload starts before the city and district are derived below. It uses
					// only the address stored just above.
					uploadPoi();

					String cityName = result.getRegeocodeAddress().getCity();
					// When the city is empty, the province name is used instead.
					if (cityName.length() == 0) // 直辖市
						cityName = result.getRegeocodeAddress().getProvince();

					if (cityName.length() > 0 && cityName.endsWith("市")) {
						cityName = cityName.substring(0, cityName.length() - 1);
					}
					String district = address.getDistrict();
					// One trailing "市", "区" or "县" is dropped from the district before it is
					// stored in CoreData.
					if (district.endsWith("市") || district.endsWith("区")
							|| district.endsWith("县")) {

						district = district.substring(0,
								district.length() - 1);
					}
					CoreData.sharedInstance().setCity(cityName);
					CoreData.sharedInstance().setDistrict(district);
				} else {
					endLocate();
				}
			}
		};

		/**
		 * The proxy, the geocoder listener and both wake locks are set to null here, so a repeated
		 * call only repeats the list removal.
		 */
		void endLocate() {
			if (locationManager != null) {
				locationManager.removeUpdates(locationListener);
				// The proxy is one instance for all sessions: only the last session destroys it.
				if (coreService.locateList.size() <= 1)
					locationManager.destroy();
				locationManager = null;
			}

			if (geocoderSearch != null) {
				geocoderSearch.setOnGeocodeSearchListener(null);
				geocoderSearch = null;
			}
			releaseWakeLock();
			releaseScreen();

			coreService.locateList.remove(this);
		}

		void acquireWakeLock() {
			// The null check keeps a session from acquiring a second partial lock.
			if (wakeLock == null) {
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						CoreService.class.getName());
				wakeLock.acquire();
			}
		}

		void releaseWakeLock() {
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
		}

		@SuppressWarnings("deprecation")
		void lightScreen() {
			if (screenLock == null) {
				screenLock = pm.newWakeLock(
						PowerManager.FULL_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP,
						CoreService.class.getName() + "ScreenLock");
				screenLock.acquire();
			}
		}

		void releaseScreen() {
			if (screenLock != null) {
				screenLock.release();
				screenLock = null;
			}
		}
	}

	/**
	 * Lets a bound client get the running service instance directly.
	 */
	public class LocationBinder extends Binder {
		public CoreService getService() {

			return CoreService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
