/*
 * Launch screen that plays a start sound, clears cached files and then routes the user by account
 * state. The activity hosts one SplashFragment, which starts a one-second timer and, when a stored
 * profile or session exists, a profile request. Both share timeoutPending and sessionState, so
 * whichever of the timer and the response finishes last goes on to endSplash. endSplash shows the
 * welcome screen once per install; otherwise it opens the screen that matches the profile's user
 * status, then finishes.
 */
package com.evbefen.xiaomi_t;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evbefen.http.MyNetUtil;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.protocol.Profile;
import com.evbefen.xiaomi.util.FileUtil;
import com.evbefen.xiaomi.util.SoundUtil;
import com.evbefen.xiaomi_t.login.ReauthActivity;
import com.evbefen.xiaomi_t.login.ReviewingActivity;
import com.evbefen.xiaomi_t.login.VerifyMobileActivity;
import com.evbefen.xiaomi_t.welcome.WelcomeActivity;

public class SplashActivity extends ActivityBase{
	// 欢迎页面显示1秒（1000毫秒）
	private static final int SPLASH_DISPLAY_LENGTH = 1000;
	private static final int SPLASH_CHECK_LENGTH = 200;
	
	SplashFragment fg;
	/**
	 * One-shot switch: when set, the next onCreate clears it and finishes at once without showing
	 * the splash.
	 */
	public static boolean disalbeSplash = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (disalbeSplash) {
			disalbeSplash = false;
			finish();
		} else {
			// When an IndexActivity instance already exists, the splash closes without loading the
			// fragment, playing a sound or cleaning the cache.
			if (IndexActivity.getIndexActivity() != null) {
				finish();
			} else {
				CoreApp.sharedInstance().autoShowRunningOrders = true;
				titleGroup.setVisibility(View.GONE);
				fg = new SplashFragment();
				loadFragment(fg);
				if (XMConfig.PlayInviteSound()) {
					SoundUtil.playInviteMibi();
				} else {
					SoundUtil.playAppStartSound();
				}
				FileUtil.cleanCachedFiles();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		fg = null;
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and handed to exit() instead of the default handling.
		if( keyCode == KeyEvent.KEYCODE_BACK){
			exit();
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Asks the launcher by broadcast to add a home-screen icon with the app name and logo; the
	 * duplicate extra set to false asks it not to add a second copy, and the target intent reopens
	 * this activity class with the package name as its action.
	 */
	private void addShortcut(){
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra("android.intent.extra.shortcut.NAME", getString(R.string.app_name));	
		shortcut.putExtra("duplicate", false);
		String action=this.getPackageName();
		Intent respondIntent = new Intent(this, this.getClass());
		respondIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		respondIntent.setAction(action);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, respondIntent);
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(this,R.drawable.logo);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		sendBroadcast(shortcut);
	}
	
	/**
	 * Checks for a launcher favorite titled with the app name by querying the launcher settings
	 * provider, whose authority differs below API 8. A null cursor or zero rows gives false, and
	 * the cursor is closed in both cases.
	 */
	public static boolean hasShortcut(Context cx)  
	 {
		 String url;
		 if (Build.VERSION.SDK_INT < 8) 
		 { 
		  url = "content://com.android.launcher.settings/favorites?notify=true"; 
		 } 
		 else 
		 { 
		  url = "content://com.android.launcher2.settings/favorites?notify=true"; 
		 }  
		 Uri CONTENT_URI = Uri.parse(url);  
		 final Cursor c = cx.getContentResolver().query(CONTENT_URI, null, "title=?", new String[]{cx.getString(R.string.app_name)}, null);  
		 boolean result=false;
		 if (c != null && c.getCount()>0) {  
		  result = true;  
		 }  
		 if(c != null)
			 c.close();
		 return result;  
	 }
	

	public static class SplashFragment extends FragmentBase{
		/**
		 * timeoutPending is true from when the timer is posted until it runs; firstWelcome caches
		 * the stored welcome flag.
		 */
		boolean timeoutPending, firstWelcome;
		Handler handler = new Handler();
		Runnable wtRun = new SplashTimeoutTask(this);
		/**
		 * 0 while a profile request is outstanding, 1 when the splash may end, 2 after the request
		 * failed.
		 */
		int sessionState;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			if (XMConfig.RedbagIPhone()) {
				setContentView(R.layout.activity_splash_new_year);
			} else {
				setContentView(R.layout.activity_splash);
			}
			// Without a network connection no timer or request starts here, so nothing in this
			// method moves the splash on.
			if (MyNetUtil.IsCanConnectNet(getActivity())
					) {
				// With neither profile nor session there is nothing to refresh, so the state is
				// ready at once and the timer alone ends the splash.
				if (coreData.getProfileData() == null
						&& coreData.getSession() == null) {
					sessionState = 1;
				} else {
					requestNewProfile();
				}
				timeoutPending = true;
				// 使用handler的postDelayed实现延时跳转
				handler.postDelayed(wtRun, SPLASH_DISPLAY_LENGTH);
			}
			return rootView;
		}

		@Override
		public void onResume() {
			super.onResume();
		}

		@Override
		public void onPause() {
			super.onPause();
		}

		@Override
		public void onDestroy() {
			// The pending timer is removed before the handler is dropped, so it cannot run against
			// a destroyed fragment.
			handler.removeCallbacks(wtRun);
			handler = null;
			wtRun = null;
			super.onDestroy();
		}

		@Override
		public void refresh() {
			if (coreData.getProfileData() != null) {
				requestNewProfile();
				sessionState = 0;
			} else {
				sessionState = 1;
			}
			timeoutPending = true;
			// 使用handler的postDelayed实现延时跳转
			handler.removeCallbacks(wtRun);
			handler.postDelayed(wtRun, SPLASH_DISPLAY_LENGTH);
		}

		void requestNewProfile() {
			final Profile req = new Profile();
			httpRequest(req, new OnHttpResult() {
				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					Profile.ProfileData pd = (Profile.ProfileData) data;
					sessionState = 1;
					coreData.setProfileData(pd);
					if (!timeoutPending) {
						endSplash();
					}
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
					sessionState = 2;
					if (!timeoutPending) {
						showNetDataError();
					}
				}
			}, false);
		}

		/**
		 * Returns true only once per install: the "flag" preference in the "welcome" file defaults
		 * to true, the welcome screen is shown, and the flag is written back as false with a
		 * synchronous commit.
		 */
		boolean IsFirstshowWelcome() {
			SharedPreferences preferences = getActivity()
					.getSharedPreferences("welcome", Context.MODE_PRIVATE);
			firstWelcome = preferences.getBoolean("flag", true);
			if (firstWelcome) {
				WelcomeActivity.show(getActivity());
				firstWelcome = false;
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("flag", firstWelcome);
				editor.commit();
				return true;
			}
			return false;
		}

		/**
		 * Routes by the shared profile; every branch finishes the activity so the splash is not
		 * left on the back stack.
		 */
		void endSplash() {
			if (IsFirstshowWelcome()) {
				getActivity().finish();
			
			} else {
				final Profile.ProfileData profile = CoreData.sharedInstance()
						.getProfileData();
				Context ctx = getActivity();
				if (profile == null) {
					// With no profile, the session is cleared before the index screen opens.
					CoreData.sharedInstance().setSession(null);
					Intent itv = new Intent(ctx, IndexActivity.class);
					ctx.startActivity(itv);
					getActivity().finish();
				} else {
					Intent itv = null;
					Intent itm = null;
					Intent itr = null;
					Intent its = null;
					// Statuses 0 and 3 open the index screen and 1 the reviewing screen. Status 2
					// shows a centered long toast, then the reauthorization screen. Any other
					// value shows a toast and the mobile verification screen.
					switch (profile.getUser_status()) {
					case 0:
						itv = new Intent(ctx, IndexActivity.class);
						ctx.startActivity(itv);
						break;
					case 1:
						itr = new Intent(ctx,
								ReviewingActivity.class);
						ctx.startActivity(itr);
						break;
					case 2:
						Toast toast = Toast.makeText(ctx,"您的资料未通过审核，请重新提交验证资料！",Toast.LENGTH_LONG);		
						toast.setGravity(Gravity.CENTER, 0, 0); 
						toast.show();
						its = new Intent(ctx, ReauthActivity.class);
						ctx.startActivity(its);
						break;
					case 3:
						itm = new Intent(ctx, IndexActivity.class);
						ctx.startActivity(itm);
						break;
					default:
						Toast toast1 = Toast.makeText(ctx, "您的号码已经被禁用，请联系小秘客服！",Toast.LENGTH_LONG);
						toast1.setGravity(Gravity.CENTER, 0, 0); 
						toast1.show();
						itv = new Intent(ctx, VerifyMobileActivity.class);
						ctx.startActivity(itv);
						break;
					}
					getActivity().finish();
				}
			}
		}
	}
}
