/*
 * Base activity that the app's screens extend to share a frame layout, a title bar, a loading
 * indicator, an update prompt and exit handling. onCreate loads CoreData, starts CoreService when
 * it has no instance, and may start an update check. It then sets base_view_id as the content view
 * and registers a local broadcast receiver for the actions listed from BroadcastAction. The
 * receiver finishes the activity on the exit or exit_login action and passes any other action to
 * onBroadcastReceiverListener. When canExit is set, a double back press stops the service,
 * broadcasts exit and kills the process.
 */
package com.evbefen.xiaomi.base;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbefen.xiaomi.base.DialogBase.DialogListener;
import com.evbefen.xiaomi.dialog.CommonDialog;
import com.evbefen.xiaomi.dialog.DialogCommon;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.StaticReflectUtils;
import com.evbefen.xiaomi_t.BroadcastAction;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.R;
import com.evbefen.xiaomi_t.XMApplication;
import com.evbefen.xiaomi_t.login.VerifyMobileActivity;
import com.evbefen.xiaomi_t.service.CoreService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import java.lang.ref.WeakReference;
import java.util.List;

public class ActivityBase extends FragmentActivity implements BroadcastAction {
	protected ViewGroup titleGroup;
	protected ViewGroup rootGroup;
	/**
	 * Static, so all instances share it; once exit() sets it, any activity that reaches onStart
	 * finishes itself. Nothing in this class resets it.
	 */
	private static boolean exitApp = false;
	/**
	 * Tap counter for listener: the first tap raises it to 1 and shows a toast, and the second
	 * hides the clicked view and records that in CoreData.
	 */
	int count;

	@Override
	protected void onStart() {
		super.onStart();

		if (exitApp)
			finish();
	}

	/**
	 * Subclasses must assign this before calling showLoading or hideLoading, which use it
	 * directly.
	 */
	protected View loadingView = null;

	/**
	 * Counts outstanding showLoading calls, so overlapping requests keep the indicator visible
	 * until the matching hideLoading calls bring it to zero or below.
	 */
	private int loadingCount = 0;
	Handler mHandler;

