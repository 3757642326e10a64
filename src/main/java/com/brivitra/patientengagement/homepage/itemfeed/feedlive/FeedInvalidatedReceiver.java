/*
 * Reacts to a feed-invalidation broadcast by reloading the FeedLiveModel at once when its feed has
 * active observers, or by recording a pending refresh that FeedLiveModel.onRefresh runs later.
 */
package com.brivitra.patientengagement.homepage.itemfeed.feedlive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.MainThread;

import com.brivitra.patientengagement.core.session.UserContext;

class FeedInvalidatedReceiver extends BroadcastReceiver {
    final FeedLiveModel feedModel;
    final UserContext userContext;

    FeedInvalidatedReceiver(FeedLiveModel feedModel, UserContext userContext) {
        this.feedModel = feedModel;
        this.userContext = userContext;
    }

    @Override
    @MainThread
    public void onReceive(Context context, final Intent intent) {
        //  Defer the refresh until the feed has active observers.
        if (feedModel.feedLiveData == null || !feedModel.feedLiveData.hasActiveObservers()) {
            // Stores the arguments loadFeed will need, since onRefresh receives none; loadFeed
            // clears them again.
            feedModel.pendingRefresh = true;
            feedModel.userContext = userContext;
            feedModel.appContext = context;
            return;
        }
        // If a load is already running, loadFeed ignores this call.
        feedModel.loadFeed(context, userContext, feedModel.new FeedLoader());
    }
}
