/*
 * Draws a drawable resource at its own aspect ratio, anchored to the bottom center of a full-size
 * box, and records the box's width so the image's horizontal offset inside it can be found. When
 * negativeSpace is false, the image is drawn only inside a path from calculateNegativeSpace. When
 * it is true, the image is drawn whole.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource

@Composable
fun ClipHeaderImageView(@DrawableRes resId: Int, negativeSpace: Boolean)
{
    // Holds zero until the first layout pass. Updating it makes the Canvas draw again with the
    // real width.
    val renderedViewWidth = remember { mutableFloatStateOf(0.0f) }

    val scale = LocalContext.current.resources.displayMetrics.density;
    // Converts 32 dp to pixels. For example, at density 2.0 this is 64 px.
    val negSpaceOffset = 32 * scale

    val painter = painterResource(id = resId)

    Box (
        modifier = Modifier
            .fillMaxSize()
            .onGloballyPositioned {coordinates ->
                renderedViewWidth.floatValue = (coordinates.size.width).toFloat()
            }
    ) {
        Canvas(modifier  = Modifier
            .aspectRatio(painter.intrinsicSize.width / painter.intrinsicSize.height, true)
            .fillMaxSize()
            .align(Alignment.BottomCenter)
        ){
            val drawnHeight = size.height
            val drawnWidth = size.width
            // Horizontal offset of the centered image within the full view width
            val offSet = (renderedViewWidth.floatValue - drawnWidth) / 2
            // For example, a 400 px view with a 300 px drawn width gives an offset of 50 px.
            val clipPath = calculateNegativeSpace(offSet, drawnHeight, drawnWidth, negSpaceOffset, negativeSpace)
            if(!negativeSpace)
            {
                // Intersect keeps only the pixels that fall inside clipPath.
                clipPath(clipPath, ClipOp.Intersect) {
                    with(painter) {
                        draw(Size(drawnWidth, drawnHeight))
                    }
                }
            }
            else
            {
                with(painter) {
                    draw(Size(drawnWidth, drawnHeight))
                }
            }
        }
    }
}
