/*
 * Application start-up: initializes JPush with debug mode off and requests Umeng online
 * configuration, whose listener sets a daily-data flag and sends a local broadcast when it
 * arrives. AppUpdateListener handles Umeng update results. On status 0 with a response, it fetches
 * a per-version text file, and only whether that request succeeds sets the force-update flag
 * before a version_update broadcast.
 */
package com.evbefen.xiaomi_t;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.evbefen.http.HttpClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.apache.http.Header;
import org.json.JSONObject;

public class XMApplication extends Application {
	public static class AppUpdateListener implements UmengUpdateListener {

		@Override
		public void onUpdateReturned(int updateStatus, UpdateResponse updateResponse) {
			// The status is stored for every result, but only status 0 with a non-null response
			// goes on to the force-update check.
			CoreData.sharedInstance().setUpdateStatus(updateStatus);
			if (updateStatus == 0 && updateResponse != null) {
				CoreData.sharedInstance().setUpdateResponse(updateResponse);
				// The file name is the offered version plus ".txt" under a base address that
				// onServer may redirect; the response body is never read.
				final String address = URLAddress.onServer("http://m.logistics.example/vt/")+updateResponse.version+".txt";
				HttpClient.get(address, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Any successful fetch marks a forced update and a failed one clears the
						// flag; both paths send the same broadcast, so receivers are told in
						// either case.
						CoreData.sharedInstance().setForceUpdate(true);
						LocalBroadcastManager.getInstance(CoreData.sharedInstance().getApplicationContext()).sendBroadcast(new Intent("com.evbefen.xiaomi_t.version_update"));// 有强制更新
			
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						CoreData.sharedInstance().setForceUpdate(false);
						LocalBroadcastManager.getInstance(CoreData.sharedInstance().getApplicationContext()).sendBroadcast(new Intent("com.evbefen.xiaomi_t.version_update"));
				
					}
				});
			}
		}

	}
	UmengOnlineConfigureListener umengConfigureListener = new UmengOnlineConfigureListener() {

		@Override
		public void onDataReceived(JSONObject data) {
			// The flag is skipped when no CoreData instance exists yet, but the broadcast is still
			// sent.
			if (CoreData.sharedInstance() != null) {
				CoreData.sharedInstance().getDailyData().umconfig = true;
			}
			Intent it = new Intent(
					"com.evbefen.xiaomi_t.umeng_update");
			LocalBroadcastManager.getInstance(XMApplication.this).sendBroadcast(
					it);
		}

	};

	@Override
	public void onCreate() {
		super.onCreate();
		
		JPushInterface.setDebugMode(false);
        JPushInterface.init(this);     		// 初始化 JPush
       
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.setOnlineConfigureListener(umengConfigureListener);
	}
}
