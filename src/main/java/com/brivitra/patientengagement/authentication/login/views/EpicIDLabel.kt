/*
 * Draws a login field label that changes with the login mode and animates between the modes.
 * EpicIDLabel builds a full label from string resources, splits it around the Epic ID text with
 * splitStringAtEpicID, and lays out the left text, an animated word mark and the right text in one
 * row. Each part fades in or out depending on the mode. An invisible copy of the full text is
 * measured first, and its height, converted to dp and kept in remembered state, sets both the
 * row's minimum height and the word mark's size. Screen reader text is set once on the row and
 * cleared from every child.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.authentication.login.models.LoginMode
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.authentication.R as AuthR

/**
 * Duration in milliseconds shared by every tween in this file, so the enter, exit and cross-fade
 * transitions start and end together.
 */
private const val animationDuration: Int = 1000

/**
 * Shows the heart key image beside a colored Epic ID word mark when visible is true, and only a
 * gray word mark when it is false. Every size scales from heightDp: for 20dp the word mark is
 * 17dp, the heart key 18.36dp, the box 19.55dp and the horizontal padding 1.955dp. The key is
 * taller than the word mark and top-aligned, while the word mark is bottom-aligned within the same
 * box.
 */
@Composable
internal fun EpicIDAnimatingWordMark(
    visible: Boolean,
    heightDp: Dp,
    modifier: Modifier = Modifier
) {
    val epicIDHeight = heightDp.times(0.85f)
    val heartKeyHeight = epicIDHeight.times(1.08f)
    val boxHeight = epicIDHeight.times(1.15f)
    val horizontalPadding = boxHeight.times(0.1f)
    Row(
        modifier.height(boxHeight).padding(horizontal = horizontalPadding), Arrangement.Start, Alignment.Top
    ) {
        // Combining scale with horizontal expansion from the center makes the key grow into place
        // and push the word mark sideways, instead of only fading in.
        val enter = fadeIn(tween(animationDuration)) +
                    scaleIn(tween(animationDuration)) +
                    expandHorizontally(tween(animationDuration), expandFrom = Alignment.CenterHorizontally)
        val exit = fadeOut(tween(animationDuration)) +
                scaleOut(tween(animationDuration)) +
                shrinkHorizontally(tween(animationDuration), shrinkTowards = Alignment.CenterHorizontally)
        AnimatedVisibility(
            visible = visible,
            enter = enter,
            exit = exit,
            modifier = Modifier.align(Alignment.Top)
        ) {
            Row(Modifier, Arrangement.Start, Alignment.Top) {
                Image(
                    painter = painterResource(R.drawable.heart_key),
                    contentDescription = null,
                    modifier = Modifier.height(heartKeyHeight).clearAndSetSemantics {  /* clear */  }
                )
                // The spacer is inside the animated block, so the gap disappears together with the
                // key.
                Spacer(Modifier.width(horizontalPadding))
            }
        }
        // Swapping drawables on the same flag keeps the word mark in the layout in both states, so
        // only its color visibly changes.
        Crossfade(
            targetState = visible,
            animationSpec = tween(animationDuration),
            label = "" /* no label */,
            modifier = Modifier.align(Alignment.Bottom)
        ) { isEpicID ->
            Image(
                painter = painterResource(if (isEpicID) R.drawable.epicid else R.drawable.epicid_gray),
                contentDescription = null,
                modifier = Modifier.height(epicIDHeight).clearAndSetSemantics {  /* clear */ }
            )
        }
    }
}

/**
 * Label for the username field. Its contents come from loginMode: OneField shows "left text, gray
 * word mark, right text", EpicID shows only the colored word mark with the key, and any other mode
 * shows only the username text.
 */
