package com.brivitra.patientengagement.core.ui.buttons

import androidx.annotation.ColorInt
import android.widget.TextView
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView

/**
 * What every kind of the app's buttons offers: its text, icon, tone, priority, state and shape. A
 * kind that has no use for a setting logs it (see CoreButtonUtils.logInvalidConfig) unless
 * logStatementLock is set.
 */
interface IButton {
    var buttonText: String
    var buttonTextView: TextView
    fun setButtonTextSize(coreButtonTextSize: Float)
    val buttonTextSize: Float
    var buttonOrientation: ButtonOrientation
    var putIconAfterText: Boolean
    var iconSize: Int
    var iconView: ImageLoaderImageView
    var isDisabled: Boolean
    var isLoading: Boolean
    var buttonTone: ButtonTone
    var buttonPriority: ButtonPriority
    @get:ColorInt
    var toneColor: Int
    var shouldTintIcon: Boolean
    fun setTextColor(@ColorInt coreButtonTextColor: Int)
    @get:ColorInt
    val textColor: Int
    var iconColor: Int?
    val textIsEllipsized: Boolean
    val textIsMultiline: Boolean
    var cornerRadius: Float
    var cornerRadii: FloatArray
    var theme: IPETheme?
    var logStatementLock: Boolean

    /** Colours the icon with the button's icon colour when it should be coloured. */
    fun configureIcon(shouldIconBeColored: Boolean)
}
