/*
 * A square icon button, implementing IButton, meant to sit inside a text input. It draws a
 * rounded, colored ShapeDrawable behind an icon and can swap the icon for a spinner while loading.
 * Its colors flow in one direction: applyTone reads toneColor and iconColor from the theme, and
 * each of those setters calls applyPriority, which paints the background and tints the icon and
 * spinner. The last color painted is kept in roundedSquareBackgroundColor, and both setPressed and
 * the disabled path work from it. Text and orientation members accept writes but only log an
 * invalid configuration.
 */
package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat

import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.utilities.UiUtil

/**
 * A square [android.view.View]. Designed to be embedded in a text input.
 */
internal class EmbeddedInputButton : FrameLayout, IButton {
    constructor(context: Context) : super(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // common

    override var buttonText: String
        get() = ""
        set(_) {
            // The value is dropped and only a log call is made, so the getter always returns an
            // empty string.
            CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType EMBEDDED_INPUT does not support buttonText.")
        }

    /**
     * Every read builds a new TextView that is not attached to this view, so changes made to it
     * never appear on screen.
     */
    override var buttonTextView: TextView
        get() = TextView(context)
        set(_) {
            CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType EMBEDDED_INPUT does not support buttonTextView.")
        }

    override fun setButtonTextSize(coreButtonTextSize: Float) {
        CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType EMBEDDED_INPUT does not support buttonTextSize.")
    }

    override val buttonTextSize: Float
        get() = 0f

    override var buttonOrientation: ButtonOrientation
        get() = ButtonOrientation.VERTICAL
        set(_) {
            CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType EMBEDDED_INPUT does not support ButtonOrientation")
        }

    override var putIconAfterText: Boolean
        get() = false
        set(_) {
            CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType EMBEDDED_INPUT does not support putIconAfterText.")
        }

    /**
     * The initializer stores the value without running this setter, which is why init assigns it
     * again once iconView has been found.
     */
    override var iconSize: Int = resources.getDimensionPixelSize(R.dimen.wp_shortcut_button_icon_size)
        set(value) {
            field = value
            applyIconSize(value)
        }

    override lateinit var iconView: ImageLoaderImageView

    override var isDisabled: Boolean = false
        set(value) {
            field = value
            setButtonDisabled()
        }

    override var isLoading: Boolean = false
        set(value) {
            field = value
            setIsLoading()
        }

    /**
     * This holds the color last painted on the background. setPressed blends from it, so every
     * recolor must update it first.
     */
    @ColorInt
    private var roundedSquareBackgroundColor: Int = Color.WHITE

    override var buttonTone: ButtonTone = ButtonTone.POSITIVE
        set(value) {
            field = value
            applyTone()
        }

    /**
     * The field is stored before applyTone runs, so the tone logic already sees the new priority.
     * TERTIARY is stored but not painted.
     */
    override var buttonPriority: ButtonPriority = ButtonPriority.PRIMARY
        set(value) {
            field = value
            if (value == ButtonPriority.TERTIARY) {
                // Embedded input only supports PRIMARY and SECONDARY.
                CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType EMBEDDED_INPUT does not support TERTIARY priority.")
            } else {
                applyTone()
            }
        }

    /**
     * Each assignment repaints through applyPriority. One tone change therefore repaints three
     * times: after toneColor, after iconColor, and at the end of applyTone.
     */
    @ColorInt
    override var toneColor: Int = Color.WHITE
        set(value) {
            field = value
            applyPriority()
        }

    override var shouldTintIcon: Boolean = true

    override fun setTextColor(@ColorInt coreButtonTextColor: Int) {
        CoreButtonUtils.logInvalidConfig(logStatementLock, "ButtonType EMBEDDED_INPUT does not support textColor.")
    }

    override val textColor: Int
        get() = Color.WHITE

    /**
     * A null value means applyPriority leaves the icon tint as it is, and the spinner falls back
     * to white.
     */
    @ColorInt
    override var iconColor: Int? = null
        set(value) {
            field = value
            applyPriority()
        }

    override val textIsEllipsized: Boolean = false

    override val textIsMultiline: Boolean = false

    /**
     * One radius becomes eight equal values, an x and y radius for each corner. For example, 8f
     * gives eight 8f entries. The outline provider also reads this value.
     */
    override var cornerRadius: Float = 0f
        set(value) {
            field = value
            cornerRadii = floatArrayOf(value, value, value, value, value, value, value, value)
            invalidate()
        }

    /**
     * This stays empty until it is assigned, because init sets the background radii through
     * applyCornerRadii directly. Any array assigned here needs at least eight values, or
     * RoundRectShape throws.
     */
    override var cornerRadii: FloatArray = floatArrayOf()
        set(value) {
            field = value
            applyCornerRadii(value)
            invalidate()
        }

    private lateinit var roundedSquareBackground: FrameLayout
    private lateinit var roundedSquareBackgroundImage: ShapeDrawable
    /**
     * It is created during property initialization, before init runs, so applyPriority can tint it
     * even from within init.
     */
    private val loadingIndicator: ProgressBar = ProgressBar(context)

    /**
     * If the organization has no theme, init falls back to the application component's default
     * theme. Each assignment reruns applyTone.
     */
    override var theme: IPETheme? = ContextProvider.getThemeForCurrentOrganization()
        set(value) {
            field = value
            applyTone()
        }

    /**
     * This flag is passed into every logInvalidConfig call made by this class.
     */
    override var logStatementLock: Boolean = false

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        if (pressed) {
            // While pressed, the stored color is blended a tenth of the way toward white. Mid-grey
            // 128 per channel becomes about 140 per channel.
            val color = ColorUtils.blendARGB(roundedSquareBackgroundColor, Color.WHITE, .1f)
            UiUtil.colorifyDrawable(roundedSquareBackgroundImage, color)
            invalidate()
        } else {
            // On release, the unblended stored color is put back.
            UiUtil.colorifyDrawable(roundedSquareBackgroundImage, roundedSquareBackgroundColor)
            invalidate()
        }
    }

