package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.IPEPerson;

/**
 * A person's round picture: their photo, or without one their initial on their colour.
 */
public class PersonImageView extends ImageView implements IImageLoaderListener {

    private IPEPerson mPerson;
    private int mImageSize;

    public PersonImageView(Context context) {
        super(context);
    }

    public PersonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the person; imageSize is the size in pixels the view takes where its layout leaves
     * the size open.
     */
    public void setPerson(IPEPerson person, int imageSize) {
        mPerson = person;
        mImageSize = imageSize;
        requestLayout();
        if (person == null) {
            setImageDrawable(null);
            return;
        }
        // The initial shows until the photo arrives.
        setImageDrawable(makeDrawable(person, null));
        person.getPhoto(getContext(), true, this);
    }

    public IPEPerson getPerson() {
        return mPerson;
    }

    private CircularBitmapDrawable makeDrawable(IPEPerson person, BitmapDrawable photo) {
        String name = person.getNickname(getContext(), true);
        char initial = name == null || name.trim().isEmpty() ? ' ' : name.trim().charAt(0);
        return new CircularBitmapDrawable(getContext(), photo == null ? null : photo.getBitmap(), initial,
                person.getColor(getContext()), 0f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mImageSize > 0) {
            setMeasuredDimension(resolveSize(mImageSize, widthMeasureSpec), resolveSize(mImageSize, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onImageLoaded(BitmapDrawable image, IImageDataSource source) {
        if (mPerson != null && image != null && image.getBitmap() != null) {
            setImageDrawable(makeDrawable(mPerson, image));
        }
    }

    @Override
    public void onImageLoadFailed(IImageDataSource source) {
        // The initial on the person's colour stays.
    }
}
