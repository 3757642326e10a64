/*
 * Loading state of the shell's loading view: startLoading shows it, stopLoading hides it.
 */
package org.gallelix.nyppatient.nypmychart

import android.view.View
import java.lang.ref.WeakReference

object LoadingViewKt {

    @Volatile
    var isLoading: Boolean = false
        private set

    private var mView: WeakReference<View>? = null

    /**
     * Attaches the view whose visibility follows the loading state.
     */
    fun bind(view: View) {
        mView = WeakReference(view)
        update()
    }

    fun startLoading() {
        isLoading = true
        update()
    }

    fun stopLoading() {
        isLoading = false
        update()
    }

    private fun update() {
        val view = mView?.get() ?: return
        view.post { view.visibility = if (isLoading) View.VISIBLE else View.INVISIBLE }
    }
}
