// Stand-in for android-query's AjaxCallback (com.androidquery.callback), in the form this app
// uses: the result of a call is a request object (com.solralix.request.BaseJsonRequest or
// BaseJsonArrayRequest) whose parse(JSONObject) reads the answer, or the answer's JSONObject, or
// a downloaded File. The HTTP call runs through HttpURLConnection (GET, or a UTF-8 form POST when
// params are set; redirects followed); async() runs it on a worker thread and delivers
// callback(url, result, status) on the main looper, block() runs it all on the calling thread.
// A failed call still reaches callback(), with the request object unparsed (status 0) and an
// AjaxStatus that says what happened; a JSONObject or File result is null then.
package com.androidquery.callback;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solralix.request.BaseJsonArrayRequest;
import com.solralix.request.BaseJsonRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class AjaxCallback<T> {

    private static final String TAG = "AQuery";

    /**
     * Unbounded, so every call gets its own thread at once, where android-query runs its calls on
     * a fixed-size pool and queues the rest.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "aquery-ajax");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** Calls started by async() whose worker is still fetching. */
    private static final AtomicInteger RUNNING = new AtomicInteger();
    /** Callbacks posted to the main looper, with their handler; one that the looper dropped no longer counts. */
    private static final Map<Runnable, Handler> QUEUED = new ConcurrentHashMap<Runnable, Handler>();

    private String url;
    private Object parser;
    private Map<String, ?> params;
    private File targetFile;

    public AjaxCallback<T> url(String url) {
        this.url = url;
        return this;
    }

    /** The result's class; what the result is follows from jsonResult/targetFile, so nothing is kept. */
    public AjaxCallback<T> type(Class<T> type) {
        return this;
    }

    /** The request object that parses the answer and is handed to the callback. */
    public AjaxCallback<T> jsonResult(Object parser) {
        this.parser = parser;
        return this;
    }

    /** Form fields: the call becomes a POST. */
    public AjaxCallback<T> params(Map<String, ?> params) {
        this.params = params;
        return this;
    }

    /** The call downloads the answer into this file; the result is the file. */
    public AjaxCallback<T> targetFile(File targetFile) {
        this.targetFile = targetFile;
        return this;
    }

    /** Called with the result when the call ends; the default does nothing. */
    public void callback(String url, T object, AjaxStatus status) {
    }

    /** Calls started by async() whose callback has not run yet. */
    public static int pendingCount() {
        int queued = 0;
        for (Map.Entry<Runnable, Handler> entry : QUEUED.entrySet()) {
            if (entry.getValue().hasCallbacks(entry.getKey())) {
                queued++;
            } else {
                QUEUED.remove(entry.getKey());
            }
        }
        return RUNNING.get() + queued;
    }

    /** Runs the call on a worker thread and delivers the callback on the main looper. */
    public void async() {
        // the call's settings are read now, so a callback object reused for a next call keeps them
        final String url = this.url;
        final Object parser = this.parser;
        final Map<String, ?> params = this.params;
        final File targetFile = this.targetFile;
        RUNNING.incrementAndGet();
        final Handler main = new Handler(Looper.getMainLooper());
        WORKERS.execute(new Runnable() {
            @Override
            public void run() {
                Object[] result;
                try {
                    result = execute(url, parser, params, targetFile);
                } catch (Throwable e) {
                    // e.g. a TLS provider that fails to initialise: the callback still runs
                    Log.w(TAG, "call failed: " + url, e);
                    result = new Object[]{parser, new AjaxStatus(AjaxStatus.NETWORK_ERROR, "network error")};
                }
                final Object[] outcome = result;
                Runnable delivery = new Runnable() {
                    @Override
                    public void run() {
                        QUEUED.remove(this);
                        deliver(url, outcome);
                    }
                };
                main.post(delivery);
                QUEUED.put(delivery, main);
                RUNNING.decrementAndGet();
            }
        });
    }

    /** Runs the call and the callback on the calling thread. */
    public void block() {
        deliver(url, execute(url, parser, params, targetFile));
    }

    @SuppressWarnings("unchecked")
    private void deliver(String url, Object[] outcome) {
        callback(url, (T) outcome[0], (AjaxStatus) outcome[1]);
    }

    /** Fetches and reads the answer; returns {result, status}. */
    private static Object[] execute(String url, Object parser, Map<String, ?> params, File targetFile) {
        int code;
        String message;
        byte[] body;
        try {
            HttpURLConnection conn = open(url, params);
            code = conn.getResponseCode();
            message = conn.getResponseMessage();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            body = in == null ? new byte[0] : readAll(in);
            conn.disconnect();
        } catch (IOException e) {
            Log.w(TAG, "network error: " + url + " " + e);
            return new Object[]{parser, new AjaxStatus(AjaxStatus.NETWORK_ERROR, "network error")};
        }
        String text = new String(body, StandardCharsets.UTF_8);
        if (code < 200 || code >= 300) {
            return new Object[]{parser, new AjaxStatus(code, message)};
        }

        if (targetFile != null) {
            try {
                File parent = targetFile.getAbsoluteFile().getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                File temp = new File(targetFile.getPath() + ".tmp");
                OutputStream out = new FileOutputStream(temp);
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
                if (!temp.renameTo(targetFile)) {
                    throw new IOException("cannot write " + targetFile);
                }
            } catch (IOException e) {
                return new Object[]{null, new AjaxStatus(AjaxStatus.TRANSFORM_ERROR, "cannot save file")};
            }
            return new Object[]{targetFile, new AjaxStatus(code, message)};
        }

        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            return new Object[]{parser, new AjaxStatus(AjaxStatus.TRANSFORM_ERROR, "not JSON")};
        }
        if (parser == null) {
            return new Object[]{json, new AjaxStatus(code, message)};
        }
        try {
            if (parser instanceof BaseJsonRequest) {
                ((BaseJsonRequest) parser).parse(json);
            } else if (parser instanceof BaseJsonArrayRequest) {
                ((BaseJsonArrayRequest) parser).parse(json);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "parse failed: " + url, e);
            return new Object[]{parser, new AjaxStatus(AjaxStatus.TRANSFORM_ERROR, "parse failed")};
        }
        return new Object[]{parser, new AjaxStatus(code, message)};
    }

    private static HttpURLConnection open(String url, Map<String, ?> params) throws IOException {
        String address = patchUrl(url);
        boolean post = params != null;
        for (int redirects = 0; ; redirects++) {
            HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (post) {
                byte[] form = encodeForm(params);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                conn.setFixedLengthStreamingMode(form.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(form);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            String location = conn.getHeaderField("Location");
            if (code >= 300 && code < 400 && location != null && redirects < 5) {
                address = new URL(new URL(address), location).toString();
                // 307 and 308 keep the method and body; the other redirects continue with a GET
                post = post && (code == 307 || code == 308);
                conn.disconnect();
                continue;
            }
            return conn;
        }
    }

    private static byte[] encodeForm(Map<String, ?> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Percent-encodes (as UTF-8) the characters a URL cannot carry as they are, e.g. spaces and Chinese text. */
    private static String patchUrl(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
