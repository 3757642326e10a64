package com.brivitra.patientengagement.homepage.auxiliary

import android.content.Context
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.TextView
import androidx.core.view.ViewCompat

/**
 * Keeps a current-visit card readable by a screen reader: while touch exploration (TalkBack) is on,
 * the visit's details are read as one item after the visit's reason, and the card's buttons after
 * them; when it is off the views go back to their own order. attach follows the setting until detach.
 */
class MyChartNowAccessibilityHelper {

    private var listener: AccessibilityManager.TouchExplorationStateChangeListener? = null

    fun attach(context: Context, reasonView: TextView, detailsView: View, buttonsView: View?) {
        val manager = context.getSystemService(AccessibilityManager::class.java) ?: return
        detach(context)
        val stateListener = AccessibilityManager.TouchExplorationStateChangeListener { enabled ->
            update(enabled, reasonView, detailsView, buttonsView)
        }
        manager.addTouchExplorationStateChangeListener(stateListener)
        listener = stateListener
        update(manager.isTouchExplorationEnabled, reasonView, detailsView, buttonsView)
    }

    fun detach(context: Context) {
        val stateListener = listener ?: return
        context.getSystemService(AccessibilityManager::class.java)?.removeTouchExplorationStateChangeListener(stateListener)
        listener = null
    }

    private fun update(screenReaderOn: Boolean, reasonView: TextView, detailsView: View, buttonsView: View?) {
        // The details are read as one item right after the reason, and the buttons after them.
        ViewCompat.setScreenReaderFocusable(detailsView, screenReaderOn)
        detailsView.accessibilityTraversalAfter = if (screenReaderOn) reasonView.id else View.NO_ID
        buttonsView?.accessibilityTraversalAfter = if (screenReaderOn) detailsView.id else View.NO_ID
    }
}
