/*
 * Describes one API request: a URL action, a request type code, parameters, a target id and the
 * response class to parse into. getFullUrl builds the final address. It fills a "%d" placeholder
 * with targetId, adds query parameters for GET requests, and appends a cached block of build and
 * device information in every branch. getPostData serializes params for requests that carry a
 * body. The public requestHandle field is a slot for the library's request handle.
 */
package com.evbefen.http;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestHandle;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi_t.CoreData;
import com.evbefen.xiaomi_t.URLAddress;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class HttpRequestBase {

	/**
	 * 返回基类
	 */
	public static class ResponseBase {
	}

	/**
	 * Codes stored in requestType. getFullUrl handles get, post and delete in their own branches;
	 * put falls through to the plain branch, which does no placeholder substitution.
	 */
	public static final int RequestTypeGet = 0;
	public static final int RequestTypePost = 1;
	public static final int RequestTypeDelete = 2;
	public static final int RequestTypePut = 3;

	public boolean showLoading;
	public boolean cancelWhenDestry = true;

	protected String urlAction;
	protected int requestType = RequestTypeGet;
	protected int requestTag = 0;
	protected long targetId = 0;

	public int getRequestTag() {
		return requestTag;
	}

	public void setRequestTag(int requestTag) {
		this.requestTag = requestTag;
	}

	/**
	 * 请求参数对象
	 */
	protected Object params = null;

	/**
	 * 请求的结果类对象
	 */
	protected Class<? extends ResponseBase> dataClass = null;

	/**
	 * 构造函数
	 */
	public HttpRequestBase() {
	}

	public HttpRequestBase(String url, Object param,
			Class<? extends ResponseBase> dc) {
		// The server base returned by URLAddress.onServer is put in front, so url is a path
		// relative to it.
		this.urlAction = URLAddress.onServer("https://api.example") + url;
		this.params = param;
		this.dataClass = dc;
	}

	/**
	 * Built once and shared by all instances through this static field.
	 */
	static String baseParam = null;

	/**
	 * Joins the build number, OS release, URL-encoded device model and device id as
	 * "build=...&os=Android...&device=...&udid=...". Only the model is encoded; if encoding
	 * throws, the device field is left out.
	 */
	private String getBaseParam() {
		if (baseParam == null) {
			Context ctx = CoreData.sharedInstance().getApplicationContext();
			StringBuilder sb = new StringBuilder();
			sb.append("build=" + AppUtil.getAppBuild(ctx));
			sb.append("&os=Android" + Build.VERSION.RELEASE);
			try {
				sb.append("&device=" + URLEncoder.encode(Build.MODEL, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&udid=" + AppUtil.GetDeviceIMEI(ctx));
			baseParam = sb.toString();
		}
		return baseParam;
	}

	public String urlAppendBaseInfo(String url) {
		// A '?' at index 0 is not counted, so only a '?' after the first character marks an
		// existing query. For example, "a/b?x=1" gets "&build=..." and "a/b" gets "?build=...".
		if (url.indexOf('?') > 0)
			return url + "&" + getBaseParam();
		return url + '?' + getBaseParam();
	}

	/**
	 * 
	 * 返回连接的完整地址，包含连接参数
	 * 
	 * @return
	 */
	public String getFullUrl() {
		if (requestType == HttpRequestBase.RequestTypeGet) {
			String url = urlAction;
			// String.format puts targetId in the placeholder, e.g. "user/%d/info" with targetId 42
			// becomes "user/42/info".
			if (url.indexOf("%d") >= 0)
				url = String.format(url, targetId);
			// Only a HashMap is expanded into the query; any other params type adds nothing to a
			// GET URL. Entries follow HashMap iteration order, and values are appended as given,
			// without encoding.
			if (params instanceof HashMap<?, ?>) {
				HashMap<?, ?> hash = (HashMap<?, ?>) params;
				StringBuffer sb = new StringBuffer();
				for (Map.Entry<?, ?> entry : hash.entrySet()) {
					sb.append("&");
					sb.append(entry.getKey() + "=" + entry.getValue());
				}
				String s = sb.toString();
				if (s.endsWith("&")) {
					sb.deleteCharAt(sb.length() - 1);
					s = sb.toString();
				}
				// With entries a=1 and b=2 the buffer holds "&a=1&b=2". If the URL already has a
				// query it is appended as is; otherwise the leading '&' is dropped and "?a=1&b=2"
				// is appended.
				if (s.length() > 0) {
					if (url.indexOf('?') > 0)
						url += s;
					else {
						sb.deleteCharAt(0);
						url += '?' + sb.toString();
					}
				}
			}
			return urlAppendBaseInfo(url);
		} else if (requestType == HttpRequestBase.RequestTypePost) {
			String url = urlAction;
			if (url.indexOf("%d") >= 0)
				url = String.format(url, targetId);
			return urlAppendBaseInfo(url);
		} else if (requestType == HttpRequestBase.RequestTypeDelete) {
			String url = urlAction;
			if (url.indexOf("%d") >= 0)
				url = String.format(url, targetId);
			return urlAppendBaseInfo(url);
		} else
			return urlAppendBaseInfo(urlAction);
	}

	/**
	 * 
	 * 返回POST请求中需要POST的数据内容
	 * 
	 * @return
	 */
	public String getPostData() {
		// A null params gives an empty body, a String is sent unchanged, and any other object is
		// serialized to JSON with fastjson.
		if (params == null)
			return "";
		if (params instanceof String)
			return (String) params;
		return JSON.toJSONString(params);
	}

	/**
	 * @return the urlAction
	 */
	public String getUrlAction() {
		return urlAction;
	}

	/**
	 * @param urlAction
	 *            the urlAction to set
	 */
	public void setUrlAction(String urlAction) {
		this.urlAction = urlAction;
	}

	/**
	 * @return the params
	 */
	public Object getParams() {
		return params;
	}

	/**
	 * @param params
	 *            the params to set
	 */
	public void setParams(Object params) {
		this.params = params;
	}

	/**
	 * @return the dataClass
	 */
	public Class<? extends ResponseBase> getDataClass() {
		return dataClass;
	}

	/**
	 * @param dataClass
	 *            the dataClass to set
	 */
	public void setDataClass(Class<? extends ResponseBase> dataClass) {
		this.dataClass = dataClass;
	}

	/**
	 * @return the requestType
	 */
	public int getRequestType() {
		return requestType;
	}

	/**
	 * @param requestType
	 *            the requestType to set
	 */
	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	/**
	 * @return the targetId
	 */
	public long getTargetId() {
		return targetId;
	}

	/**
	 * @param tid
	 *            the targetId to set
	 */
	public void setTargetId(long tid) {
		this.targetId = tid;
	}

	public RequestHandle requestHandle;

}
