/*
 * A small stand-in for Qiniu's UploadManager, written for this project. put POSTs the file's bytes
 * to the system property qiniu.upload.url (default http://127.0.0.1:8090/qiniu/upload) with the
 * query ?key=<key>&token=<token>, off the main thread; HTTP 200 with a JSON body is success, any
 * other answer an error. The completion handler is called on the main thread.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class UploadManager {

	private static final Executor EXECUTOR = Executors.newCachedThreadPool();

	public void put(File file, String key, String token, UpCompletionHandler completionHandler,
					UploadOptions options) {
		put(file.getPath(), key, token, completionHandler, options);
	}

	public void put(final String filePath, final String key, final String token,
					final UpCompletionHandler completionHandler, UploadOptions options) {
		// options is ignored in this stub, so there is no progress report, cancel signal, MIME
		// type or custom parameter, all of which Qiniu's UploadOptions supplies to a real upload.
		final Handler handler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				int status = -1;
				String error = null;
				JSONObject response = null;
				try {
					String url = System.getProperty("qiniu.upload.url", "http://127.0.0.1:8090/qiniu/upload")
							+ "?key=" + URLEncoder.encode(key, "UTF-8")
							+ "&token=" + URLEncoder.encode(token, "UTF-8");
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/octet-stream");
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					copy(new FileInputStream(filePath), out);
					status = conn.getResponseCode();
					if (status == 200) {
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						copy(conn.getInputStream(), body);
						response = new JSONObject(body.toString("UTF-8"));
					} else {
						error = status + " " + conn.getResponseMessage();
					}
				} catch (Exception e) {
					error = e.toString();
				}
				final ResponseInfo info = new ResponseInfo(status, error);
				final JSONObject res = response;
				handler.post(new Runnable() {
					@Override
					public void run() {
						completionHandler.complete(key, info, res);
					}
				});
			}
		});
	}

	/** Copies in to out and closes both. */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}
