package epic.mychart.android.library.images;

import android.graphics.drawable.BitmapDrawable;

/**
 * Receives a provider photo once it is loaded, or the news that it can't be.
 */
public interface ImageLoadListener {

    void onImageLoaded(BitmapDrawable drawable, ProviderImageSource source);

    void onImageFailed(ProviderImageSource source);
}
