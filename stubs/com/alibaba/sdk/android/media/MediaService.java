// Stand-in for the Alibaba media-upload SDK (no registry serves it): uploads files off the main
// thread to the upload server, with the token the app's TokenGenerator gives for each upload.
package com.alibaba.sdk.android.media;

import android.content.Context;

import com.alibaba.sdk.android.media.upload.TokenGenerator;
import com.alibaba.sdk.android.media.upload.UploadListener;
import com.alibaba.sdk.android.media.upload.UploadOptions;
import com.alibaba.sdk.android.media.upload.UploadPolicy;
import com.alibaba.sdk.android.media.upload.UploadTask;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class MediaService {

    private static MediaService instance;

    private final Map<String, UploadTask> tasks = new ConcurrentHashMap<String, UploadTask>();
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "MediaService-upload");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile TokenGenerator tokenGenerator;

    private MediaService() {
    }

    public static synchronized MediaService getInstance() {
        if (instance == null) {
            instance = new MediaService();
        }
        return instance;
    }

    /** Sets the token source for the uploads that follow. */
    public void asyncInit(Context context, TokenGenerator tokenGenerator) {
        this.tokenGenerator = tokenGenerator;
    }

    public String upload(File file, UploadListener listener) {
        return upload(file, new UploadOptions.Builder().build(), listener);
    }

    /** Starts the upload and returns its task id (for cancelUpload). */
    public String upload(File file, UploadOptions options, UploadListener listener) {
        TokenGenerator generator = tokenGenerator;
        String token = generator == null ? null : generator.generateToken(new UploadPolicy());
        final String taskId = UUID.randomUUID().toString();
        final UploadTask task = new UploadTask(file, token, listener);
        tasks.put(taskId, task);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    tasks.remove(taskId);
                }
            }
        });
        return taskId;
    }

    public void cancelUpload(String taskId) {
        UploadTask task = tasks.get(taskId);
        if (task != null) {
            task.cancel();
        }
    }
}
