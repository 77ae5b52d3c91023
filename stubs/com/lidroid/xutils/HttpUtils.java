// Stand-in for xUtils 2's com.lidroid.xutils.HttpUtils: send() does the request for real over
// HttpURLConnection on a worker thread (multipart/form-data when files were added, else a
// url-encoded form; GET puts the fields in the query) and calls back on the main thread:
// onStart, then onSuccess with the body as a String for a 2xx answer, else onFailure.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Unlike xUtils 2, where send returns an HttpHandler that can cancel the request, this stub
     * returns nothing, so a request cannot be stopped once sent and always ends in exactly one
     * onSuccess or onFailure.
     */
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        // Each request runs on a new thread of its own rather than on the library's shared
        // executor, and onLoading is never called, whereas xUtils reports transfer progress
        // through it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                String body;
                try {
                    HttpURLConnection conn = open(method, url, params == null ? new RequestParams() : params);
                    status = conn.getResponseCode();
                    InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    body = in == null ? "" : new String(readAll(in), "UTF-8");
                    conn.disconnect();
                } catch (final IOException e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(new HttpException(e), String.valueOf(e.getMessage()));
                        }
                    });
                    return;
                }
                final int code = status;
                final String result = body;
                MAIN.post(new Runnable() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run() {
                        if (code >= 200 && code < 300) {
                            callBack.onSuccess(new ResponseInfo<T>(code, (T) result));
                        } else {
                            callBack.onFailure(new HttpException(code, result), result);
                        }
                    }
                });
            }
        }, "xutils-http").start();
    }

    private static HttpURLConnection open(HttpRequest.HttpMethod method, String url, RequestParams params) throws IOException {
        RequestParams p = params;
        boolean body = method == HttpRequest.HttpMethod.POST || method == HttpRequest.HttpMethod.PUT;
        if (!body && !p.getBodyParams().isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + urlEncoded(p);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(60000);
        conn.setRequestMethod(method.name());
        for (Map.Entry<String, String> h : p.getHeaders()) {
            conn.setRequestProperty(h.getKey(), h.getValue());
        }
        if (!body) {
            return conn;
        }
        conn.setDoOutput(true);
        if (p.getFileParams().isEmpty()) {
            byte[] form = urlEncoded(p).getBytes("UTF-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(form.length);
            OutputStream out = conn.getOutputStream();
            out.write(form);
            out.close();
            return conn;
        }
        String boundary = "----xutils" + Long.toHexString(System.nanoTime());
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setChunkedStreamingMode(8192);
        OutputStream out = conn.getOutputStream();
        for (Map.Entry<String, String> t : p.getBodyParams()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + t.getKey()
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
            out.write(t.getValue().getBytes("UTF-8"));
            out.write("\r\n".getBytes("UTF-8"));
        }
        for (Map.Entry<String, File> f : p.getFileParams()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
                    + "\"; filename=\"" + f.getValue().getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(f.getValue());
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
        return conn;
    }

    private static String urlEncoded(RequestParams p) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> t : p.getBodyParams()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(t.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(t.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
