/*
 * Keeps composable lambdas stored once in an object so callers can reuse them instead of building
 * new ones. The header lambdas take a portrait flag and draw a fixed drawable. The other lambdas
 * draw BasicBodyView with fixed sample header and content text.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.compose.runtime.Composable
import com.brivitra.patientengagement.core.R

object ComposableSingletonsCapturedWorkflowViewKt {
    internal val previewHospitalHeader = @Composable { it: Boolean ->
        BasicHeaderImageView(R.drawable.wp_globe_hospitalbuilding)
    }
    internal val previewBody = @Composable {
        BasicBodyView(headerText = "Header text", contentText = "Content text")
    }
    /**
     * Only this header lambda passes the portrait flag on, to ClipHeaderImageView; the other two
     * header lambdas draw BasicHeaderImageView with a fixed image.
     */
    internal val clippedPreviewHospitalHeader = @Composable { isInPortrait: Boolean ->
        ClipHeaderImageView(R.drawable.wp_globe_hospitalbuilding, isInPortrait)
    }
    internal val clippedPreviewBody = @Composable {
        BasicBodyView(headerText = "Header text", contentText = "Content text")
    }
    internal val landscapePreviewBeakerHeader = @Composable { isInPortrait: Boolean ->
        BasicHeaderImageView(R.drawable.beaker)

    }
    internal val landscapePreviewBody = @Composable {
        BasicBodyView(headerText = "Header text", contentText = "Content text")
    }
    internal val noHeaderPreviewBody = @Composable {
        BasicBodyView(headerText = "Header text", contentText = "Content text")
    }
    internal val landscapeNoHeaderPreviewBody = @Composable {
        BasicBodyView(headerText = "Header text", contentText = "Content text")
    }
}
