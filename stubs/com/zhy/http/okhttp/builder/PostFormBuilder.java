// Stand-in for PostFormBuilder of the okhttputils library (com.zhy.http.okhttp.builder).
// Collects url, form fields and files for a POST and builds a RequestCall.
package com.zhy.http.okhttp.builder;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PostFormBuilder {

    private static class FileInput {
        final String name;
        final String filename;
        final File file;

        FileInput(String name, String filename, File file) {
            this.name = name;
            this.filename = filename;
            this.file = file;
        }
    }

    private String url;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final List<FileInput> files = new ArrayList<FileInput>();

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    /** Adds all entries of the map to the form fields (a null value is sent as ""). */
    public PostFormBuilder params(Map<String, String> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    /** Adds a file part; the request is then sent as multipart/form-data. */
    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new FileInput(name, filename, file));
        return this;
    }

    /** Form-encoded body without files, multipart/form-data with them. */
    public RequestCall build() {
        RequestBody body;
        if (files.isEmpty()) {
            FormEncodingBuilder form = new FormEncodingBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            body = form.build();
        } else {
            MultipartBuilder multipart = new MultipartBuilder().type(MultipartBuilder.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                multipart.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            for (FileInput f : files) {
                String type = URLConnection.guessContentTypeFromName(f.filename);
                if (type == null) {
                    type = "application/octet-stream";
                }
                multipart.addFormDataPart(f.name, f.filename,
                        RequestBody.create(MediaType.parse(type), f.file));
            }
            body = multipart.build();
        }
        return new RequestCall(url, body);
    }
}
