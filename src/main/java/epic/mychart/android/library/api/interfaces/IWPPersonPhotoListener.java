package epic.mychart.android.library.api.interfaces;

import android.graphics.Bitmap;

public interface IWPPersonPhotoListener {

    void onBitmapLoaded(Bitmap bitmap);

    void onBitmapFailedToLoad();
}
