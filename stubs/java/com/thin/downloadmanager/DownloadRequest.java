// Stand-in for the download library's DownloadRequest (com.thin.downloadmanager),
// written for this project: only what the app calls.
package com.thin.downloadmanager;

import android.net.Uri;

/** What to fetch (an http/https URL) and where to write it (a file path or file:// URI). */
public class DownloadRequest {

    /** Kept for the callers' sake; every request runs at once on its own thread. */
    public enum Priority {
        HIGH
    }

    final Uri uri;
    Uri destinationUri;
    DownloadStatusListener listener;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public DownloadRequest setDestinationURI(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    /**
     * Ignored here; the library's queue orders requests by it.
     */
    public DownloadRequest setPriority(Priority priority) {
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
        this.listener = listener;
        return this;
    }
}
