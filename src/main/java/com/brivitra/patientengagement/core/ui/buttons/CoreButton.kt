package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatButton
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme

/**
 * The app's text button, with an optional icon beside its text.
 */
open class CoreButton : AppCompatButton {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Replaces the text colour that the button's tone gives it.
     */
    fun setTextColorOverride(@ColorInt color: Int) {
        setTextColor(color)
    }

    /**
     * Shows the icon before the text, or after it; a bitmap icon goes through the processor first.
     */
    fun setIcon(icon: Drawable, putIconAfterText: Boolean, processor: ((BitmapDrawable) -> Drawable)?) {
        val shown = if (icon is BitmapDrawable && processor != null) processor(icon) else icon
        if (putIconAfterText) {
            setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, shown, null)
        } else {
            setCompoundDrawablesRelativeWithIntrinsicBounds(shown, null, null, null)
        }
    }

    /**
     * Colours the text with the current organization's button colour for the tone; a custom tone
     * keeps the colour the caller set.
     */
    fun setTone(tone: ButtonTone) {
        val theme = ContextProvider.getThemeForCurrentOrganization() ?: return
        val brandedColor = when (tone) {
            ButtonTone.POSITIVE -> IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR
            ButtonTone.NEGATIVE -> IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR
            ButtonTone.NEUTRAL -> IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR
            ButtonTone.CUSTOM -> return
        }
        setTextColor(theme.getBrandedColor(context, brandedColor))
    }
}