	/**
	 * A subclass may change this before super.onCreate to use another layout; that layout must
	 * still contain activity_title and activity_content, which onCreate looks up.
	 */
	protected int base_view_id = R.layout.activity_base;

	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (count < 1) {
				count++;
				AppUtil.toast("再点1下我就消失了");
			} else {
				v.setVisibility(View.GONE);
				CoreData.sharedInstance().setDebugBtnVisible(false);
			}
		}
	};

	/**
	 * The two exit actions are checked before delegating, so onBroadcastReceiverListener never
	 * receives them.
	 */
	private final BroadcastReceiver broadCastRev = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.evbefen.xiaomi_t.exit")
					|| action.equals("com.evbefen.xiaomi_t.exit_login")) {
				finish();
			} else {
				onBroadcastReceiverListener(context, intent);
			}
		}
	};

	protected boolean canExit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CoreData.sharedInstance().load(this);
		if (CoreService.sharedInstance() == null) {
			Intent intent = new Intent(getApplicationContext(),
					CoreService.class);
			startService(intent);
		}

		// Only a negative status from CoreData starts an update check. Automatic popup is turned
		// off, so any response goes to the app's update listener, and showUpdate later presents
		// what CoreData stores.
		int updateStatus = CoreData.sharedInstance().getUpdateStatus();
		if (updateStatus < 0) {
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			{
				// 设置是否显示提示对话框
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.update(getApplicationContext());
				// 设置是否增量更新
				UmengUpdateAgent.setDeltaUpdate(true);
				UmengUpdateAgent.setUpdateListener(new XMApplication.AppUpdateListener());
			}
		}
		// Must come before the findViewById calls below, which look up views in this layout.
		setContentView(base_view_id);

		titleGroup = (ViewGroup) findViewById(R.id.activity_title);
		rootGroup = (ViewGroup) findViewById(R.id.activity_content);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		registerReceiver();
		
	}

	private boolean isPushServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);    
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {    
	        if ("com.baidu.android.pushservice.PushService".equals(service.service.getClassName()))    
	        	return true;    
	    }    
	    return false;
	}
	
	/**
	 * Takes the pending update response from CoreData and clears it first, so each stored response
	 * is shown at most once. A forced update hides the cancel button, and because DialogBase.show
	 * makes the dialog non-cancelable, upgrading is then the only choice. A positive answer starts
	 * the download.
	 */
	public void showUpdate() {
		final UpdateResponse updateInfo = CoreData.sharedInstance()
				.getUpdateResponse();
		if (updateInfo != null) {
			CoreData.sharedInstance().setUpdateResponse(null);
			final String content = "最新版本：" + updateInfo.version + "\n\n更新内容\n"
					+ updateInfo.updateLog;
			final CommonDialog dlg = new CommonDialog();
			if (CoreData.sharedInstance().isForceUpdate())
				dlg.setHideCancel(true);
			else
				dlg.setLeft("暂不升级");
			dlg.setTitle("发现新版本");
			dlg.setRight("立即升级");
			dlg.setContent(content);
			dlg.show(getSupportFragmentManager(), "");
			dlg.setDialogListener(new DialogListener() {
				@Override
				public void OnDialogFinish(DialogBase dialog, Object obj) {
					if (dlg.isOk())
						UmengUpdateAgent.startDownload(CoreData
								.sharedInstance().getApplicationContext(),
								updateInfo);
				}
			});
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Unregisters from the same LocalBroadcastManager that registerReceiver used.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastRev);
		super.onDestroy();
	}
	
	@Override 
	protected void finalize() throws Throwable { 
	     Log.v("finalize", "finalize:" + getClass().getSimpleName());
	     super.finalize(); 
	} 

	private void registerReceiver() {
		// The action list comes from StaticReflectUtils applied to the BroadcastAction interface.
		// Each action is delivered through the local broadcast manager, so only broadcasts sent
		// within the app reach this receiver.
		List<String> ls = StaticReflectUtils.getActionList(BroadcastAction.class);
		IntentFilter intentFilter = new IntentFilter();
		for(String action : ls) {
			intentFilter.addAction(action);
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(broadCastRev, intentFilter);
	}

	/**
	 * Empty hook for subclasses; it is called for each registered action except the two exit
	 * actions.
	 */
	protected void onBroadcastReceiverListener(Context context, Intent intent) {
		
	}

	/**
	 * Replaces whatever fragment occupies activity_content with fg; the commit runs
	 * asynchronously.
	 */
	protected void loadFragment(Fragment fg) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.activity_content, fg).commit();
		rootGroup.requestLayout();
	}

	/**
	 * The view fills the content container in both directions.
	 */
	protected final void addRootView(View v) {
		rootGroup.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Clears earlier content first, so only v remains.
	 */
	protected final void setRootView(View v) {
		rootGroup.removeAllViews();
		addRootView(v);
	}

	public void setTitleText(String title) {
		TextView titleText = (TextView) titleGroup
				.findViewById(R.id.title_text);
		if (titleText != null) {
			titleText.setText(title);
			// Titles longer than 8 characters are set to an 18sp font; shorter titles keep the
			// size from the layout.
			if(title.length() > 8)
				titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}
	}

	/**
	 * The back icon is made invisible but still takes up space. The title view is added to
	 * titleGroup without removing existing children.
	 */
	public void addTitle(String title) {
		ViewGroup titleView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.title_normal, null);
		ImageView backView = (ImageView) titleView.findViewById(R.id.title_left);
		TextView textView = (TextView) titleView.findViewById(R.id.title_text);
		textView.setText(title);
		backView.setVisibility(View.INVISIBLE);
		titleGroup.addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * The back icon finishes this activity. Like addTitle, it adds to titleGroup without removing
	 * existing children.
	 */
	public void addNavTitle(String title) {
		ViewGroup titleView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.title_normal, null);
		ImageView backView = (ImageView) titleView.findViewById(R.id.title_left);
		TextView textView = (TextView) titleView.findViewById(R.id.title_text);
		textView.setText(title);
		backView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleGroup.addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Shows the given image on the right with the caller's listener; the left icon finishes the
	 * activity.
	 */
	public void addNavTitle(String title, int resId, OnClickListener rightListener) {
		ViewGroup titleView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.title_normal, null);
		ImageView leftView = (ImageView) titleView.findViewById(R.id.title_left);
		ImageView rightView = (ImageView) titleView.findViewById(R.id.title_right);
		TextView textView = (TextView) titleView.findViewById(R.id.title_text);
		textView.setText(title);
		rightView.setVisibility(View.VISIBLE);
		rightView.setImageResource(resId);
		rightView.setOnClickListener(rightListener);
		leftView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleGroup.addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Uses the title_common layout with a text action on the right, and unlike the other title
	 * methods it replaces any existing title views.
	 */
	public void addNavTitle(String title, String rightText, OnClickListener rightListener) {
		ViewGroup titleView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.title_common, null);
		ImageView leftView = (ImageView) titleView.findViewById(R.id.title_left_image);
		TextView rightView = (TextView) titleView.findViewById(R.id.title_right_text);
		TextView textView = (TextView) titleView.findViewById(R.id.title_text);
		textView.setText(title);
		rightView.setVisibility(View.VISIBLE);
		rightView.setText(rightText);
		rightView.setOnClickListener(rightListener);
		leftView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleGroup.removeAllViews();
		titleGroup.addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Looks up title_right_text, so it expects a title added by the rightText variant of
	 * addNavTitle.
	 */
	public void hideTitleRightText(boolean hide) {
		TextView rightView = (TextView) titleGroup.findViewById(R.id.title_right_text);
		if(hide)
			rightView.setVisibility(View.GONE);
		else
			rightView.setVisibility(View.VISIBLE);
	}

	protected final void showLoading() {
		loadingCount++;
		loadingView.setVisibility(View.VISIBLE);
	}

	protected final void hideLoading() {
		hideLoading(false);
	}

	/**
	 * Each call decrements once, and bForceHide resets the count to zero so the indicator hides
	 * whatever shows are pending. For example, two showLoading calls then one hideLoading leave
	 * the count at 1 and the view visible.
	 */
	protected final void hideLoading(boolean bForceHide) {
		loadingCount--;
		if (bForceHide)
			loadingCount = 0;
		if (loadingCount <= 0) {
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * True during the two seconds after a first back press, when a second press exits.
	 */
	private boolean bExit = false;

	/**
	 * 捕捉返回事件按钮，两次按下返回键时退出程序
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Applies only once setCanExit has been called; otherwise the back key gets the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && canExit) {
			if (bExit) {
				exit();
				finish();
			} else {
				bExit = true;
				mHandler = new MyHandler(ActivityBase.this);
				// After 2000 ms MyHandler clears bExit, so the second press must come within that
				// window; handleMessage does not check the 0x100 code.
				mHandler.sendEmptyMessageDelayed(0x100, 2000);
				Toast.makeText(this, "若要退出请再按一下", Toast.LENGTH_LONG).show();
				return true;
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Holds the activity weakly, so a pending delayed message does not keep a destroyed activity
	 * alive; if the activity has been collected, the message is ignored.
	 */
	static class MyHandler extends Handler {
		WeakReference<ActivityBase> mActivityReference;

		public MyHandler(ActivityBase activity) {
			mActivityReference = new WeakReference<ActivityBase>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActivityBase activity = mActivityReference.get();
			if (activity == null)
				return;
			activity.bExit = false;
			activity.mHandler = null;
		}
	}

	/**
	 * 退出程序
	 */
	protected void exit() {
		// Set before anything else, so activities that reach onStart later finish themselves even
		// if the broadcast does not reach them.
		exitApp = true;
		try {
			Intent its = new Intent(this, CoreService.class);
			stopService(its);
			Intent i = new Intent("com.evbefen.xiaomi_t.exit");
			// The synchronous send delivers the exit action to registered receivers before the
			// next line kills the process.
			LocalBroadcastManager.getInstance(this).sendBroadcastSync(i);
			android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setCanExit() {
		canExit = true;
	}

	/**
	 * On confirm it opens VerifyMobileActivity; on decline it finishes this activity only when
	 * finish is true.
	 */
	public void showNeedLoginDialog(final boolean finish) {
		final DialogCommon dlg = new DialogCommon();
		dlg.setTitle("小秘提示您");
		dlg.setContent("使用此功能需要登录小秘，您要登录吗？");

		dlg.setDialogListener(new DialogListener() {
			public void OnDialogFinish(DialogBase dialog, Object obj) {
				if (dlg.isOk()) {
					try {
						Intent its = new Intent(CoreData.sharedInstance()
								.getApplicationContext(), VerifyMobileActivity.class);
						startActivity(its);
					} catch (Exception e) {
					}
				} else if(finish)
					finish();
			}
		});
		dlg.show(getSupportFragmentManager(), null);
	}

}
