package com.brivitra.patientengagement.homepage.feed;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageDataSource;

/**
 * An action offered on the homepage (a quick link, a feature in the selection window, a feed
 * button): its text and icon, and the URI it launches.
 */
public interface FeedAction {

    String getId();

    CharSequence getDisplayText();

    IImageDataSource getIcon(Context context);

    String getLaunchUri();
}
