/*
 * Image-load callback for one activity button: a loaded bitmap replaces the button's image, while
 * a failed load falls back to the feature's own drawable.
 */
package com.brivitra.patientengagement.mychartnow.activity;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.mychartnow.models.EncounterFeature;

class ActivityImageLoadListener implements IImageLoaderListener {
    final MyChartNowActivityFragment fragment;
    final ImageView imageView;
    final EncounterFeature feature;

    ActivityImageLoadListener(MyChartNowActivityFragment fragment, ImageView imageView, EncounterFeature feature) {
        this.fragment = fragment;
        this.imageView = imageView;
        this.feature = feature;
    }

    @Override
    public void onImageLoadFailed(IImageDataSource dataSource) {
        // Without a context the fallback drawable can't be built, for example once the fragment is
        // detached, so the image view keeps whatever it showed before.
        if (fragment.getContext() != null) {
            imageView.setImageDrawable(feature.getDrawable(fragment.getContext()));
        }
    }

    @Override
    public void onImageLoaded(BitmapDrawable drawable, IImageDataSource dataSource) {
        imageView.setImageDrawable(drawable);
    }
}
