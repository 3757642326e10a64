/*
 * Download callbacks: start, percentage progress, finish, failure and cancel, mostly carrying
 * object lists.
 */
package com.evmetia.sdk.sync;

import java.util.List;

public interface DownloadListener {
    void onDownloadStarted(List<SyncObject> objects);
    void onDownloadProgress(double percentage);
    void onDownloadFinished(List<SyncObject> objects);
    void onDownloadFail(List<SyncObject> objects);
    void onDownloadCanceled();
}
