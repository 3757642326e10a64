/*
 * Lets Jetpack Compose code use the view-based CoreButton. Three public overloads cover a plain
 * text button, a button with a Drawable icon and a button whose icon comes from an
 * IImageDataSource. Each overload forwards to CoreButtonInternal and passes null or false for the
 * icon options it does not take. CoreButtonInternal checks the icon arguments and builds a factory
 * lambda that creates and fully configures a CoreButton. It also builds an update lambda that
 * reapplies the properties, and hands both to AndroidView. Both lambdas are remembered and keyed
 * on their inputs, so new lambdas are built only when one of those inputs changes.
 */
package com.brivitra.patientengagement.core.compose.button

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.ui.buttons.ButtonOrientation
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.ControlType
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.ui.buttons.CoreButton.ButtonType

/**
 * Text-only variant: it sets no icon, control type, icon color, icon size or accessibility
 * override.
 */
@Composable
fun CoreButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    type: ButtonType? = ButtonType.STANDARD,
    enabled: Boolean = true,
    text: String,
    toneColor: Color? = null,
    textColor: Color? = null,
    priority: ButtonPriority? = ButtonPriority.PRIMARY,
    tone: ButtonTone? = ButtonTone.POSITIVE,
    theme: IPETheme? = null,
    orientation: ButtonOrientation? = ButtonOrientation.HORIZONTAL,
) = CoreButtonInternal(
    onClick = onClick,
    modifier = modifier,
    type = type,
    controlType = null,
    enabled = enabled,
    text = text,
    toneColor = toneColor,
    textColor = textColor,
    iconColor = null,
    priority = priority,
    tone = tone,
    theme = theme,
    orientation = orientation,
    drawable = null,
    imageSource = null,
    shouldTintIcon = false,
    imageProcessor = null,
    iconSize = null,
    adjustImageViewBounds = false,
    importantForAccessibility = null,
)

/**
 * Drawable icon variant, which also passes an icon color, an icon size in whatever unit
 * CoreButton.setIconSize expects, and an accessibility override.
 */
@Composable
fun CoreButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    type: ButtonType? = ButtonType.STANDARD,
    controlType: ControlType? = null,
    enabled: Boolean = true,
    text: String,
    toneColor: Color? = null,
    iconColor: Color? = null,
    textColor: Color? = null,
    priority: ButtonPriority? = ButtonPriority.PRIMARY,
    tone: ButtonTone? = ButtonTone.POSITIVE,
    theme: IPETheme? = null,
    orientation: ButtonOrientation? = ButtonOrientation.HORIZONTAL,
    drawable: Drawable? = null,
    iconSize: Int? = null,
    importantForAccessibility: Int? = null,
) = CoreButtonInternal(
    onClick = onClick,
    modifier = modifier,
    type = type,
    controlType = controlType,
    enabled = enabled,
    text = text,
    toneColor = toneColor,
    textColor = textColor,
    iconColor = iconColor,
    priority = priority,
    tone = tone,
    theme = theme,
    orientation = orientation,
    drawable = drawable,
    imageSource = null,
    shouldTintIcon = false,
    imageProcessor = null,
    iconSize = iconSize,
    adjustImageViewBounds = false,
    importantForAccessibility = importantForAccessibility,
)

/**
 * Image-source icon variant: it passes tinting, an image processor and the image-view bounds flag,
 * but no Drawable, icon color or icon size.
 */
@Composable
fun CoreButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    type: ButtonType? = ButtonType.STANDARD,
    controlType: ControlType? = null,
    enabled: Boolean = true,
    text: String,
    toneColor: Color? = null,
    textColor: Color? = null,
    priority: ButtonPriority? = ButtonPriority.PRIMARY,
    tone: ButtonTone? = ButtonTone.POSITIVE,
    theme: IPETheme? = null,
    orientation: ButtonOrientation? = ButtonOrientation.HORIZONTAL,
    imageSource: IImageDataSource? = null,
    shouldTintIcon: Boolean = false,
    imageProcessor: ImageLoaderImageView.IImageProcessor? = null,
    adjustImageViewBounds: Boolean = false,
) = CoreButtonInternal(
    onClick = onClick,
    modifier = modifier,
    type = type,
    controlType = controlType,
    enabled = enabled,
    text = text,
    toneColor = toneColor,
    textColor = textColor,
    iconColor = null,
    priority = priority,
    tone = tone,
    theme = theme,
    orientation = orientation,
    drawable = null,
    imageSource = imageSource,
    shouldTintIcon = shouldTintIcon,
    imageProcessor = imageProcessor,
    iconSize = null,
    adjustImageViewBounds = adjustImageViewBounds,
    importantForAccessibility = null,
)

/**
 * Every public overload funnels through here, so a new button property needs to be threaded
 * through both the factory and the update lambdas below.
 */