@Composable
internal fun EpicIDLabel(
    usernameLabel: String,
    loginMode: LoginMode,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val isOneField = loginMode is LoginMode.OneField
    val isEpicID = loginMode is LoginMode.EpicID
    val isLocal = loginMode is LoginMode.Local
    val epicID = stringResource(AuthR.string.wp_login_epic_id)
    // Both resources receive the Epic ID string as an argument, so splitStringAtEpicID can later
    // find it inside fullText.
    val fullText = if (usernameLabel.isBlank())
        stringResource(AuthR.string.wp_login_username_or_epic_id_default, epicID)
    else
        stringResource(AuthR.string.wp_login_username_or_epic_id_override, usernameLabel, epicID)
    // If the Epic ID text is absent, both halves are empty, which hides the left text in OneField
    // mode and always hides the right text.
    val (leftText, rightText) = splitStringAtEpicID(context, fullText)
    // Only OneField uses the text before the Epic ID. The other modes fall back to the custom
    // label, or to the default username string when the label is blank.
    val usernameLeftText = if (isOneField) leftText else usernameLabel.ifBlank { stringResource(AuthR.string.wp_login_username) }
    val usernameRightText = rightText
    // Starts at 0dp, so the first frame has no minimum height. It is updated after the hidden text
    // is positioned, which triggers a recomposition.
    val minHeight = remember { mutableStateOf(0.dp) }
    val density = LocalDensity.current
    Box(contentAlignment = Alignment.TopStart) {
        // Invisible single-line copy of the full text, measured to size the visible row and word mark
        MyChartText(
            text = fullText,
            fontRamp = FontRamp.Subtle,
            modifier = Modifier.alpha(0f)
                .onGloballyPositioned { coordinates ->
                    minHeight.value = with(density) { coordinates.size.height.toDp() }
                }
                .width(0.dp),
            maxLines = 1
        )
        // Replacing the children's semantics means a screen reader hears exactly one description
        // for each mode.
        val layoutModifier = modifier.heightIn(min = minHeight.value).wrapContentWidth().clearAndSetSemantics {
            contentDescription = when (loginMode) {
                is LoginMode.OneField -> fullText
                is LoginMode.EpicID -> epicID
                else -> usernameLabel.ifBlank { context.getString(AuthR.string.wp_login_username) }
            }
        }
        Row(
            layoutModifier,
            Arrangement.Start,
            Alignment.Bottom
        ) {
            val enter = fadeIn(tween(animationDuration)) +
                        expandHorizontally(tween(animationDuration))
            val exit = fadeOut(tween(animationDuration)) +
                    shrinkHorizontally(tween(animationDuration))
            // The Crossfade inside animates the text change when the mode switches while the text
            // stays visible.
            AnimatedVisibility(
                visible = usernameLeftText.isNotBlank() && !isEpicID,
                enter = enter,
                exit = exit
            ) {
                Crossfade(
                    targetState = usernameLeftText,
                    animationSpec = tween(animationDuration),
                    label = "Left username cross-fade"
                ) { text ->
                    MyChartText(
                        text = text,
                        Modifier.clearAndSetSemantics {  /* clear */  },
                        FontRamp.Subtle
                    )
                }
            }
            // Hidden only in Local mode. In OneField, isEpicID is false, so the word mark appears
            // gray and without the key.
            AnimatedVisibility(
                visible = !isLocal,
                enter = fadeIn(tween(animationDuration)),
                exit = fadeOut(tween(animationDuration))
            ) {
                EpicIDAnimatingWordMark(isEpicID, minHeight.value)
            }
            AnimatedVisibility(
                visible = usernameRightText.isNotBlank() && isOneField,
                enter = fadeIn(tween(animationDuration)),
                exit = fadeOut(tween(animationDuration))
            ) {
                MyChartText(
                    text = usernameRightText,
                    modifier = Modifier.clearAndSetSemantics {  /* clear */  },
                    fontRamp = FontRamp.Subtle
                )
            }
        }
    }
}

/**
 * Splits at the first occurrence of the Epic ID string and drops that string. For example, if that
 * string were "ID", then "Name or ID here" would give ("Name or ", " here").
 */
fun splitStringAtEpicID(context: Context, inputStr: String): Pair<String, String> {
    val epicID = context.getString(AuthR.string.wp_login_epic_id)
    val startIndex = inputStr.indexOf(epicID)

    if (startIndex == -1) {
        return Pair("", "")     // "Epic ID" not found.
    }

    val firstPart = inputStr.substring(0, startIndex)
    val secondPart = inputStr.substring(startIndex + epicID.length)

    return Pair(firstPart, secondPart)
}

/**
 * Each preview passes a blank label, so the default resource strings are shown.
 */
@Composable
internal fun EpicIDLabelOneFieldPreview() {
    EpicIDLabel("", LoginMode.OneField)
}

@Composable
internal fun EpicIDLabelEpicIDPreview() {
    EpicIDLabel("", LoginMode.EpicID)
}

@Composable
internal fun EpicIDLabelLocalUsernamePreview() {
    EpicIDLabel("", LoginMode.Local)
}
