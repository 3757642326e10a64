/*
 * Builds the views that the Java activities of the app shell set as their content.
 */
package org.gallelix.nyppatient.nypmychart

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

object ComposeWrapper {

    /**
     * A full-screen view with a spinner over a dimmed screen, shown while LoadingViewKt reports
     * loading.
     */
    fun createLoadingView(context: Context): View {
        val container = FrameLayout(context)
        container.setBackgroundColor(Color.argb(0x66, 0, 0, 0))
        val spinner = ProgressBar(context)
        spinner.isIndeterminate = true
        container.addView(
            spinner,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
        )
        LoadingViewKt.bind(container)
        return container
    }
}
