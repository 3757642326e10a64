/*
 * Receives the brand header image for a HeaderBackgroundView, stores its bitmap in the view's
 * package-private field and forces a redraw. Until a load succeeds, the view draws only its color.
 */
package com.brivitra.patientengagement.homepage.header;

import android.graphics.drawable.BitmapDrawable;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;

class BackgroundImageListener implements IImageLoaderListener {
    final HeaderBackgroundView mView;

    BackgroundImageListener(HeaderBackgroundView view) {
        mView = view;
    }

    @Override
    public void onImageLoaded(BitmapDrawable bitmap, IImageDataSource dataSource) {
        mView.mBackgroundBitmap = bitmap.getBitmap();
        mView.invalidate();
    }

    @Override
    public void onImageLoadFailed(IImageDataSource dataSource) {

    }
}
