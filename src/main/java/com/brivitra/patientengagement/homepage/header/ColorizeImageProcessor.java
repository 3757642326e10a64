/*
 * Image processor that tints a loaded bitmap with a fixed color through UiUtil.colorifyDrawable.
 * It returns the same BitmapDrawable instance it was given, so the result is the object passed in
 * rather than a new drawable.
 */
package com.brivitra.patientengagement.homepage.header;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.brivitra.patientengagement.core.ui.ImageLoaderImageView;
import com.brivitra.patientengagement.core.utilities.UiUtil;

class ColorizeImageProcessor implements ImageLoaderImageView.IImageProcessor {

    final ProxySelectionView.FeatureItemHolder holder;
    final int color;

    ColorizeImageProcessor(ProxySelectionView.FeatureItemHolder holdder, int color) {
        this.holder = holdder;
        this.color = color;
    }

    @Override
    public Drawable processImage(BitmapDrawable bitmap) {
        UiUtil.colorifyDrawable(bitmap, color);
        return bitmap;
    }
}
