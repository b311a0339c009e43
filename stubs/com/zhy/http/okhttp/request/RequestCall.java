// Stand-in for RequestCall of the okhttputils library (com.zhy.http.okhttp.request).
// Sends the built POST asynchronously with OkHttp 2.x and delivers the callback on the main thread.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Sends a POST built from the url and body through one lazily created OkHttpClient, or through a
 * clone of it when any timeout above zero is set, so per-call timeouts never change the shared
 * client. Both the shared client and the main-thread Handler are created once, under the class
 * lock.
 */
public class RequestCall {

    private static OkHttpClient sClient;
    private static Handler sMainHandler;

    private final String url;
    private final RequestBody body;
    private long connTimeOut;
    private long readTimeOut;
    private long writeTimeOut;

    public RequestCall(String url, RequestBody body) {
        this.url = url;
        this.body = body;
    }

    /** Connect timeout in milliseconds for this call. */
    public RequestCall connTimeOut(long millis) {
        this.connTimeOut = millis;
        return this;
    }

    /** Read timeout in milliseconds for this call. */
    public RequestCall readTimeOut(long millis) {
        this.readTimeOut = millis;
        return this;
    }

    /** Write timeout in milliseconds for this call. */
    public RequestCall writeTimeOut(long millis) {
        this.writeTimeOut = millis;
        return this;
    }

    /**
     * Enqueues the request. The response is parsed on the OkHttp thread; onResponse or onError
     * then runs on the main thread. A non-2xx reply goes to onError.
     */
    public <T> void execute(final Callback<T> callback) {
        final Request request;
        try {
            request = new Request.Builder().url(url).post(body).build();
        } catch (Exception e) {
            deliverError(callback, null, e);
            return;
        }

        OkHttpClient client = sharedClient();
        if (connTimeOut > 0 || readTimeOut > 0 || writeTimeOut > 0) {
            client = client.clone();
            if (connTimeOut > 0) client.setConnectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
            if (readTimeOut > 0) client.setReadTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            if (writeTimeOut > 0) client.setWriteTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
        }

        client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request req, IOException e) {
                deliverError(callback, req, e);
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliverError(callback, request,
                                new IOException("HTTP " + response.code() + " " + response.message()));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response);
                    mainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result);
                        }
                    });
                } catch (Exception e) {
                    deliverError(callback, request, e);
                } finally {
                    try {
                        response.body().close();
                    } catch (Exception ignored) {
                        // already closed
                    }
                }
            }
        });
    }

    private static synchronized OkHttpClient sharedClient() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }

    private static synchronized Handler mainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    private static <T> void deliverError(final Callback<T> callback, final Request request,
                                         final Exception e) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }
}
