/*
 * Receives the photos requested while logging in. The requests only fill the image cache for the
 * screens that follow, so neither a loaded photo nor a failure needs handling here.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import android.graphics.drawable.BitmapDrawable
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.IImageLoaderListener

internal class PreloadPatientAndUserImagesListener : IImageLoaderListener {
    override fun onImageLoaded(drawable: BitmapDrawable?, source: IImageDataSource?) {
    }

    override fun onImageLoadFailed(source: IImageDataSource?) {
    }
}
