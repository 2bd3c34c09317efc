/*
 * Sends form-encoded POST requests on a shared thread pool and reports the outcome on the Android
 * main thread. postRequest queues the work, post builds the body, sends it with an optional token
 * header and reads the reply, and the posted lambda then calls onSuccess with the body, or onFail
 * when post threw or returned null.
 */
package com.torlavio.sdk.http;

import android.os.Handler;
import android.os.Looper;

import com.torlavio.sdk.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 表单 POST: 子线程请求, 主线程回调
 */
public class MARHttp {
    private static final String TAG = "MARHttp";
    /**
     * A cached pool reuses an idle thread or starts a new one, so requests do not wait in a queue
     * behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void postRequest(String url, Map<String, String> params, HttpListener listener) {
        postRequest(url, null, params, listener);
    }

    public static void postRequest(String url, String token, Map<String, String> params, HttpListener listener) {
        executor.execute(() -> {
            String result = null;
            try {
                result = post(url, token, params);
            } catch (Exception e) {
                Log.d(TAG, "post " + url + " fail:" + e);
            }
            // Copied into an effectively final local so the main-thread lambda can capture it.
            final String body = result;
            // The main-looper Handler makes both callbacks run on the main thread, so a listener
            // may update UI state; a thrown exception is only logged and then ends in onFail.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (body != null) {
                    listener.onSuccess(body);
                } else {
                    listener.onFail();
                }
            });
        });
    }

    private static String post(String url, String token, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        // Null values are sent as empty strings, e.g. a="x y", b=null gives a=x+y&b= (pair order
        // follows the map); a null map throws, which postRequest turns into onFail.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (token != null) {
                conn.setRequestProperty("token", token);
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // Any status other than 200, other 2xx codes included, gives null and so onFail, and
            // the reply body is not read.
            if (conn.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) != -1; ) buf.write(b, 0, n);
                return buf.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }
}
