/*
 * Image-load callback for the header's action bar logo. A successful load makes the logo visible
 * and gives it the loaded bitmap. A failed load changes nothing, so the logo keeps whatever
 * visibility and drawable it already had.
 */
package com.brivitra.patientengagement.homepage.header;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;

class HeaderImageLoaderListener implements IImageLoaderListener {

    final HeaderView headerView;

    HeaderImageLoaderListener(HeaderView headerView) {
        this.headerView = headerView;
    }

    @Override
    public void onImageLoadFailed(IImageDataSource imageDataSource) {

    }

    @Override
    public void onImageLoaded(BitmapDrawable bitmapDrawable, IImageDataSource imageDataSource) {
        headerView.mActionBarLogo.setVisibility(View.VISIBLE);
        headerView.mActionBarLogo.setImageDrawable(bitmapDrawable);
    }
}
