package com.brivitra.patientengagement.core.ui.buttons

import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * Helpers shared by the button views.
 */
object CoreButtonUtils {

    private const val TAG = "CoreButton"

    /**
     * Logs a setting the button type doesn't support. Nothing is logged while the lock is set.
     */
    @JvmStatic
    fun logInvalidConfig(logStatementLock: Boolean, message: String) {
        if (!logStatementLock) {
            Log.w(TAG, message)
        }
    }

    /**
     * Makes the spinner indeterminate, centred in its parent and hidden until loading starts.
     */
    @JvmStatic
    fun initializeLoadingIndicator(loadingIndicator: ProgressBar) {
        loadingIndicator.isIndeterminate = true
        loadingIndicator.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        )
        loadingIndicator.visibility = View.GONE
    }
}
