package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

/**
 * An image that is already on the device: a drawable resource or a drawable at hand.
 */
public class LocalImageDataSource implements IImageDataSource {

    private final Drawable mLocalImage;

    public LocalImageDataSource(Context context, @DrawableRes int drawableId) {
        // Mutated so that tinting this image leaves other users of the resource unchanged.
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        mLocalImage = drawable != null ? drawable.mutate() : null;
    }

    public LocalImageDataSource(Drawable localImage) {
        mLocalImage = localImage;
    }

    public Drawable getLocalImage() {
        return mLocalImage;
    }
}
