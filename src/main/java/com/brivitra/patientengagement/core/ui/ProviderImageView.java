package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * A provider's round picture: their photo, or without one the initial of their name on a colour.
 */
public class ProviderImageView extends ImageView implements IImageLoaderListener {

    private IImageDataSource mSource;
    private String mName;
    private int mColor = Color.GRAY;
    private float mBorderWidth;

    public ProviderImageView(Context context) {
        super(context);
    }

    public ProviderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProviderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProviderImage(IImageDataSource source, String name, PatientContext patientContext) {
        setProviderImage(source, name, patientContext, mColor, 0);
    }

    /**
     * Shows the initial of the name on the colour until the photo of the source has loaded.
     */
    public void setProviderImage(IImageDataSource source, String name, PatientContext patientContext, int color, float borderWidthDp) {
        mSource = source;
        mName = name;
        mColor = color;
        mBorderWidth = borderWidthDp;
        setImageDrawable(makeDrawable(null));
        if (source != null) {
            ImageLoader.loadImage(getContext(), source, this, patientContext);
        }
    }

    private CircularBitmapDrawable makeDrawable(BitmapDrawable photo) {
        char initial = mName == null || mName.trim().isEmpty() ? ' ' : mName.trim().charAt(0);
        return new CircularBitmapDrawable(getContext(), photo == null ? null : photo.getBitmap(), initial, mColor, mBorderWidth);
    }

    @Override
    public void onImageLoaded(BitmapDrawable image, IImageDataSource source) {
        if (source == mSource && image != null && image.getBitmap() != null) {
            setImageDrawable(makeDrawable(image));
        }
    }

    @Override
    public void onImageLoadFailed(IImageDataSource source) {
        // The initial stays.
    }
}
