/*
 * Holds one shared composable lambda whose empty body draws nothing.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.compose.runtime.Composable

object ComposableSingletonsBasicBodyViewKt {
    internal val emptyContent = @Composable {  }
}
