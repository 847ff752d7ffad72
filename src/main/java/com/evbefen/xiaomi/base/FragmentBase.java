/*
 * Base screen fragment that wraps a subclass's content in a frame holding loading, empty-data and
 * network-error views, and adds helpers for HTTP, broadcasts and image picking. onCreateView
 * builds the frame, and a subclass then calls setContentView to insert its own layout. httpRequest
 * keeps one live request per request tag in a SparseArray. finish decides whether a reply is still
 * wanted and hides the loading view through a shared counter. A local broadcast receiver is
 * registered in onCreate and removed in onDestroy, and onActivityResult reads back the pick state
 * that startPickCamera or startPickImage stored.
 */
package com.evbefen.xiaomi.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.evbefen.http.HttpClient;
import com.evbefen.http.HttpRequestBase;
import com.evbefen.xiaomi.dialog.DialogCommon;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.StaticReflectUtils;
import com.evbefen.xiaomi_t.BroadcastAction;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.R;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 内容Fragment基类：外层框架rootView里放内容myRootView、加载、空数据和网络错误视图
 */
public class FragmentBase extends Fragment implements BroadcastAction {

	/**
	 * Results of httpRequest: success gets the parsed reply, which may be null, and failure gets
	 * the reply text or a fixed network message.
	 */
	public static interface OnHttpResult {
		public void OnHttpSuccess(int statusCode, Object data);

		public void OnHttpFailure(int statusCode, String content);
	}

	public static interface FragmentListener {
		public void OnFragmentSubmit(FragmentBase frag);
	}

	public static interface ImagePickObserver {
		public void onImageOrCameraPickResult(String filename, boolean isNewFile, boolean isCroped);
	}

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	static final int PICK_CAMERA = 231, PICK_IMAGE = 232, PICK_CROP = 233;

	public CoreData coreData = CoreData.sharedInstance();
	public FragmentListener fragmentListener;
	protected ViewGroup rootView;
	protected View myRootView;
	/**
	 * Null until a crop is started for the current pick; setPick resets it for each new pick.
	 */
	protected String _pickImageOrCamera_editedFilename;

	private LayoutInflater inflater;
	private View loadingView, netErrorView, emptyView;
	/**
	 * Number of showLoading calls not yet matched by hideLoading; the loading view stays visible
	 * while it is above zero.
	 */
	private int loadingCount = 0;
	/** 每个requestTag至多一个进行中的请求 */
	private final SparseArray<HttpRequestBase> requests = new SparseArray<HttpRequestBase>();

	/**
	 * State of the pick in progress, written by setPick and read back when the camera, gallery or
	 * crop activity returns.
	 */
	private ImagePickObserver pickObserver;
	private String pickFile;
	private boolean pickCrop;
	private int pickW, pickH;

	/**
	 * Passes every local broadcast this fragment registered for to onBroadcastReceiverListener,
	 * which subclasses override.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onBroadcastReceiverListener(context, intent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		// Subscribes to each action string returned for the BroadcastAction interface, which this
		// class implements.
		for (String action : StaticReflectUtils.getActionList(BroadcastAction.class))
			filter.addAction(action);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// Inflated with attachToRoot false, because the framework adds the returned view to
		// container itself.
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_base, container, false);
		loadingView = rootView.findViewById(R.id.fragment_loading);
		emptyView = rootView.findViewById(R.id.fragment_empty_data);
		netErrorView = rootView.findViewById(R.id.net_data_error);
		// The retry button hides the error view before calling refresh, so a subclass only has to
		// reload and show the error again if that fails.
		rootView.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				netErrorView.setVisibility(View.GONE);
				refresh();
			}
		});
		return rootView;
	}

	/**
	 * Must run after onCreateView, which sets inflater and rootView. Index 0 puts the content
	 * first among rootView's children, ahead of the loading, empty and error views from the frame
	 * layout.
	 */
	protected void setContentView(int layoutResId) {
		myRootView = inflater.inflate(layoutResId, rootView, false);
		rootView.addView(myRootView, 0);
	}

	protected void init(Bundle savedInstanceState) {
	}

	/**
	 * 网络错误后点击重试时调用
	 */
	protected void refresh() {
	}

	@Override
	public void onDestroy() {
		// Walks backwards so that removeAt does not shift the entries still to be visited.
		for (int i = requests.size() - 1; i >= 0; i--) {
			HttpRequestBase req = requests.valueAt(i);
			if (req.cancelWhenDestry)
				requests.removeAt(i); // 其结果不再回调；不中止请求：连接池里的中止会关掉已交给别的请求的连接
		}
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onDestroy();
	}

	protected void onBroadcastReceiverListener(Context context, Intent intent) {
	}

