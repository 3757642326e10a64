/*
 * Holds one shared composable lambda whose empty body draws nothing.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.compose.runtime.Composable

object `ComposableSingletons$BasicBodyViewKt` {
    internal val emptyContent = @Composable {  }
}
