/*
 * Shows the signed-in organisation's brand logo in a bar. The logo loads through the
 * organisation's image loader; nothing is drawn until it arrives or when no organisation is set.
 */
package com.brivitra.patientengagement.core.compose.image

import android.graphics.drawable.BitmapDrawable
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.session.ContextProvider

@Composable
fun EpicOrgBarLogo(modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val organization = ContextProvider.get().context?.organization
    val logo = remember(organization) { mutableStateOf<BitmapDrawable?>(null) }
    DisposableEffect(organization) {
        var isActive = true
        organization?.getBrandLogo(context, object : IImageLoaderListener {
            override fun onImageLoaded(image: BitmapDrawable?, source: IImageDataSource?) {
                if (isActive) {
                    logo.value = image
                }
            }

            override fun onImageLoadFailed(source: IImageDataSource?) {}
        })
        onDispose { isActive = false }
    }
    logo.value?.bitmap?.let { bitmap ->
        Image(
            bitmap = bitmap.asImageBitmap(),
            contentDescription = organization?.organizationName,
            modifier = modifier,
            contentScale = ContentScale.Fit,
        )
    }
}