    init {
        // The layout must be inflated before the lookups that follow. The lateinit views must also
        // be set before any setter that touches them, such as iconSize or theme.
        inflate(context, R.layout.wp_core_embedded_input_button, this)
        roundedSquareBackground = findViewById(R.id.wp_button_background)
        iconView = findViewById(R.id.wp_button_icon)
        roundedSquareBackgroundImage = ShapeDrawable()
        UiUtil.colorifyDrawable(roundedSquareBackgroundImage, roundedSquareBackgroundColor)
        roundedSquareBackground.background = roundedSquareBackgroundImage
        // Setting theme through its setter already runs applyTone once with the fallback theme.
        if (theme == null) {
            ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.MyChartRef, IApplicationComponentAPI::class.java)?.let {
                    theme = it.getDefaultTheme()
                }
        }
        // The spinner is added inside the background frame, so it shares the rounded colored
        // square with the icon.
        CoreButtonUtils.initializeLoadingIndicator(loadingIndicator)
        roundedSquareBackground.addView(loadingIndicator)
        iconSize = resources.getDimensionPixelSize(R.dimen.wp_shortcut_button_icon_size)
        // The outline is the full view bounds with cornerRadius read at each computation. That
        // value is 0 unless cornerRadius has been set.
        outlineProvider = object : ViewOutlineProvider() {
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun getOutline(view: View, outline: android.graphics.Outline) {
                val left = 0
                val top = 0
                val right = view.width
                val bottom = view.height
                outline.setRoundRect(left, top, right, bottom, cornerRadius)
            }
        }
        // 4dp is converted to pixels and used for all eight radii. RoundRectShape reads them in
        // x,y pairs, starting top-left and going clockwise.
        val roundedCorners = UiUtil.convertDPtoPX(context, 4f).toFloat()
        applyCornerRadii(
            floatArrayOf(
                roundedCorners,
                roundedCorners, // top rounded corners
                roundedCorners,
                roundedCorners, // top rounded corners
                roundedCorners,
                roundedCorners, // bottom rounded corners
                roundedCorners,
                roundedCorners, // bottom rounded corners
            ),
        )

