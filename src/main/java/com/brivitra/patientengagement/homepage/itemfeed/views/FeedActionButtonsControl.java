package com.brivitra.patientengagement.homepage.itemfeed.views;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.homepage.feed.FeedAction;

/**
 * The actions of feed cells.
 */
public class FeedActionButtonsControl {

    /**
     * Reloads the home page rather than launching a link.
     */
    public static class RefreshAction implements FeedAction {

        @Override
        public String getId() {
            return "Refresh";
        }

        @Override
        public CharSequence getDisplayText() {
            return null;
        }

        @Override
        public IImageDataSource getIcon(Context context) {
            return null;
        }

        @Override
        public String getLaunchUri() {
            return null;
        }
    }
}
