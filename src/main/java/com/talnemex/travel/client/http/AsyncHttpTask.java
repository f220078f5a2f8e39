/*
 * Runs an HTTP POST on a new thread for each call and delivers the response body to a listener on
 * the main thread. Both public methods share one path. execute picks the Content-Type and the body
 * writer from the runtime type, so an HttpMultipartEntity goes out as multipart and any other
 * params as a urlencoded form. Exceptions and non-2xx status codes both reach the listener as "".
 */
package com.talnemex.travel.client.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POST 请求在后台线程执行，结果（失败时为 ""）在主线程回调
 */
public class AsyncHttpTask {

    public interface HttpGsonResponseListener {
        void onComplete(String result);
    }

    /**
     * Bound to the main looper, so onComplete runs where views may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AsyncHttpTask(Context context) {
    }

    public void asyncHttpPostTask(String url, HttpNameValuePairParams params, HttpGsonResponseListener l) {
        post(url, params, l);
    }

    public void asyncHttpPostMultipartTask(String url, HttpMultipartEntity entity, HttpGsonResponseListener l) {
        post(url, entity, l);
    }

    private void post(final String url, final HttpNameValuePairParams body, final HttpGsonResponseListener l) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = "";
                try {
                    result = execute(url, body);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A final copy is needed for the inner Runnable to capture the result.
                final String r = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onComplete(r);
                    }
                });
            }
        }).start();
    }

    private static String execute(String url, HttpNameValuePairParams body) throws IOException {
        boolean multipart = body instanceof HttpMultipartEntity;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary="
                    + HttpMultipartEntity.BOUNDARY : "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            if (multipart) {
                ((HttpMultipartEntity) body).writeTo(out);
            } else if (body != null) {
                out.write(body.encode().getBytes("UTF-8"));
            }
            // The request body must be finished before getResponseCode, which sends it and waits
            // for the reply.
            out.close();
            // Integer division keeps only the status class: 201 / 100 is 2 and passes, while 404 /
            // 100 is 4 and yields "".
            if (conn.getResponseCode() / 100 != 2) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // Runs on every exit, including the early "" return and exceptions.
            conn.disconnect();
        }
    }
}
