/*
 * Lays out the login screen's optional Need Help and Sign Up buttons side by side in a full-width
 * row of equal-width cells, and shows each button only when its flag is set. Both buttons are
 * tertiary, neutral and vertically oriented, and they take their colors from the optional theme.
 * Their clicks call the supplied callbacks only while isEnabled is true.
 */
package com.brivitra.patientengagement.authentication.login.views

import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.EqualWidthRow
import com.brivitra.patientengagement.core.ui.buttons.ButtonOrientation
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton.ButtonType

@Composable
fun ActionButtonsContainer(
    showNeedHelp: Boolean,
    showSignUp: Boolean,
    onSignUpSelected: () -> Unit,
    onNeedHelpSelected: () -> Unit,
    isEnabled: Boolean,
    theme: IPETheme? = null,
    modifier: Modifier,
) {
    // The caller's modifier is extended rather than replaced, and the row keeps its full width and
    // 8dp side padding even when both flags are false and it holds no buttons.
    EqualWidthRow(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp)
    ) {
        if (showNeedHelp) {
            // While isEnabled is false the button still renders and receives taps; the click
            // lambda simply drops them.
            CoreButton(
                onClick = { if (isEnabled) onNeedHelpSelected() },
                modifier = Modifier,
                type = ButtonType.STANDARD,
                text = LocalContext.current.getString(R.string.wp_login_need_help_button),
                priority = ButtonPriority.TERTIARY,
                tone = ButtonTone.NEUTRAL,
                orientation = ButtonOrientation.VERTICAL,
                drawable = AppCompatResources.getDrawable(
                    LocalContext.current,
                    R.drawable.wp_circle_with_question_mark
                ),
                theme = theme
            )
        }
        if (showSignUp) {
            // Only the Sign Up button adds its own 4dp horizontal padding, so it sits slightly
            // more inset than Need Help.
            CoreButton(
                onClick = { if (isEnabled) onSignUpSelected() },
                modifier = Modifier.padding(horizontal = 4.dp),
                type = ButtonType.STANDARD,
                text = LocalContext.current.getString(R.string.wp_login_sign_up),
                priority = ButtonPriority.TERTIARY,
                tone = ButtonTone.NEUTRAL,
                orientation = ButtonOrientation.VERTICAL,
                drawable = AppCompatResources.getDrawable(
                    LocalContext.current,
                    R.drawable.wp_person_with_plus
                ),
                theme = theme
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun PreviewActionButtonsContainer() {
    // Previews both buttons enabled, with no-op callbacks and the default null theme.
    ActionButtonsContainer(
        isEnabled = true,
        showNeedHelp = true,
        showSignUp = true,
        onSignUpSelected = {  },
        onNeedHelpSelected = {  },
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp)
    )
}
