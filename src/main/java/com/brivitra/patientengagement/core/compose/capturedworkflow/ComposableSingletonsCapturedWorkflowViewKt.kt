/*
 * Keeps composable lambdas stored once in an object so callers can reuse them instead of building
 * new ones. The header lambdas take a portrait flag and draw a fixed drawable. The other lambdas
 * draw BasicBodyView with fixed sample header and content text.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.compose.runtime.Composable
import com.brivitra.patientengagement.core.R

object ComposableSingletonsCapturedWorkflowViewKt {
    internal val `lambda$1574153334` = @Composable { it: Boolean ->
        BasicHeaderImageView(R.drawable.wp_globe_hospitalbuilding)
    }
    internal val `lambda$1457749289` = @Composable {
        BasicBodyView(headerText = "Header text", contentText = "Content text")
    }
    /**
     * Only this header lambda passes the portrait flag on, to ClipHeaderImageView; the other two
     * header lambdas draw BasicHeaderImageView with a fixed image.
     */
    internal val `lambda$-582567755` = @Composable { isInPortrait: Boolean ->
        ClipHeaderImageView(R.drawable.wp_globe_hospitalbuilding, isInPortrait)
    }
    internal val `lambda$-62961502` = @Composable {
        BasicBodyView(headerText = "Header text", contentText = "Content text")
    }
    internal val `lambda$-1083577803` = @Composable { isInPortrait: Boolean ->
        BasicHeaderImageView(R.drawable.beaker)

    }
    internal val `lambda$41824994` = @Composable {
        BasicBodyView(headerText = "Header text", contentText = "Content text")
    }
    internal val `lambda$-1806537737` = @Composable {
        BasicBodyView(headerText = "Header text", contentText = "Content text")
    }
    internal val `lambda$-1914939216` = @Composable {
        BasicBodyView(headerText = "Header text", contentText = "Content text")
    }
}
