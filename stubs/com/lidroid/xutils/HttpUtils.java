/*
 * A small stand-in for xUtils 2's HttpUtils, written for this project. It makes real HTTP requests
 * with HttpURLConnection on a background thread and delivers every callback on the main thread:
 * send() writes the request's headers and body and answers the response text; download() streams
 * the response into the target file, reporting progress, and answers the file. A status of 300 or
 * more, or any I/O error, goes to onFailure.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HttpUtils {

	private static final Executor EXECUTOR = Executors.newCachedThreadPool();
	/** Least time between two progress reports of a download. */
	private static final long LOADING_RATE_MS = 300;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private int timeout = 15 * 1000;
	private String charset = "UTF-8";

	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public HttpUtils configResponseTextCharset(String charset) {
		this.charset = charset;
		return this;
	}

	/**
	 * This stub returns nothing, while xUtils 2's send returns an HttpHandler that the caller can
	 * use to cancel the request.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url,
					 final RequestParams params, final RequestCallBack<String> callBack) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = open(url);
					conn.setRequestMethod(method.name());
					for (Header header : params.getHeaders()) {
						conn.addRequestProperty(header.getName(), header.getValue());
					}
					HttpEntity entity = params.getEntity();
					if (entity != null) {
						if (conn.getRequestProperty("Content-Type") == null
								&& entity.getContentType() != null) {
							conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
						}
						conn.setDoOutput(true);
						OutputStream out = conn.getOutputStream();
						entity.writeTo(out);
						out.close();
					}
					check(conn);
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					InputStream in = conn.getInputStream();
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						body.write(buffer, 0, n);
					}
					in.close();
					success(callBack, new String(body.toByteArray(), charset));
				} catch (Exception e) {
					failure(callBack, e);
				}
			}
		});
	}

	/** autoResume is not supported: the target file is always written from the start. */
	public void download(final String url, final String target, boolean autoResume,
						 final RequestCallBack<File> callBack) {
		// No handle is returned here either, so a started download cannot be cancelled, unlike
		// xUtils 2, whose download returns an HttpHandler.
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = open(url);
					check(conn);
					long total = conn.getContentLength();
					File file = new File(target);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					long current = 0;
					try {
						byte[] buffer = new byte[8192];
						long last = 0;
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							current += n;
							long now = System.currentTimeMillis();
							if (now - last >= LOADING_RATE_MS) {
								last = now;
								loading(callBack, total, current);
							}
						}
					} finally {
						out.close();
						in.close();
					}
					loading(callBack, total, current);
					success(callBack, file);
				} catch (Exception e) {
					failure(callBack, e);
				}
			}
		});
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		return conn;
	}

	private static void check(HttpURLConnection conn) throws IOException, HttpException {
		int code = conn.getResponseCode();
		if (code >= 300) {
			throw new HttpException(code + " " + conn.getResponseMessage(), null);
		}
	}

	private <T> void success(final RequestCallBack<T> callBack, final T result) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(new ResponseInfo<T>(result));
			}
		});
	}

	private void loading(final RequestCallBack<File> callBack, final long total, final long current) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}

	private void failure(final RequestCallBack<?> callBack, Exception e) {
		final HttpException error = e instanceof HttpException ? (HttpException) e
				: new HttpException(e.toString(), e);
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}
}
