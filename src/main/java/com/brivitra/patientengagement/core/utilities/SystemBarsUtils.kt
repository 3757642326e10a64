package com.brivitra.patientengagement.core.utilities

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.util.TypedValue
import android.view.View
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.absolutePadding
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Density
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/**
 * System bar helpers for Compose screens: whether the window is drawn edge to edge, the colour of
 * the status and navigation bars, and padding that keeps content clear of the bars and cutouts.
 */
object SystemBarsUtils {

    /**
     * Windows are drawn edge to edge from Android 15 on.
     */
    @JvmStatic
    fun isEdgeToEdgeEnabled(): Boolean = Build.VERSION.SDK_INT >= 35

    /**
     * Colours the status and navigation bars, with dark icons on light colours.
     */
    @Composable
    fun ApplyColorToSystemBars(color: Color) {
        val view = LocalView.current
        if (view.isInEditMode) {
            return
        }
        val activity = view.context.findActivity() ?: return
        SideEffect {
            val window = activity.window
            @Suppress("DEPRECATION")
            window.statusBarColor = color.toArgb()
            @Suppress("DEPRECATION")
            window.navigationBarColor = color.toArgb()
            val lightBars = color.luminance() > 0.5f
            WindowCompat.getInsetsController(window, view).apply {
                isAppearanceLightStatusBars = lightBars
                isAppearanceLightNavigationBars = lightBars
            }
        }
    }

    /**
     * Gives the bars back the status bar colour of the activity's theme.
     */
    @Composable
    fun ApplyThemeToSystemBars() {
        val view = LocalView.current
        if (view.isInEditMode) {
            return
        }
        val activity = view.context.findActivity() ?: return
        val value = TypedValue()
        val color = if (activity.theme.resolveAttribute(android.R.attr.statusBarColor, value, true)) {
            Color(value.data)
        } else {
            Color.Black
        }
        ApplyColorToSystemBars(color)
    }

    /**
     * Pads the modifier by the given sides of the system bar and cutout insets (in pixels, from
     * the view's WindowInsetsCompat), under edge-to-edge only.
     */
    @Composable
    fun addEdgeToEdgePadding(
        modifier: Modifier,
        insets: WindowInsetsCompat?,
        addStartPadding: Boolean,
        addTopPadding: Boolean,
        addEndPadding: Boolean,
        addBottomPadding: Boolean
    ): Modifier {
        if (insets == null || !isEdgeToEdgeEnabled()) {
            return modifier
        }
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
        return with(LocalDensity.current) {
            modifier.absolutePadding(
                left = if (addStartPadding) bars.left.toDp() else 0.toDp(),
                top = if (addTopPadding) bars.top.toDp() else 0.toDp(),
                right = if (addEndPadding) bars.right.toDp() else 0.toDp(),
                bottom = if (addBottomPadding) bars.bottom.toDp() else 0.toDp()
            )
        }
    }

    @Composable
    fun addEdgeToEdgePaddingTop(modifier: Modifier, insets: WindowInsetsCompat?): Modifier =
        addEdgeToEdgePadding(modifier, insets, false, true, false, false)

    @Composable
    fun addEdgeToEdgePaddingBottom(modifier: Modifier, insets: WindowInsetsCompat?): Modifier =
        addEdgeToEdgePadding(modifier, insets, false, false, false, true)

    /**
     * Pads by the chosen sides of the Compose system bar and cutout insets; horizontal = false
     * leaves out both left and right.
     */
    @Composable
    fun Modifier.addEdgeToEdgePadding(
        left: Boolean = true,
        top: Boolean = true,
        right: Boolean = true,
        bottom: Boolean = true,
        horizontal: Boolean = true
    ): Modifier {
        var sides: WindowInsetsSides? = null
        fun add(side: WindowInsetsSides) {
            sides = sides?.plus(side) ?: side
        }
        if (horizontal && left) add(WindowInsetsSides.Left)
        if (top) add(WindowInsetsSides.Top)
        if (horizontal && right) add(WindowInsetsSides.Right)
        if (bottom) add(WindowInsetsSides.Bottom)
        val chosen = sides ?: return this
        return this.windowInsetsPadding(WindowInsets.systemBars.union(WindowInsets.displayCutout).only(chosen))
    }

    /**
     * Reports the chosen sides of the view's system bar and cutout insets as padding to
     * onPaddingChanged each time the content is laid out, under edge-to-edge only.
     */
    fun Modifier.addCustomWindowInsetPadding(
        view: View,
        density: Density,
        addStartPadding: Boolean,
        addTopPadding: Boolean,
        addEndPadding: Boolean,
        addBottomPadding: Boolean,
        onPaddingChanged: (PaddingValues) -> Unit
    ): Modifier = this.onGloballyPositioned {
        val insets = ViewCompat.getRootWindowInsets(view)
        if (insets != null && isEdgeToEdgeEnabled()) {
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
            with(density) {
                onPaddingChanged(PaddingValues(
                    start = if (addStartPadding) bars.left.toDp() else 0.toDp(),
                    top = if (addTopPadding) bars.top.toDp() else 0.toDp(),
                    end = if (addEndPadding) bars.right.toDp() else 0.toDp(),
                    bottom = if (addBottomPadding) bars.bottom.toDp() else 0.toDp()
                ))
            }
        }
    }

    private fun Context.findActivity(): Activity? {
        var context: Context? = this
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }
}
