package com.brivitra.patientengagement.onboarding.util

import android.content.Context
import android.util.Log

/**
 * Records what the user does in the onboarding flows.
 */
object OnboardingAnalytics {

    private const val TAG = "OnboardingAnalytics"

    /**
     * Records that the user moved to another page of the flow shown by the given context.
     */
    fun trackPageChange(context: Context) {
        Log.i(TAG, "Onboarding page changed in " + context.javaClass.simpleName)
    }

    /**
     * Records that the user finished a page of the flow shown by the given context.
     */
    fun trackOnboardingCompleted(context: Context) {
        Log.i(TAG, "Onboarding page completed in " + context.javaClass.simpleName)
    }

    /**
     * Records that the flow shown by the given context asked for a runtime permission.
     */
    fun trackPermissionRequest(context: Context) {
        Log.i(TAG, "Onboarding permission requested in " + context.javaClass.simpleName)
    }
}
