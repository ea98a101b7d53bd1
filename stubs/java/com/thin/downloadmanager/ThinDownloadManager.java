// Stand-in for the download library's ThinDownloadManager (com.thin.downloadmanager),
// written for this project: only what the app calls. Each added request is downloaded with
// HttpURLConnection on a worker thread; progress, completion and failure reach the request's
// listener on the main thread.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class ThinDownloadManager {
    private static final AtomicInteger sLastId = new AtomicInteger();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public ThinDownloadManager() {
    }

    /** Starts the download and returns its id, the one the listener is called with. */
    public int add(final DownloadRequest request) {
        final int id = sLastId.incrementAndGet();
        // Each request gets a new thread of its own at once, so all downloads run together and
        // none can be cancelled. The library instead queues requests by priority for a small pool
        // of dispatcher threads and offers cancel calls.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(id, request);
            }
        }, "download-" + id).start();
        return id;
    }

    private void download(final int id, DownloadRequest request) {
        final DownloadStatusListener listener = request.listener;
        File partial = null;
        HttpURLConnection connection = null;
        try {
            File file = new File(request.destinationUri.getPath());
            connection = (HttpURLConnection) new URL(request.uri.toString()).openConnection();
            final int status = connection.getResponseCode();
            if (status / 100 != 2) {
                final String message = "HTTP " + status + " " + connection.getResponseMessage();
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) listener.onDownloadFailed(id, status, message);
                    }
                });
                return;
            }
            final long total = connection.getContentLengthLong();
            File dir = file.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            InputStream in = connection.getInputStream();
            partial = file;
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) listener.onProgress(id, total, percent);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onDownloadComplete(id);
                }
            });
        } catch (final Exception e) {
            if (partial != null) {
                partial.delete();
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) listener.onDownloadFailed(id, 0, String.valueOf(e));
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void post(Runnable runnable) {
        mMainHandler.post(runnable);
    }
}
