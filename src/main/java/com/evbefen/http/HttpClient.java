/*
 * Wraps one shared, static asynchronous HTTP client, so every caller gets the same timeout and
 * authorization header. Callers set the token once with setAuthorization and then issue get, post,
 * put or delete requests, or multipart file uploads. JSON bodies are sent as UTF-8 strings with an
 * application/json content type. Methods that build an entity or open a file return null as the
 * handle when that step throws, so a null handle means no request was started.
 */
package com.evbefen.http;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class HttpClient {

	/**
	 * Created when the class initializes and shared by all callers; the static block below sets
	 * its timeout before any request method can run.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();
	private static String authorization;

	static {
		// 30 seconds, given in milliseconds.
		client.setTimeout(30 * 1000);
	}

	public static AsyncHttpClient getClient() {
		return client;
	}

	/**
	 * Removes any earlier header first, so repeated calls replace the header instead of stacking
	 * it; an empty or null value clears authorization entirely.
	 */
	public static void setAuthorization(String auth) {
		client.removeHeader("Authorization");
		authorization = auth;
		if (!TextUtils.isEmpty(auth)) {
			client.addHeader("Authorization", auth);
		}
	}

	/**
	 * True only after setAuthorization got a non-empty value; it reads the stored string, not the
	 * client's headers.
	 */
	public static boolean authorized() {
		return !TextUtils.isEmpty(authorization);
	}

	public static RequestHandle get(String urlString,
			AsyncHttpResponseHandler res) {
		return client.get(null, urlString, res);
	}

	public static RequestHandle get(Context ctx, String urlString,
			AsyncHttpResponseHandler res) {
		return client.get(ctx, urlString, res);
	}

	public static void post(String urlString, String body,
			AsyncHttpResponseHandler res) {
		post(null, urlString, body, res);
	}

	/**
	 * The body is wrapped in a UTF-8 string entity; if wrapping or posting throws, the handler is
	 * never called and null is returned.
	 */
	public static RequestHandle post(Context ctx, String urlString,
			String body, AsyncHttpResponseHandler res) {
		RequestHandle handle = null;
		try {
			HttpEntity entity = new StringEntity(body, "UTF-8");
			handle = client.post(ctx, urlString, entity, "application/json",
					res);
		} catch (Exception e) {
		}
		return handle;
	}

	/**
	 * Sends the file as a multipart part named "pic" under the file's base name; a missing file
	 * throws inside the try, which yields null.
	 */
	public static RequestHandle postImage(Context ctx, String url,
			String fileName, AsyncHttpResponseHandler res) {
		RequestHandle handle = null;
		try {
			File myFile = new File(fileName);
			FileInputStream fis = new FileInputStream(myFile);
			RequestParams rp = new RequestParams();
			rp.put("pic", fis, myFile.getName(), "image/pjpeg");
			handle = client.post(ctx, url, rp, res);
		} catch (Exception e) {
		}
		return handle;
	}

	public static RequestHandle postSound(Context ctx, String url,
			String fileName, AsyncHttpResponseHandler res) {
		RequestHandle handle = null;
		try {
			File myFile = new File(fileName);
			FileInputStream fis = new FileInputStream(myFile);
			RequestParams rp = new RequestParams();
			// Same flow as postImage, but with a different part name and an audio content type.
			rp.put("sound", fis, myFile.getName(), "audio/amr");
			handle = client.post(ctx, url, rp, res);
		} catch (Exception e) {
		}
		return handle;
	}

	public static RequestHandle put(Context ctx, String urlString, String body,
			AsyncHttpResponseHandler res) {
		RequestHandle handle = null;
		try {
			HttpEntity entity = new StringEntity(body, "UTF-8");
			handle = client.put(ctx, urlString, entity, "application/json", res);
		} catch (Exception e) {
		}
		return handle;
	}

	public static RequestHandle delete(String urlString,
			AsyncHttpResponseHandler res) {
		return client.delete(null, urlString, res);
	}

	public static RequestHandle delete(Context ctx, String urlString,
			AsyncHttpResponseHandler res) {
		return client.delete(ctx, urlString, res);
	}

	public static void get(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) {
		client.get(urlString, params, res);
	}

	public static void get(String urlString, JsonHttpResponseHandler res) {
		client.get(urlString, res);
	}

	public static void get(String urlString, RequestParams params,
			JsonHttpResponseHandler res) {
		client.get(urlString, params, res);
	}

	public static void get(String uString, BinaryHttpResponseHandler bHandler) {
		client.get(uString, bHandler);
	}

	public static void remove() {
	}
}
