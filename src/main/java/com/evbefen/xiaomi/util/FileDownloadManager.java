package com.evbefen.xiaomi.util;

import com.evbefen.http.HttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import org.apache.http.Header;

import java.io.File;

/**
 * Downloads files (voice clips) to a local path. A file already there is not fetched again.
 * The listener is called on the thread that asked.
 */
public class FileDownloadManager {

	public interface DownloadListener {
		void onDownloadSuccess();

		void onDownloadFailure();
	}

	private static FileDownloadManager manager;

	public static FileDownloadManager defaultManager() {
		if (manager == null)
			manager = new FileDownloadManager();
		return manager;
	}

	public void downloadFile(String url, String localPath, final DownloadListener listener) {
		File file = new File(localPath);
		if (file.length() > 0) {
			listener.onDownloadSuccess();
			return;
		}
		HttpClient.get(url, new FileAsyncHttpResponseHandler(file) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, File f) {
				listener.onDownloadSuccess();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable t, File f) {
				deleteTargetFile();
				listener.onDownloadFailure();
			}
		});
	}
}
