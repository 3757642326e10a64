/*
 * What one step of a captured workflow screen shows: its title, header image, body and buttons,
 * its progress, and which of the back and cancel links it offers with what they do. A step given
 * htmlString is shown in the HTML form instead: its top bar, then the intro, the page and the outro
 * in one scrolling column.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow

import androidx.compose.runtime.Composable

data class CapturedWorkflowDetails(
    val activityTitle: String = "",
    val activityTitleAccessibilityLabel: String? = null,
    /** Draws the header image; it is told whether the landscape layout is used. */
    val headerImageContent: (@Composable (isLandscape: Boolean) -> Unit)? = null,
    val bodyContent: @Composable () -> Unit = {},
    val buttonContent: @Composable () -> Unit = {},
    val progressDots: ProgressDotDetails? = null,
    val showBackButton: Boolean = false,
    val showCancelButton: Boolean = false,
    val onBackButtonPressed: (() -> Unit)? = null,
    val onCancelButtonPressed: (() -> Unit)? = null,
    val onSystemBackButtonPressed: (() -> Unit)? = null,
    val applyBodyPadding: Boolean = true,
    val applyButtonPadding: Boolean = true,
    val htmlString: String? = null,
    val htmlIntroComposable: (@Composable () -> Unit)? = null,
    val htmlOutroComposable: (@Composable () -> Unit)? = null,
    val topBarComposable: (@Composable () -> Unit)? = null,
    /** Told when system back is pressed on the HTML form. */
    val onExitWorkflowRequested: (() -> Unit)? = null,
)
