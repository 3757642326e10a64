package epic.mychart.android.library.customviews;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import epic.mychart.android.library.images.ImageLoadListener;
import epic.mychart.android.library.images.ProviderImage;
import epic.mychart.android.library.images.ProviderImageLoader;
import epic.mychart.android.library.images.ProviderImageSource;

/**
 * A provider's photo, loaded through the provider image loader; it reads as the provider's name.
 */
public class ProviderImageView extends AppCompatImageView implements ImageLoadListener {
    private ProviderImage mImage;

    public ProviderImageView(Context context) {
        super(context);
    }

    public ProviderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(ProviderImage image, String description) {
        mImage = image;
        setContentDescription(description);
        setImageDrawable(null);
        ProviderImageLoader.loadImage(getContext(), image, this);
    }

    @Override
    public void onImageLoaded(BitmapDrawable drawable, ProviderImageSource source) {
        // A late answer for an image this view no longer shows is dropped.
        if (source == mImage) {
            setImageDrawable(drawable);
        }
    }

    @Override
    public void onImageFailed(ProviderImageSource source) {
    }
}
