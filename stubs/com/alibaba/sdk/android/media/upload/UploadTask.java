// Stand-in for the Alibaba media-upload SDK (no registry serves it): one file upload. Run off the
// main thread, it POSTs the file as multipart/form-data (field "file") to the upload server with
// the upload token and the file name, and reports progress and the outcome to its listener on the
// main thread. The server answers {"status":200,"attachment":{"mid":...,"url":...}}.
package com.alibaba.sdk.android.media.upload;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.media.utils.FailReason;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicBoolean;

public class UploadTask implements Runnable {

    private static final String UPLOAD_URL = "http://upload.media-host.example/upload";

    private final File file;
    private final String token;
    private final UploadListener listener;
    private final AtomicBoolean finished = new AtomicBoolean();
    private volatile boolean cancelled;
    private volatile long total;
    private volatile long current;
    private long sent;

    public UploadTask(File file, String token, UploadListener listener) {
        this.file = file;
        this.token = token;
        this.listener = listener;
        this.total = file.length();
    }

    /** Size of the file in bytes. */
    public long getTotal() {
        return total;
    }

    /** Bytes of the file sent, as of the latest onUploading. */
    public long getCurrent() {
        return current;
    }

    /** Stops the upload; the listener gets onUploadCancelled unless the upload already ended. */
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        if (cancelled) {
            finishCancelled();
            return;
        }
        if (token == null) {
            finishFailed(new FailReason("no upload token: MediaService.asyncInit has not been called"));
            return;
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            String name = file.getName();
            String url = UPLOAD_URL + "?token=" + URLEncoder.encode(token, "UTF-8")
                    + "&name=" + URLEncoder.encode(name, "UTF-8");
            String boundary = "----UploadTask" + System.nanoTime();
            byte[] head = ("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + name.replace("\"", "") + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
            byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
            total = file.length();

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setFixedLengthStreamingMode(head.length + total + tail.length);
            OutputStream out = connection.getOutputStream();
            out.write(head);
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                if (cancelled) {
                    finishCancelled();
                    return;
                }
                out.write(buffer, 0, n);
                sent += n;
                final long sentNow = sent;
                post(new Runnable() {
                    @Override
                    public void run() {
                        current = sentNow;
                        listener.onUploading(UploadTask.this);
                    }
                });
            }
            out.write(tail);
            out.close();

            int code = connection.getResponseCode();
            InputStream body = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            JSONObject json = parse(body);
            if (cancelled) {
                finishCancelled();
            } else if (code == 200 && json != null && json.optInt("status") == 200) {
                finish(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUploadComplete(UploadTask.this);
                    }
                });
            } else if (json != null && json.has("status")) {
                finishFailed(new FailReason(json.optString("message")));
            } else {
                finishFailed(new FailReason("HTTP " + code));
            }
        } catch (IOException e) {
            if (cancelled) {
                finishCancelled();
            } else {
                finishFailed(new FailReason(e.toString()));
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static JSONObject parse(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        try {
            return new JSONObject(bytes.toString("UTF-8"));
        } catch (JSONException e) {
            return null;
        }
    }

    private void finishCancelled() {
        finish(new Runnable() {
            @Override
            public void run() {
                listener.onUploadCancelled(UploadTask.this);
            }
        });
    }

    private void finishFailed(final FailReason reason) {
        finish(new Runnable() {
            @Override
            public void run() {
                listener.onUploadFailed(UploadTask.this, reason);
            }
        });
    }

    /** Posts the outcome; only the first outcome of a task is delivered. */
    private void finish(Runnable outcome) {
        if (finished.compareAndSet(false, true)) {
            post(outcome);
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
