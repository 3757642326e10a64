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
}
