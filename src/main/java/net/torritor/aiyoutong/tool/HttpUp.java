/*
 * Blocking form POST helper built on one shared OkHttp client whose timeouts are set once in the
 * static block. It encodes the map as form fields, runs the call on the caller's thread and turns
 * any failure into null.
 */
package net.torritor.aiyoutong.tool;

import android.util.Log;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 同步表单提交(不能在主线程调用)
 */
public class HttpUp {

	private static final String TAG = "HttpUp";
	/**
	 * One client serves every call, so connection pooling is shared; the static block configures
	 * it before any call can run.
	 */
	private static final OkHttpClient client = new OkHttpClient();

	static {
		client.setConnectTimeout(30, TimeUnit.SECONDS);
		client.setReadTimeout(60, TimeUnit.SECONDS);
		client.setWriteTimeout(60, TimeUnit.SECONDS);
	}

	/**
	 * 以表单方式POST参数，返回服务器返回的内容；网络错误或非2xx时返回null
	 */
	public static String uploadFile2(Map<String, String> params, String url) {
		FormEncodingBuilder builder = new FormEncodingBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getKey() != null) {
					// Entries with a null key are skipped and a null value is sent as an empty
					// string.
					builder.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
				}
			}
		}
		try {
			// A null url throws here and lands in the catch, returning null just like a network
			// error.
			Request request = new Request.Builder().url(url.trim()).post(builder.build()).build();
			Response response = client.newCall(request).execute();
			try {
				if (!response.isSuccessful()) {
					Log.d(TAG, "code = " + response.code());
					return null;
				}
				return response.body().string();
			} finally {
				// Closing in finally releases the body both after reading it and on the early
				// non-2xx return.
				response.body().close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
