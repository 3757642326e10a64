/*
 * Where a captured workflow is: the zero-based current step out of the total number of steps.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow

data class ProgressDotDetails(val currentStep: Int, val totalSteps: Int)
