// Stand-in for the download library's DownloadStatusListener (com.thin.downloadmanager),
// written for this project: only what the app calls. Called on the main thread.
package com.thin.downloadmanager;

public interface DownloadStatusListener {
    void onDownloadComplete(int id);

    /** errorCode is the HTTP status of a refused request, or 0 when the transfer itself failed. */
    void onDownloadFailed(int id, int errorCode, String errorMessage);

    /** progress is in percent (0..100); totalBytes is -1 when the server sends no length. */
    void onProgress(int id, long totalBytes, int progress);
}
