/*
 * Shows an image from an image data source inside a RelativeLayout holding an ImageView with a
 * progress bar over it. setImage shows a placeholder and the spinner, starts ImageLoader with this
 * view as listener, and remembers the request. The success and failure callbacks act only when
 * their source is that same request object. An optional processor can replace the loaded drawable.
 * Once a load succeeds and a max width is set, the image view is resized to keep the image's
 * aspect ratio.
 */
package com.brivitra.patientengagement.core.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brivitra.patientengagement.core.images.IImageDataSource;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Layout wrapping an ImageView that can load images based on a {@link IImageDataSource} instance
 */
public class ImageLoaderImageView extends RelativeLayout implements IImageLoaderListener
{
    /**
     * Set once a load succeeds; setMaxWidth resizes the view only after that.
     */
    private boolean _imageLoaded;
    /**
     * Target width in px; 0, the default, keeps the match_parent layout.
     */
    private int _maxWidthPx;
    /**
     * The request currently wanted. Callbacks compare against it by identity, so results for a
     * request replaced by a newer one or by a direct image are ignored.
     */
    private IImageDataSource _source;
    private Drawable _failedToLoadImage;
    private final ImageView _imageView;
    private final ProgressBar _loadingIndicator;
    private IImageProcessor _imageProcessor;

    /** Allows processing of an image before setting it on the ImageView. */
    public interface IImageProcessor
    {
        /**
         * Receives a mutable copy of the loaded image and returns the drawable to show.
         */
        Drawable processImage(BitmapDrawable drawable);
    }

    /** The image shown now: the loaded image, the placeholder or the failure image. */
    public Drawable getDrawable()
    {
        return _imageView.getDrawable();
    }

    public void setImage(Drawable drawable)
    {
        // Sets the image directly and hides the progress bar; clearing the pending source means
        // a later load callback for that source is ignored and cannot replace this image.
        _source = null;
        _imageView.setImageDrawable(drawable);
        hideLoadingIndicator();
    }

    /**
     * Shows the placeholder at once. The fields are assigned before loading starts, so a callback
     * that arrives during loadImage already matches. A null source is handled as an immediate
     * failure: onImageLoadFailed(null) matches the null _source and shows failedToLoadImage.
     */
    public void setImage(IImageDataSource imageDataSource, PatientContext patientContext,
                         Drawable failedToLoadImage, Drawable placeholderImage, IImageProcessor imageProcessor)
    {
        _imageView.setImageDrawable(placeholderImage);
        _source = imageDataSource;
        _failedToLoadImage = failedToLoadImage;
        _imageProcessor = imageProcessor;
        if (imageDataSource != null)
        {
            showLoadingIndicator();
            ImageLoader.loadImage(getContext(), imageDataSource, this, patientContext);
        }
        else
        {
            onImageLoadFailed(imageDataSource);
        }
    }

    /**
     * _imageView and _loadingIndicator are final, so every constructor creates both before
     * setupView adds them.
     */
    public ImageLoaderImageView(Context context)
    {
        super(context);
        _imageView = new ImageView(getContext());
        _loadingIndicator= new ProgressBar(getContext());
        setupView();
    }

    public ImageLoaderImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        _imageView = new ImageView(getContext());
        _loadingIndicator= new ProgressBar(getContext());
        setupView();
    }

    public ImageLoaderImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        _imageView = new ImageView(getContext());
        _loadingIndicator= new ProgressBar(getContext());
        setupView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ImageLoaderImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        _imageView = new ImageView(getContext());
        _loadingIndicator= new ProgressBar(getContext());
        setupView();
    }

    public void setScaleType(ImageView.ScaleType scaleType)
    {
        _imageView.setScaleType(scaleType);
    }

    public void setMaxWidth(int maxWidthPx)
    {
        _maxWidthPx = maxWidthPx;
        if (_imageLoaded)
        {
            updateLayout();
        }
    }

    private void setupView()
    {
        // Both children share one match_parent params object; the progress bar is added second so
        // it draws over the image, and it starts invisible.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        _imageView.setLayoutParams(layoutParams);
        _imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(_imageView);

        _loadingIndicator.setLayoutParams(layoutParams);
        _loadingIndicator.setIndeterminate(true);
        addView(_loadingIndicator);
        _loadingIndicator.setVisibility(View.INVISIBLE);
    }

    private void showLoadingIndicator()
    {
        _loadingIndicator.setVisibility(View.VISIBLE);
    }

    private void hideLoadingIndicator()
    {
        _loadingIndicator.setVisibility(View.GONE);
    }

    private void updateLayout()
    {
        // Sizes the image view to _maxWidthPx wide, with the height taken from the drawable's
        // intrinsic aspect ratio: a 600 by 400 image at a max width of 300 becomes 300 by 200. A
        // ratio that is not positive, such as one from a negative intrinsic size, leaves the
        // layout unchanged.
        if (_maxWidthPx > 0)
        {
            Drawable image = _imageView.getDrawable();
            if (image != null)
            {
                float imageAspectRatio = ((float) image.getIntrinsicWidth()) / image.getIntrinsicHeight();
                if (imageAspectRatio > 0)
                {
                    float targetHeight = ((float) _maxWidthPx) / imageAspectRatio;
                    _imageView.setLayoutParams(new LayoutParams(_maxWidthPx, (int) targetHeight));
                }
            }
        }
    }

    @Override
    public void onImageLoaded(BitmapDrawable image, IImageDataSource source)
    {
        // A result for an older request is dropped without touching the view.
        if (_source != source)
        {
            return;
        }

        hideLoadingIndicator();

        Drawable drawable = image;
        if (_imageProcessor != null)
        {
            // The copy from the shared constant state is mutated so the processor's changes do not
            // reach other drawables built from the same loaded image.
            BitmapDrawable processableCopy = (BitmapDrawable) image.getConstantState().newDrawable().mutate();
            drawable = _imageProcessor.processImage(processableCopy);
        }

        _imageView.setImageDrawable(drawable);

        _imageLoaded = true;
        // Applies the max width now that the final drawable is in place.
        updateLayout();
    }

    @Override
    public void onImageLoadFailed(IImageDataSource source)
    {
        if (_source != source)
        {
            return;
        }
        hideLoadingIndicator();
        // A null failure image simply clears the view.
        _imageView.setImageDrawable(_failedToLoadImage);
    }
}
