// Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams: headers, text fields and file
// fields, in the order they were added.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestParams {
    private final List<Map.Entry<String, String>> headers = new ArrayList<Map.Entry<String, String>>();
    private final List<Map.Entry<String, String>> texts = new ArrayList<Map.Entry<String, String>>();
    private final List<Map.Entry<String, File>> files = new ArrayList<Map.Entry<String, File>>();

    public void addHeader(String name, String value) {
        headers.add(new SimpleEntry<String, String>(name, value));
    }

    /** A null value is sent as an empty field. */
    public void addBodyParameter(String name, String value) {
        texts.add(new SimpleEntry<String, String>(name, value == null ? "" : value));
    }

    /** A null file is left out. */
    public void addBodyParameter(String name, File file) {
        if (file != null) {
            files.add(new SimpleEntry<String, File>(name, file));
        }
    }

    public List<Map.Entry<String, String>> getHeaders() {
        return headers;
    }

    public List<Map.Entry<String, String>> getBodyParams() {
        return texts;
    }

    public List<Map.Entry<String, File>> getFileParams() {
        return files;
    }
}