	public void sendBroadcast(String action) {
		sendBroadcast(new Intent(action));
	}

	public void sendBroadcast(Intent it) {
		// sendBroadcastSync runs the matching receivers before it returns, including this
		// fragment's own receiver when the action is one it registered.
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcastSync(it);
	}

	public void httpRequest(HttpRequestBase req, OnHttpResult res) {
		httpRequest(req, res, true);
	}

	/**
	 * 发送请求；成功时按dataClass解析(null时为JSONObject，空或无法解析为null)，失败时回传服务器返回的文字
	 */
	public void httpRequest(final HttpRequestBase req, final OnHttpResult res, boolean showLoading) {
		// A new request with the same tag replaces the old one. finish drops the old entry and
		// hides its loading, so the old reply's own finish check fails later and that reply is
		// ignored.
		HttpRequestBase old = requests.get(req.getRequestTag());
		if (old != null)
			finish(old);
		requests.put(req.getRequestTag(), req);
		// Stored on the request so that finish knows whether to undo this showLoading.
		req.showLoading = showLoading;
		if (showLoading)
			showLoading();
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				if (!finish(req))
					return;
				// Any parse failure is swallowed and leaves data null, so OnHttpSuccess still
				// runs, with null.
				Object data = null;
				try {
					String content = AppUtil.bytesToString(body, getCharset());
					if (req.getDataClass() == null)
						data = JSON.parseObject(content);
					else
						data = JSON.parseObject(content, req.getDataClass());
				} catch (Exception e) {
				}
				res.OnHttpSuccess(statusCode, data);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				if (!finish(req))
					return;
				String content = AppUtil.bytesToString(body, getCharset());
				// A null or empty body becomes the fixed network-failure message, so OnHttpFailure
				// always gets non-empty text.
				res.OnHttpFailure(statusCode, TextUtils.isEmpty(content) ? "网络连接失败，请检查网络" : content);
			}
		};
		Context ctx = getActivity();
		String url = req.getFullUrl();
		// Any request type other than post, delete or put is sent as GET, and the returned handle
		// is kept on the request.
		switch (req.getRequestType()) {
		case HttpRequestBase.RequestTypePost:
			req.requestHandle = HttpClient.post(ctx, url, req.getPostData(), handler);
			break;
		case HttpRequestBase.RequestTypeDelete:
			req.requestHandle = HttpClient.delete(ctx, url, handler);
			break;
		case HttpRequestBase.RequestTypePut:
			req.requestHandle = HttpClient.put(ctx, url, req.getPostData(), handler);
			break;
		default:
			req.requestHandle = HttpClient.get(ctx, url, handler);
		}
	}

	/**
	 * 请求结束：仍是该tag当前的请求时移出并收起加载，否则(已被取代或取消)返回false
	 */
	private boolean finish(HttpRequestBase req) {
		// Identity check: a reply counts only if its own request object is still the one stored
		// under its tag, so replies of replaced requests, or of requests dropped in onDestroy,
		// stop here.
		if (requests.get(req.getRequestTag()) != req)
			return false;
		// Removing the entry before hideLoading means a second call for the same request fails the
		// check above and cannot decrement the counter twice.
		requests.remove(req.getRequestTag());
		if (req.showLoading)
			hideLoading();
		return true;
	}

	public void showLoading() {
		// Counts nested calls. With two loading requests the count goes 0, 1, 2; the first finish
		// drops it to 1 and the view stays, and the second drops it to 0 and hides the view. It
		// still counts when called before the views exist.
		loadingCount++;
		if (loadingView != null)
			loadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		// An unmatched call at zero leaves the count at zero, so the next showLoading still shows
		// the view.
		if (loadingCount > 0)
			loadingCount--;
		if (loadingCount == 0 && loadingView != null)
			loadingView.setVisibility(View.GONE);
	}

	protected void hideMe() {
		// INVISIBLE keeps the content's layout space, unlike GONE.
		myRootView.setVisibility(View.INVISIBLE);
	}

	public void showMe() {
		// Also clears the network-error view, so showing content after a failed load removes the
		// retry prompt.
		netErrorView.setVisibility(View.GONE);
		myRootView.setVisibility(View.VISIBLE);
	}

	public void showNetDataError() {
		netErrorView.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills the empty-data view's text and image, using icon_nothing when imgResId is 0, then
	 * shows the view; hideEmptyNote only hides it again.
	 */
	protected void showEmptyNote(String text, int imgResId) {
		((TextView) emptyView.findViewById(R.id.fragment_empty_data_tv)).setText(text);
		((ImageView) emptyView.findViewById(R.id.fragment_empty_data_iv))
				.setImageResource(imgResId == 0 ? R.drawable.icon_nothing : imgResId);
		emptyView.setVisibility(View.VISIBLE);
	}

	protected void hideEmptyNote() {
		emptyView.setVisibility(View.GONE);
	}

	public void showToast(String msg) {
		AppUtil.toast(msg);
	}

	protected void toast(String msg) {
		showToast(msg);
	}

	protected ActivityBase getMyActivity() {
		// Throws ClassCastException if the host activity is not an ActivityBase.
		return (ActivityBase) getActivity();
	}

	public boolean isAuthorized() {
		return HttpClient.authorized();
	}

	public void showNeedLoginDialog(boolean finish) {
		getMyActivity().showNeedLoginDialog(finish);
	}

	/**
	 * 体验用户的功能受限提示
	 */
	protected void showInterceptDialog() {
		DialogCommon dlg = new DialogCommon();
		dlg.setTitle("小秘提示您");
		dlg.setContent("您当前是体验用户，暂时不能使用此功能");
		dlg.setHideCancel(true);
		dlg.show(getFragmentManager(), null);
	}

	protected void dialPhone(long number) {
		AppUtil.dialPhone(getActivity(), number);
	}

	protected int getResColor(int colorRes) {
		return getResources().getColor(colorRes);
	}

	protected void hideInputSoft() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses rootView's window token, so onCreateView must have run first.
		imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
	}

	/**
	 * 拍照到outFile；不裁剪时结果(requestCode 231)由子类自己处理，裁剪后回调observer
	 */
	protected void startPickCamera(boolean crop, String outFile, int w, int h, ImagePickObserver o) {
		// Stores the pick state before launching, because the result arrives later in
		// onActivityResult.
		setPick(crop, outFile, w, h, o);
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera app write the full photo to outFile.
		it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(outFile)));
		startActivityForResult(it, PICK_CAMERA);
	}

	/**
	 * 从相册选图，复制(或裁剪)到outFile后回调observer
	 */
	protected void startPickImage(boolean crop, String outFile, int w, int h, ImagePickObserver o) {
		setPick(crop, outFile, w, h, o);
		Intent it = new Intent(Intent.ACTION_GET_CONTENT);
		it.setType("image/*");
		startActivityForResult(it, PICK_IMAGE);
	}

	/**
	 * Clears _pickImageOrCamera_editedFilename so that a value left from an earlier crop does not
	 * carry over.
	 */
	private void setPick(boolean crop, String outFile, int w, int h, ImagePickObserver o) {
		pickCrop = crop;
		pickFile = outFile;
		pickW = w;
		pickH = h;
		pickObserver = o;
		_pickImageOrCamera_editedFilename = null;
	}

	private void startCrop(Uri src) {
		// Marks that the final image at pickFile will be the cropped one.
		_pickImageOrCamera_editedFilename = pickFile;
		// The crop action is named as a plain string, with outputX and outputY taken from the pick
		// size. The cropped image is written to pickFile, and the result returns with request code
		// PICK_CROP.
		Intent it = new Intent("com.android.camera.action.CROP");
		it.setDataAndType(src, "image/*");
		it.putExtra("crop", "true");
		it.putExtra("outputX", pickW);
		it.putExtra("outputY", pickH);
		it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pickFile)));
		startActivityForResult(it, PICK_CROP);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled activity, or no observer set, ends handling here, so no callback fires.
		if (resultCode != Activity.RESULT_OK || pickObserver == null)
			return;
		// A camera shot with crop on goes on to crop the file it just wrote. Without crop, nothing
		// happens here for PICK_CAMERA and the result is left to subclasses.
		if (requestCode == PICK_CAMERA && pickCrop) {
			startCrop(Uri.fromFile(new File(pickFile)));
		} else if (requestCode == PICK_IMAGE && data != null && data.getData() != null) {
			// A gallery image with crop on is cropped straight from its content Uri, and the
			// observer is called only after the crop returns.
			if (pickCrop) {
				startCrop(data.getData());
				return;
			}
			// Without crop, the picked content is copied into pickFile 8192 bytes at a time, and
			// read returning -1 at the end stops the loop. Any failure to open, read or write
			// shows a toast instead of calling the observer.
			try {
				InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(pickFile);
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
				in.close();
				out.close();
				pickObserver.onImageOrCameraPickResult(pickFile, true, false);
			} catch (Exception e) {
				showToast("图片无效");
			}
		} else if (requestCode == PICK_CROP) {
			// Crop result: the image at pickFile is reported with isCroped true.
			pickObserver.onImageOrCameraPickResult(pickFile, true, true);
		}
	}
}
