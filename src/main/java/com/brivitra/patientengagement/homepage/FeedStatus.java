/*
 * Base of the home models that load from the server (feed, menus): holds the loading state that
 * the feed and quick-link views read.
 */
package com.brivitra.patientengagement.homepage;

import androidx.lifecycle.ViewModel;

public abstract class FeedStatus extends ViewModel {

    public enum LoadingStatus {
        LOADING,
        SUCCESS,
        FAILURE,
        CANCELED
    }

    /**
     * Null until the first load starts. Set by the model and by its load listeners.
     */
    public LoadingStatus _loadingStatus;

    public LoadingStatus getLoadingStatus() {
        return _loadingStatus;
    }
}
