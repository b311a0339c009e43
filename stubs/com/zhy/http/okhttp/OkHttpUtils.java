// Stand-in for OkHttpUtils of the okhttputils library (com.zhy.http.okhttp), written from the app's calls.
// Entry point for form posts; the requests run on com.squareup.okhttp 2.7.5.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;

public class OkHttpUtils {

    private OkHttpUtils() {
    }

    /** Starts a form POST (form-encoded, or multipart once a file is added). */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }
}
