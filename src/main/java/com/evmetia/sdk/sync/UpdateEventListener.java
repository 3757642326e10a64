/*
 * Hands over objects to update, plus a download listener, under one of three update methods.
 */
package com.evmetia.sdk.sync;

import java.util.List;

public interface UpdateEventListener {
    void onUpdateMethodAsk(List<SyncObject> updateObjects, DownloadListener listener);
    void onUpdateMethodNone(List<SyncObject> updateObjects, DownloadListener listener);
    void onUpdateMethodAuto(List<SyncObject> updateObjects, DownloadListener listener);
}
