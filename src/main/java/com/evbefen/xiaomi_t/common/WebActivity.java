package com.evbefen.xiaomi_t.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.dialog.DialogCommon;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.ImageUtil;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.IndexActivity;
import com.evbefen.xiaomi_t.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WebActivity extends ActivityBase {
	/**
	 * When type equals GAME, back steps through WebView history and the loading overlay is not
	 * shown.
	 */
	public final static int GAME = 1;
	private String url;
	private String customTitle;
	private String webTitle;
	private boolean canShare;
	private TextView web_title;
	private String webDesc;
	private IWXAPI wxapi;
	private WebView web_view;
	/**
	 * The page's file-chooser callback, held until onActivityResult answers it and clears it.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private final static int REQUEST_IMAGE = 2;
	private String failedUrl = "";
	IndexActivity.WebViewShareData shareData;
	/**
	 * Set in onDestroy so the JavaScript alert and confirm handlers stop opening fragment dialogs
	 * once the activity is gone.
	 */
	private boolean activityDestroyed;
	private int type;
	/**
	 * Also passes text for the top label; no canShare extra is set, so onCreate's default of false
	 * applies.
	 */
	public static void show(Context ctx, String url,String title,String top) {
		Intent it = new Intent(ctx, WebActivity.class);
		it.putExtra("url", url);
		it.putExtra("title", title);
		it.putExtra("top", top);
		ctx.startActivity(it);
	}
	
	public static void show(Context ctx, String url) {
		Intent it = new Intent(ctx, WebActivity.class);
		it.putExtra("url", url);
		it.putExtra("canShare", false);
		ctx.startActivity(it);
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK allows starting from a context that is not an activity.
	 */
	public static void show(Context ctx, String url, boolean canShare) {
		Intent it = new Intent(ctx, WebActivity.class);
		it.putExtra("url", url);
		it.putExtra("canShare", canShare);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(it);
	}
	
	public static void show(Context ctx, String url, boolean canShare,int type) {
		Intent it = new Intent(ctx, WebActivity.class);
		it.putExtra("url", url);
		it.putExtra("canShare", canShare);
		it.putExtra("type", type);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(it);
	}
	
	/**
	 * The share data travels as a fastjson string extra, and onCreate parses it back into the same
	 * class.
	 */
	public static void show(Context ctx, String url, IndexActivity.WebViewShareData shareData) {
		Intent it = new Intent(ctx, WebActivity.class);
		String shareDataStr = JSON.toJSONString(shareData);
		it.putExtra("url", url);
		it.putExtra("shareDataStr", shareDataStr);
		it.putExtra("canShare", false);
		ctx.startActivity(it);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String shareDataStr = getIntent().getStringExtra("shareDataStr");
		// When there is no share data, shareWebData returns early because this stays null.
		shareData = JSON.parseObject(shareDataStr, IndexActivity.WebViewShareData.class);
		wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// The page layout is added to the base class's rootGroup, so the views looked up below
		// exist only after this addView.
		ViewGroup web = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_web, null);
		rootGroup.addView(web);
		loadingView = findViewById(R.id.fragment_loading);
		web_view = (WebView) findViewById(R.id.web_view);
		web_title = (TextView) findViewById(R.id.web_title);
		
		url = getIntent().getStringExtra("url");
		canShare = getIntent().getBooleanExtra("canShare", false);
		customTitle = getIntent().getStringExtra("title");
		type = getIntent().getIntExtra("type", 0);
		String top =  getIntent().getStringExtra("top");
		if(!TextUtils.isEmpty(top) && web_title!=null){
			web_title.setText(top);
			web_title.setVisibility(View.VISIBLE);
		}
		// The title starts empty; a custom title from the intent replaces it, and otherwise
		// onReceivedTitle fills in the page title.
		addWebTitle("", canShare);
		if(!TextUtils.isEmpty(customTitle)){
			setTitleText(customTitle);
		}
		if (!TextUtils.isEmpty(url) && CoreData.sharedInstance().getProfileData()!=null ) {
			if (url.indexOf("user_id=") < 0) {
				if (url.indexOf("?") > 0) {
					url += "&";
				} else {
					url += "?";
				}
				url += "user_id=" + CoreData.sharedInstance().getProfileData().getUser_id();
			}
		}
		
		// Runs last so the URL it loads already carries user_id.
		initWebView();
	}
	
	/**
	 * The back image goes through onBackPressed, which uses web history for games, while the close
	 * text calls the base onBackPressed and leaves at once. The share button appears only when
	 * share is true, and it shares only after AppUtil.canShareTip approves.
	 */
	public void addWebTitle(String title, boolean share) {
		ViewGroup titleView = (ViewGroup) getLayoutInflater().inflate(R.layout.title_common, null);
		ImageView backView = (ImageView) titleView.findViewById(R.id.title_left_image);
		TextView closeView = (TextView)titleView.findViewById(R.id.title_left_text);
		TextView textView = (TextView) titleView.findViewById(R.id.title_text);
		textView.setSingleLine();
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setText(title);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		if (share) {
			TextView rightText = (TextView) titleView.findViewById(R.id.title_right_text);
			rightText.setText("分享");
			rightText.setVisibility(View.VISIBLE);
			rightText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AppUtil.canShareTip(WebActivity.this))
						shareWeb();
				}
			});
		}
		closeView.setText("关闭");
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebActivity.super.onBackPressed();
			}
		});
		titleGroup.addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * GAME pages go back through WebView history first and leave the activity only when no history
	 * is left.
	 */
	@Override
	public void onBackPressed() {
		if(type == GAME){
			if(web_view.canGoBack()){
				web_view.goBack();
			}else{
				super.onBackPressed();
			}
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		activityDestroyed = true;
		super.onDestroy();
	}

	@SuppressLint("JavascriptInterface")
	private void initWebView() {
		// JavaScript must be on for the handler bridge and for the meta-tag script run in
		// onPageFinished.
		web_view.getSettings().setJavaScriptEnabled(true);
		web_view.getSettings().setAllowFileAccess(true);
		web_view.getSettings().setBuiltInZoomControls(true);
		// Below 4.2 every public method of a bridge is open to a page's script, so none is added there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			web_view.addJavascriptInterface(new webHandler(), "handler");
		try {
			web_view.loadUrl(url);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
		web_view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// these two links are swallowed without loading
				if (url.equals("http://um0.cn/3UJUsc/")){
					
				}else if(url.equals("http://www.partner.example/page.html")){
					
				}else if (url.startsWith("xmapp://")) {
					String action = url.substring("xmapp://".length());
					if (action.equals("share_wx")) {
						shareWebData();
					}
				} else {
					// Any other URL loads in this same view; returning true keeps the system from
					// opening it elsewhere.
					view.loadUrl(url);
				}
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Game pages load without the loading overlay.
				if(GAME!=type){
					showLoading();
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(GAME!=type){
					hideLoading();
				}
				if(view.canGoBack()){
					
				}else{

				}
				// Sends the page's first meta tag content to webHandler.show, which stores it as
				// webDesc for shareWeb; it depends on the bridge, which is only added on API 17
				// and up.
				view.loadUrl("javascript:window.handler.show(document.getElementsByTagName(\"meta\")[0].content);");
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Stops the load, blanks the view and records the failing URL.
				view.stopLoading();
				view.clearView();
				failedUrl = failingUrl;
			}
		});
		web_view.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				// After destroy, returning false leaves the alert to WebView's default handling
				// instead of a dialog on a dead fragment manager.
				if (activityDestroyed)
					return false;
				DialogCommon dlg = new DialogCommon();
				dlg.setTitle("提示");
				dlg.setContent(message);
				dlg.setHideCancel(true);
				dlg.setDialogListener(new DialogBase.DialogListener() {
					@Override
					public void OnDialogFinish(DialogBase dialog, Object obj) {
						// The dialog has no cancel button, so every finish confirms the alert and
						// lets the page's script continue.
						result.confirm();
					}
				});
				dlg.show(getSupportFragmentManager(), "");
				return true;
			}
			
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				if (activityDestroyed)
					return false;
				final DialogCommon dlg = new DialogCommon();
				dlg.setTitle("提示");
				dlg.setContent(message);
				dlg.setDialogListener(new DialogBase.DialogListener() {
					@Override
					public void OnDialogFinish(DialogBase dialog, Object obj) {
						// isOk shows which button ended the dialog, so the page's confirm()
						// returns true or false to match.
						if (dlg.isOk()) {
							result.confirm();
						} else {
							result.cancel();
						}
					}
				});
				dlg.show(getSupportFragmentManager(), "");
				return true;
			}
			
			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
					final JsPromptResult result) {
				// Each way out (OK, the cancel button, or cancelling the dialog) answers the
				// JsPromptResult, because the page's script waits for an answer.
				final View dialogView = LayoutInflater.from(WebActivity.this).inflate(R.layout.prom_dialog, null);
				((TextView) dialogView.findViewById(R.id.TextView_PROM)).setText(message);
				((EditText) dialogView.findViewById(R.id.EditText_PROM)).setText(defaultValue);
				AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this);
				builder.setTitle("输入");
				builder.setView(dialogView);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String value = ((EditText) dialogView.findViewById(R.id.EditText_PROM)).getText().toString();
						result.confirm(value);
					}
				});
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.cancel();
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				builder.show();
				return true;
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Reports the page's progress, 0 to 100, through the window's progress feature.
				WebActivity.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress);
				super.onProgressChanged(view, newProgress);
			}
			
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The page title is kept for shareWeb even when a custom title holds the visible
				// text.
				webTitle = title;
				if(TextUtils.isEmpty(customTitle)){
					setTitleText(title);
				}
				super.onReceivedTitle(view, title);
				if (view.canGoBack()) {
					
				}
			}
			
			// This is not part of the public WebChromeClient API; older WebView versions find
			// openFileChooser by name and call it. Only image types are offered, and the callback
			// waits in mUploadMessage for the result.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent, "完成操作需要使用"), REQUEST_IMAGE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The stored callback gets one value, the picked URI on success or null otherwise, and is
		// then cleared so a later result cannot reach it.
		if (requestCode == REQUEST_IMAGE && mUploadMessage != null) {
			if (resultCode == RESULT_OK) {
				Uri result = data.getData();
				mUploadMessage.onReceiveValue(result);
			} else {
				mUploadMessage.onReceiveValue(null);
			}
			mUploadMessage = null;
		}
	}

	/**
	 * Shares the current URL, including the appended user_id, to the WeChat timeline with the page
	 * title, the meta description and the app logo as thumbnail. If sendReq fails, a toast is
	 * shown.
	 */
	private void shareWeb() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = webTitle;
		msg.description = webDesc;
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
		msg.thumbData = ImageUtil.bmpToByteArray(thumb, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage";
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		if (!wxapi.sendReq(req))
			AppUtil.toast(getApplicationContext(), "分享失败");
	}

	/**
	 * Shares the fields of the intent's WebViewShareData instead of the current page, using the
	 * Base64-decoded picture as the thumbnail when one is given and the logo otherwise.
	 */
	private void shareWebData() {
		if (AppUtil.canShareTip(this)) {
			if (shareData == null)
				return;
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = shareData.getShareUrl();
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = shareData.getShareTitle();
			msg.description = shareData.getShareDesc();
			if (TextUtils.isEmpty(shareData.getSharePic())) {
				Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
				msg.thumbData = ImageUtil.bmpToByteArray(thumb, true);
			} else {
				msg.thumbData = AppUtil.decodeBASE64(shareData.getSharePic());
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = "webpage";
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			if (!wxapi.sendReq(req))
				AppUtil.toast(getApplicationContext(), "分享失败");
		}
	}

	/**
	 * Exposed to page script as window.handler; its show method runs on the WebView's bridge
	 * thread, not the main thread, and only stores the text it is given.
	 */
	private class webHandler {
		@JavascriptInterface
		public void show(String data) {
			webDesc = data;
		}
	}

}
