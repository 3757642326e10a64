package com.brivitra.patientengagement.homepage.content.viewholders.feedcells

import android.view.View
import android.widget.Button
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import com.brivitra.patientengagement.homepage.R

/**
 * Announces a tappable message container as a button whose tap shows more information.
 */
internal class ContainerAccessibilityDelegate : AccessibilityDelegateCompat() {

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.className = Button::class.java.name
        info.addAction(
            AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                AccessibilityNodeInfoCompat.ACTION_CLICK,
                host.resources.getString(R.string.wp_home_feed_h2g_message_popup_title)
            )
        )
    }
}
