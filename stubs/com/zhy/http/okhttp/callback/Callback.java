// Stand-in for Callback of the okhttputils library (com.zhy.http.okhttp.callback).
// parseNetworkResponse runs on the OkHttp thread; onError and onResponse run on the main thread.
package com.zhy.http.okhttp.callback;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public abstract class Callback<T> {

    /** Turns a successful (2xx) response into the result handed to onResponse. */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    /** Network failure, non-2xx reply or parse failure; request may be null if it could not be built. */
    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(T response);
}
