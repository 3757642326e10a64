/*
 * Helpers for view layout and Compose styling that share no state and can be called in any order.
 * getSwitchColors builds switch colors from the theme's tint color. setMargins converts dp margins
 * to pixels and writes them into the view's existing margin params. getAspectRatio works out a
 * drawable's width-to-height ratio.
 */
package com.brivitra.patientengagement.core.utilities

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.compose.material.SwitchColors
import androidx.compose.material.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.core.content.ContextCompat
import com.brivitra.patientengagement.core.session.IPETheme
import kotlin.jvm.JvmStatic

object UiUtils {

    @Composable
    fun getSwitchColors(context: Context?, theme: IPETheme): SwitchColors {
        // Both the checked thumb and the checked track use the branded tint. The checked track is
        // drawn more transparent than the light gray unchecked track.
        val tintColor = Color(theme.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR))
        return SwitchDefaults.colors(
            checkedThumbColor = tintColor,
            checkedTrackColor = tintColor,
            checkedTrackAlpha = 0.2509804f,
            uncheckedThumbColor = Color.LightGray,
            uncheckedTrackColor = Color.LightGray,
            uncheckedTrackAlpha = 0.5019608f
        )
    }

    @JvmStatic
    fun setMargins(
        context: Context?,
        v: View,
        dpTop: Float? = null,
        dpRight: Float? = null,
        dpBottom: Float? = null,
        dpLeft: Float? = null,
        dpStart: Float? = null,
        dpEnd: Float? = null
    ) {
        (v.layoutParams as? ViewGroup.MarginLayoutParams)?.run {
            // Only the non-null arguments change a margin. If the view's layoutParams are not
            // MarginLayoutParams, nothing is changed. Pixel values are truncated by toInt, so 2.7
            // px becomes 2.
            dpTop?.let { topMargin = UiUtil.convertDPtoPX(context, it).toInt() }
            dpRight?.let { rightMargin = UiUtil.convertDPtoPX(context, it).toInt() }
            dpBottom?.let { bottomMargin = UiUtil.convertDPtoPX(context, it).toInt() }
            dpLeft?.let { leftMargin = UiUtil.convertDPtoPX(context, it).toInt() }
            dpStart?.let { marginStart = UiUtil.convertDPtoPX(context, it).toInt() }
            dpEnd?.let { marginEnd = UiUtil.convertDPtoPX(context, it).toInt() }
        }
    }

    fun getAspectRatio(context: Context, drawableResId: Int): Float {
        val drawable = ContextCompat.getDrawable(context, drawableResId)
        if (drawable != null) {
            val width = drawable.intrinsicWidth
            val height = drawable.intrinsicHeight
            // Returns 1.0 when the drawable is missing or has no intrinsic size, as with color
            // drawables that report -1. For example, a 200x100 drawable gives 2.0.
            if (width > 0 && height > 0) return width.toFloat() / height.toFloat()
        }
        return 1.0f
    }
}
