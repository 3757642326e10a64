/*
 * Shows a header image that, one second after entering composition, cross-fades once from the
 * resource at index 0 to the one at index 1, then stays there. A remembered index drives
 * AnimatedContent, which redraws whenever the index changes.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import kotlinx.coroutines.delay

@Composable
fun TransitioningHeaderImageView(
    portraitResList: List<Int>,
    landscapeResList: List<Int>,
    isInPortrait: Boolean,
    useRightToLeftFadeTransition: Boolean
) {
    // Track the index of the currently displayed resource
    var resourceIndex by remember { mutableIntStateOf(0) }

    // After a delay, move on to the next resource unless the last one is already shown.
    LaunchedEffect(Unit) {
        // Keyed on Unit, the effect runs once per entry into composition, so after this one-second
        // wait the index advances at most one step, from 0 to 1.
        delay(1000L)
        // With a one-element list lastIndex is 0, so the index stays at 0 and no transition plays.
        if (resourceIndex != portraitResList.lastIndex) {
            resourceIndex++
        }
    }
    // On each index change the new image fades in from alpha 0 over 1500 ms after a 90 ms delay,
    // while the old one fades out to 0 over 1500 ms.
    AnimatedContent(targetState = resourceIndex,
        transitionSpec = {
            fadeIn(
                animationSpec = tween(
                    durationMillis = 1500,
                    delayMillis = 90
                ), initialAlpha = 0f
            ) togetherWith
                    fadeOut(
                        animationSpec = tween(durationMillis = 1500),
                        targetAlpha = 0f
                    )
        }, label = "HeaderImageAnim"
    ) { index ->
        // Determine which list of resources to use for the current index
        val currentResource = if (isInPortrait || landscapeResList.isEmpty()) {
            // Whichever list is read must hold an entry at the current index, 0 or 1.
            portraitResList[index]
        } else {
            landscapeResList[index]
        }

        // The clipped view is used only when the flag is set and the layout is not portrait; every
        // other case draws the plain image.
        if (useRightToLeftFadeTransition && !isInPortrait) {
            ClipHeaderImageView(
                resId = currentResource,
                negativeSpace = isInPortrait
            )
        } else {
            BasicHeaderImageView(
                imageResourceId = currentResource
            )
        }
    }
}
