package com.brivitra.patientengagement.core.images;

import android.graphics.drawable.BitmapDrawable;

public interface IImageLoaderListener {

    void onImageLoaded(BitmapDrawable image, IImageDataSource source);

    void onImageLoadFailed(IImageDataSource source);
}