        // This paints the first theme colors once all views, the drawable and the theme are in
        // place.
        applyTone()
    }

    ///////////////////////////////////////////////// Private methods /////////////////////////////////////////////////
    private fun applyTone() {
        // A disabled button keeps its disabled colors, and tone changes made meanwhile do not
        // repaint it.
        if (isDisabled) return

        when (buttonTone) {
            ButtonTone.POSITIVE -> {
                // Because of !!, a null theme throws a NullPointerException for POSITIVE and
                // NEUTRAL. NEGATIVE instead falls back to white for the background.
                toneColor = theme?.getBrandedColor(context, IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR)!!
                // PRIMARY fills the square with the tone color, so the icon takes the theme's
                // matching text color. Other priorities keep a white square, so the icon takes the
                // tone color itself.
                iconColor = when (buttonPriority) {
                    ButtonPriority.PRIMARY -> theme?.getBrandedColor(
                        context,
                        IPETheme.BrandedColor.POSITIVE_BUTTON_TEXT_COLOR,
                    )!!
                    else -> toneColor
                }
            }
            ButtonTone.NEGATIVE -> {
                toneColor = theme?.getBrandedColor(context, IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR) ?: Color.WHITE
                iconColor = when (buttonPriority) {
                    ButtonPriority.PRIMARY -> theme?.getBrandedColor(
                        context,
                        IPETheme.BrandedColor.NEGATIVE_BUTTON_TEXT_COLOR,
                    )!!
                    else -> toneColor
                }
            }
            ButtonTone.NEUTRAL -> {
                toneColor = theme?.getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR)!!
                iconColor = when (buttonPriority) {
                    ButtonPriority.PRIMARY -> theme?.getBrandedColor(
                        context,
                        IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR,
                    )!!
                    else -> toneColor
                }
            }
            // CUSTOM leaves toneColor as the caller set it and clears the icon tint. The icon then
            // shows its own colors.
            ButtonTone.CUSTOM -> {
                iconColor = null
                iconView.drawable?.setTintList(null)
            }
        }
        applyPriority()
    }

    private fun applyPriority() {
        if (isDisabled) {
            setButtonDisabled()
            return
        }
        // PRIMARY paints toneColor, SECONDARY paints white, and TERTIARY keeps whatever color was
        // stored before.
        when (buttonPriority) {
            ButtonPriority.PRIMARY -> {
                roundedSquareBackgroundColor = toneColor
            }
            ButtonPriority.SECONDARY -> {
                roundedSquareBackgroundColor = Color.WHITE
            }
            ButtonPriority.TERTIARY -> {
                // Tertiary unsupported by embedded input
            }
        }

        UiUtil.colorifyDrawable(roundedSquareBackgroundImage, roundedSquareBackgroundColor)
        // A tint is applied only when both a drawable and a color exist. An icon loaded later is
        // tinted only by a later call, such as configureIcon.
        if (iconView.drawable != null && iconColor != null) {
            val compatIconDrawable: Drawable? = iconView.drawable
            DrawableCompat.setTint(compatIconDrawable!!, iconColor!!)
        }
        loadingIndicator.indeterminateDrawable.setTint(iconColor ?: Color.WHITE)
    }

    private fun applyCornerRadii(value: FloatArray) {
        // No inset or inner radii are passed, so the shape is a solid filled rounded rectangle.
        roundedSquareBackgroundImage.shape = RoundRectShape(value, null, null)
    }

    /**
     * Passing true re-runs applyPriority, which tints an icon drawable set after the last recolor.
     * Passing false leaves the tint untouched.
     */
    override fun configureIcon(shouldIconBeColored: Boolean) {
        if (shouldIconBeColored) applyPriority()
    }

    private fun setButtonDisabled() {
        // The background frame follows only the disabled state. The view itself is also turned off
        // while loading.
        roundedSquareBackground.isEnabled = !isDisabled
        isEnabled = !isDisabled && !isLoading

        if (isDisabled) {
            // The disabled grey for the icon and spinner comes from the text color resource, and
            // the fill comes from the button color resource.
            val textColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonTextColor)
            roundedSquareBackgroundColor = ContextCompat.getColor(context, R.color.wp_DisabledButtonColor)
            UiUtil.colorifyDrawable(roundedSquareBackgroundImage, roundedSquareBackgroundColor)
            iconView.drawable?.let { compatIconDrawable ->
                DrawableCompat.setTint(compatIconDrawable, textColor)
            }
            loadingIndicator.indeterminateDrawable.setTint(textColor)
        } else {
            // The tone is applied again, so a tone or theme set while disabled is painted now. For
            // TERTIARY the transparent color survives, because applyPriority leaves that case
            // unchanged.
            roundedSquareBackgroundColor = when (buttonPriority) {
                ButtonPriority.PRIMARY -> toneColor
                ButtonPriority.SECONDARY -> Color.WHITE
                ButtonPriority.TERTIARY -> Color.TRANSPARENT
            }
            applyTone()
        }
    }

    /**
     * The spinner replaces the icon, and GONE frees the icon's space while loading.
     */
    private fun setIsLoading() {
        roundedSquareBackground.isEnabled = !isLoading && !isDisabled
        isEnabled = !isLoading && !isDisabled
        iconView.visibility = if (isLoading) View.GONE else View.VISIBLE
        loadingIndicator.visibility = if (isLoading) View.VISIBLE else View.GONE
        invalidate()
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        super.setLayoutParams(params)
    }

    private fun applyIconSize(iconSizeInPixels: Int) {
        // The params from the inflated layout are changed in place, without a new LayoutParams
        // object.
        iconView.layoutParams.width = iconSizeInPixels
        iconView.layoutParams.height = iconSizeInPixels
        iconView.requestLayout()
    }
}
