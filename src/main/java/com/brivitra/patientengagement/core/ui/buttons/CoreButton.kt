package com.brivitra.patientengagement.core.ui.buttons

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatButton
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.IImageLoaderListener
import com.brivitra.patientengagement.core.images.ImageLoader
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView

/**
 * The app's text button, with an optional icon beside its text, styled by type, priority and tone.
 */
open class CoreButton : AppCompatButton {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    enum class ButtonType {
        STANDARD,
        LINK
    }

    private var buttonType = ButtonType.STANDARD
    private var priority: ButtonPriority? = ButtonPriority.PRIMARY
    private var themeOverride: IPETheme? = null
    private var controlTypeOverride: ControlType? = null
    private var iconColorOverride: Int? = null
    private var iconSize = 0
    var orientation: ButtonOrientation? = ButtonOrientation.HORIZONTAL
    var shouldTintIcon = false
    private var adjustImageViewBounds = false

    fun setType(type: ButtonType?) {
        buttonType = type ?: ButtonType.STANDARD
    }

    fun setPriority(priority: ButtonPriority?) {
        this.priority = priority
    }

    fun setThemeOverride(theme: IPETheme?) {
        themeOverride = theme
    }

    fun setControlTypeOverride(controlType: ControlType?) {
        controlTypeOverride = controlType
    }

    /**
     * Replaces the text colour that the button's tone gives it.
     */
    fun setTextColorOverride(@ColorInt color: Int?) {
        if (color != null) {
            setTextColor(color)
        }
    }

    /**
     * Colours the text as the tone would, with the given colour in place of the tone's.
     */
    fun setToneColorOverride(@ColorInt color: Int?) {
        if (color != null) {
            setTextColor(color)
        }
    }

    fun setIconColorOverride(@ColorInt color: Int?) {
        iconColorOverride = color
        tintIcons()
    }

    fun setAdjustImageViewBounds(adjustImageViewBounds: Boolean) {
        this.adjustImageViewBounds = adjustImageViewBounds
    }

    fun setIconSize(iconSize: Int) {
        this.iconSize = iconSize
    }

    fun setDisabled(disabled: Boolean) {
        isEnabled = !disabled
    }

    /**
     * Shows the icon before the text, or none for null.
     */
    fun setIcon(icon: Drawable?) {
        setIcon(icon, false, null)
    }

    /**
     * Shows the icon before the text, or after it; a bitmap icon goes through the processor first.
     */
    fun setIcon(icon: Drawable?, putIconAfterText: Boolean, processor: ((BitmapDrawable) -> Drawable)?) {
        val shown = if (icon is BitmapDrawable && processor != null) processor(icon) else icon
        if (shown != null && iconSize > 0) {
            shown.setBounds(0, 0, iconSize, iconSize)
        }
        if (putIconAfterText) {
            setCompoundDrawablesRelative(null, null, shown?.withBounds(), null)
        } else {
            setCompoundDrawablesRelative(shown?.withBounds(), null, null, null)
        }
        tintIcons()
    }

    /**
     * Loads the icon from its source and shows it before the text, tinted with the icon colour when asked.
     */
    fun setIcon(imageSource: IImageDataSource?, shouldTintIcon: Boolean, imageProcessor: ImageLoaderImageView.IImageProcessor?) {
        this.shouldTintIcon = shouldTintIcon
        if (imageSource == null) {
            setIcon(null)
            return
        }
        ImageLoader.loadImage(context, imageSource, object : IImageLoaderListener {
            override fun onImageLoaded(image: BitmapDrawable, source: IImageDataSource) {
                setIcon(imageProcessor?.processImage(image) ?: image)
            }

            override fun onImageLoadFailed(source: IImageDataSource) {
                setIcon(null)
            }
        }, null)
    }

    /**
     * Colours the text with the organization's button colour for the tone; a custom tone keeps the
     * colour the caller set.
     */
    fun setTone(tone: ButtonTone?) {
        val theme = themeOverride ?: ContextProvider.getThemeForCurrentOrganization() ?: return
        val brandedColor = when (tone) {
            ButtonTone.POSITIVE -> IPETheme.BrandedColor.POSITIVE_BUTTON_COLOR
            ButtonTone.NEGATIVE -> IPETheme.BrandedColor.NEGATIVE_BUTTON_COLOR
            ButtonTone.NEUTRAL -> IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR
            else -> return
        }
        setTextColor(theme.getBrandedColor(context, brandedColor))
    }

    private fun Drawable.withBounds(): Drawable {
        if (bounds.isEmpty) {
            setBounds(0, 0, intrinsicWidth.coerceAtLeast(0), intrinsicHeight.coerceAtLeast(0))
        }
        return this
    }

    private fun tintIcons() {
        val color = iconColorOverride ?: return
        compoundDrawablesRelative.forEach { it?.mutate()?.setTint(color) }
    }
}
