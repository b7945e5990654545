/*
 * Sends one request per HttpUtils object. getHttpUtil stores the URL, an optional JSON body, the
 * callback, a tag and a Context, and addHeader collects headers. httpPost or httpGet then starts a
 * new thread named after the tag. That thread opens the connection, writes the body, reads the
 * whole reply, stores any session cookie in shared preferences, and then calls the callback with
 * the tag. Headers must be added before the request starts, because the worker thread reads the
 * map.
 */
package com.brinovio.lib;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP(S) request, sent on a thread of its own. The reply body goes to the callback with the
 * request's type; a failed request is only logged.
 */
class HttpUtils {

    private static final String TAG = HttpUtils.class.getName();

    private final String mUrl;

    private final String mParams;

    private final IHttpCallback mCallback;

    private final String mType;

    private final Context mContext;

    /**
     * LinkedHashMap sends headers in the order they were added; adding the same name twice keeps
     * only the last value.
     */
    private final Map<String, String> mHeaders = new LinkedHashMap<>();

    private HttpUtils(String url, String params, IHttpCallback callback, String type, Context context) {
        mUrl = url;
        mParams = params;
        mCallback = callback;
        mType = type;
        mContext = context;
    }

    static HttpUtils getHttpUtil(String url, String params, IHttpCallback callback, String type, Context context) {
        return new HttpUtils(url, params, callback, type, context);
    }

    void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    /**
     * Sends params as a JSON body.
     */
    void httpPost() {
        request("POST");
    }

    /**
     * httpGet goes through the same request path, so non-null params are written as a body here
     * too; pass null for a GET without a body.
     */
    void httpGet() {
        request("GET");
    }

    private void request(final String method) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(mUrl).openConnection();
                    connection.setRequestMethod(method);
                    for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    // Null params mean no body and no Content-Type header; an empty string still
                    // opens the output stream and sends zero bytes.
                    if (mParams != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(mParams.getBytes(StandardCharsets.UTF_8));
                        out.close();
                    }
                    // HttpURLConnection.getInputStream throws IOException for statuses of 400 and
                    // above, so such replies end in the catch and never reach the callback.
                    String result = readAll(connection.getInputStream());
                    // The session cookie is kept before the callback runs, which may send the next
                    // request with it.
                    String cookie = connection.getHeaderField("Set-Cookie");
                    if (cookie != null) {
                        // Only the text before the first semicolon, the name=value pair, is kept,
                        // and attributes such as Path are dropped. apply writes it asynchronously,
                        // but the in-memory value is visible at once to the next request.
                        mContext.getSharedPreferences("EPCookies", Context.MODE_PRIVATE).edit()
                                .putString("BrinovioCookie", cookie.split(";")[0]).apply();
                    }
                    // The callback runs on this worker thread, not on the main thread.
                    mCallback.onResponse(mType, result, mContext);
                } catch (IOException e) {
                    Log.e(TAG, method + " " + mUrl + " failed", e);
                } finally {
                    if (connection != null) {
                        // The finally block disconnects on success and on failure alike, which
                        // also frees the stream when readAll has thrown before closing it.
                        connection.disconnect();
                    }
                }
            }
        }, TAG + mType).start();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            body.write(buffer, 0, read);
        }
        in.close();
        // The body is read as UTF-8 whatever charset the reply declares.
        return body.toString("UTF-8");
    }
}
