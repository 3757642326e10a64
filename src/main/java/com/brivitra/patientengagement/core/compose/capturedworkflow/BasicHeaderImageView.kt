/*
 * A captured workflow step's header image: a drawable resource at its own aspect ratio, centred
 * at the bottom of the header.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

@Composable
fun BasicHeaderImageView(@DrawableRes imageResourceId: Int, modifier: Modifier = Modifier) {
    Box(modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
        Image(
            painter = painterResource(imageResourceId),
            contentDescription = null,
            contentScale = ContentScale.Fit,
        )
    }
}