@Composable
private fun CoreButtonInternal(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    type: ButtonType? = ButtonType.STANDARD,
    controlType: ControlType? = null,
    enabled: Boolean = true,
    text: String,
    toneColor: Color? = null,
    textColor: Color? = null,
    iconColor: Color? = null,
    priority: ButtonPriority? = ButtonPriority.PRIMARY,
    tone: ButtonTone? = ButtonTone.POSITIVE,
    theme: IPETheme? = null,
    orientation: ButtonOrientation? = ButtonOrientation.HORIZONTAL,
    drawable: Drawable? = null,
    imageSource: IImageDataSource? = null,
    shouldTintIcon: Boolean = false,
    imageProcessor: ImageLoaderImageView.IImageProcessor? = null,
    iconSize: Int? = null,
    adjustImageViewBounds: Boolean = false,
    importantForAccessibility: Int? = null,
) {
    // Throws IllegalArgumentException when a Drawable is combined with an imageSource or an
    // imageProcessor; an imageSource with a processor, or no icon at all, passes.
    require(!(drawable != null && (imageSource != null || imageProcessor != null))) { "Only one of drawable or imageSource should be provided" }

    // Adds the Button role on top of whatever semantics the caller's modifier already carries.
    val modifiers =
        modifier.semantics {
            role = Role.Button
        }

    // Keyed on every input, including onClick, so a caller passing a fresh lambda on each
    // recomposition gets a fresh factory too; the factory builds the view, and later changes reach
    // that view through the update lambda.
    val factory =
        remember(
            type,
            controlType,
            text,
            toneColor,
            textColor,
            iconColor,
            priority,
            tone,
            theme,
            orientation,
            drawable,
            imageSource,
            shouldTintIcon,
            imageProcessor,
            iconSize,
            importantForAccessibility,
            enabled,
            adjustImageViewBounds,
            onClick,
        ) {
            { context: Context ->
                CoreButton(context).apply {
                    // Making the button focusable in touch mode as well keeps it reachable by
                    // keyboard and focus navigation.
                    isFocusable = true
                    isFocusableInTouchMode = true
                    // Defaults to IMPORTANT_FOR_ACCESSIBILITY_YES; a non-null
                    // importantForAccessibility argument overwrites this a few lines down.
                    this.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                    setType(type)
                    this.text = text
                    setTextColorOverride(textColor?.toArgb())
                    setIconColorOverride(iconColor?.toArgb())
                    setToneColorOverride(toneColor?.toArgb())
                    setPriority(priority)
                    setTone(tone)
                    setThemeOverride(theme)
                    this@apply.orientation = orientation
                    setControlTypeOverride(controlType)
                    // iconSize and importantForAccessibility are applied only when given, and the
                    // update lambda sets them again on recomposition.
                    if (iconSize != null) {
                        setIconSize(iconSize)
                    }
                    if (importantForAccessibility != null) {
                        this@apply.importantForAccessibility = importantForAccessibility
                    }
                    // A Drawable wins over an image source. With neither, setIcon(null) is called
                    // so the button shows no icon.
                    if (drawable != null) {
                        setIcon(drawable)
                    } else if (imageSource != null) {
                        setIcon(imageSource, shouldTintIcon, imageProcessor)
                    } else {
                        setIcon(null)
                    }

                    // For image sources the flag was already passed to setIcon; it is also stored
                    // on the view property for every icon type.
                    this@apply.shouldTintIcon = shouldTintIcon
                    // CoreButton takes a disabled flag, so the Compose-style enabled value is
                    // inverted here.
                    setDisabled(!enabled)
                    setAdjustImageViewBounds(adjustImageViewBounds)
                    // The listener calls the onClick captured when this lambda was built.
                    setOnClickListener { onClick() }
                }
            }
        }
    // The keys list everything the update lambda reads.
    val update =
        remember(
            type,
            controlType,
            text,
            toneColor,
            textColor,
            iconColor,
            priority,
            tone,
            theme,
            orientation,
            drawable,
            imageSource,
            imageProcessor,
            iconSize,
            importantForAccessibility,
            enabled,
            shouldTintIcon,
            adjustImageViewBounds,
            onClick,
        ) {
            {
                    // AndroidView runs this after creating the view and again on recomposition, so
                    // each setter must be safe to call repeatedly with the same value.
                    button: CoreButton,
                ->
                button.setType(type)
                button.text = text
                button.setTextColorOverride(textColor?.toArgb())
                button.setIconColorOverride(iconColor?.toArgb())
                button.setToneColorOverride(toneColor?.toArgb())
                button.setPriority(priority)
                button.setTone(tone)
                button.setThemeOverride(theme)
                button.orientation = orientation
                button.setControlTypeOverride(controlType)
                if (iconSize != null) {
                    button.setIconSize(iconSize)
                }
                button.importantForAccessibility =
                    importantForAccessibility ?: View.IMPORTANT_FOR_ACCESSIBILITY_YES
                // Same precedence as in the factory; for example, going from an image source to no
                // icon takes the else branch and clears the old icon.
                if (drawable != null) {
                    button.setIcon(drawable)
                } else if (imageSource != null) {
                    button.setIcon(imageSource, shouldTintIcon, imageProcessor)
                } else {
                    button.setIcon(null)
                }
                button.shouldTintIcon = shouldTintIcon
                button.setDisabled(!enabled)
                button.setAdjustImageViewBounds(adjustImageViewBounds)
                // Replacing the listener on each update makes the button call the newest onClick
                // rather than the one captured when the view was created.
                button.setOnClickListener { onClick() }
            }
        }

    // Arguments are positional: factory first, then the modifier with the Button role, then the
    // update lambda.
    AndroidView(factory, modifiers, update)
}
