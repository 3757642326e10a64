package com.brivitra.patientengagement.happeningsoon.interfaces;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brivitra.patientengagement.core.session.IPEPerson;

/**
 * What a banner asks of the event it shows: its icon, title, times and who created it.
 */
public interface BannerActionListener {

    /**
     * Receives the icon once it is ready; it may be called again with a better one.
     */
    interface ImageCallback {
        void onDrawableLoaded(Drawable drawable);
    }

    void loadIcon(Context context, IPEPerson bannerSubject, ImageCallback imageCallback);

    String getTimeRangeText(Context context);

    String getStartTimeText(Context context);

    String getStartDateText(Context context);

    String getTitle(Context context);

    String getCreatorLabel(Context context);
}
