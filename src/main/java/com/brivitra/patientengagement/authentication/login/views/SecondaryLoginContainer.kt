/*
 * Shows the secondary login choices for an organization as a column: an optional passkey widget,
 * then biometric and passcode buttons, then one button per organization login method. A single
 * remembered FocusRequester is attached to exactly one of these elements, chosen in the order
 * passkey, biometrics, passcode, first login method. One launched effect hides the soft keyboard
 * when the composable first appears. Another requests focus on the chosen element each time the
 * mode becomes Secondary.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.content.Context
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.LoginMode
import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton

@Preview(showBackground = true)
@Composable
internal fun PreviewSecondaryLoginContainer() {
    // The list is empty, so the preview shows only the passkey widget and the biometric and
    // passcode buttons, with no organization method buttons.
    val modelList = listOf<OrganizationCardViewModel.LoginMethodModel>()
    SecondaryLoginContainer(
        hasBiometrics = true,
        hasPasscode = true,
        hasPasskey = true,
        onBiometricLoginSelected = {},
        onEditSelected = {},
        onPasscodeLoginSelected = {},
        onPasskeyLoginSelected = {},
        username = "sample.user@demo.example",
        loginMethods = modelList,
        mode = null,
        isPasskeyEnabled = false,
        isEnabled = true,
        showPasskeyHint = true,
        theme = PEThemeProvider.getCurrentPETheme()
    )
}

/**
 * Container that holds the secondary login options (biometrics, passcode, etc..) available for a selected organization
 *
 * @param hasBiometrics Whether the user has biometrics enabled to be used for auto-authentication.
 * @param hasPasscode Whether the user has a passcode to be used for auto-authentication.
 * @param onBiometricLoginSelected Callback for when the biometric login button is selected for the respective organization.
 * @param onPasscodeLoginSelected Callback for when the passcode login button is selected for the respective organization.
 * @param loginMethods List of login methods that the organization supports.
 * @param isEnabled Whether the login buttons are enabled or not.
 */
@Composable
internal fun SecondaryLoginContainer(
    hasBiometrics: Boolean,
    hasPasscode: Boolean,
    hasPasskey: Boolean,
    onBiometricLoginSelected: () -> Unit,
    onEditSelected: (Context) -> Unit,
    onPasscodeLoginSelected: () -> Unit,
    onPasskeyLoginSelected: () -> Unit,
    username: String,
    loginMethods: List<OrganizationCardViewModel.LoginMethodModel>,
    mode: LoginMode?,
    isPasskeyEnabled: Boolean,
    isEnabled: Boolean,
    showPasskeyHint: Boolean,
    theme: IPETheme?,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // Remembering the requester keeps the same instance across recompositions, so the modifier
    // attached below and the requestFocus call in the effect refer to one object.
    val requester = remember { FocusRequester() }
    // These three flags are mutually exclusive. A passkey always takes the requester, so each
    // later flag is true only when every earlier option is absent. For example, with no passkey,
    // no biometrics and a passcode, only focusPasscode is true.
    val focusBiometric = !hasPasskey && hasBiometrics
    val focusPasscode = !hasPasskey && !hasBiometrics && hasPasscode
    val focusFirstMethod = !hasPasskey && !hasBiometrics && !hasPasscode && loginMethods.isNotEmpty()
    val keyboardController = LocalSoftwareKeyboardController.current

    // Keyed on Unit, this runs once when the composable enters composition. If no keyboard
    // controller is available, nothing happens.
    LaunchedEffect(Unit) {
        keyboardController?.hide()
    }

    // Keyed on mode, this reruns whenever the mode changes, but focus is only requested when the
    // mode is Secondary.
    LaunchedEffect(mode) {
        if (mode == LoginMode.Secondary) {
            // This condition is the union of the cases that attach the requester (passkey, or any
            // of the three focus flags). Focus is therefore requested only when some element below
            // actually carries it.
            if (hasPasskey || hasPasscode || hasBiometrics || loginMethods.isNotEmpty()) {
                requester.requestFocus()
            }
        }
    }

    // The caller's modifier styles only this column. Each child starts from a fresh Modifier.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // When shown, the passkey widget always receives the requester because it is the first
        // choice in focus order.
        if (hasPasskey) {
            PasskeyWidget(onEditSelected, onPasskeyLoginSelected, username, isPasskeyEnabled,
                showPasskeyHint, modifier = Modifier.focusRequester(requester))
            Spacer(Modifier.height(12.dp))
        }
        // The drawable is mutated before tinting, so the white tint applies to this copy rather
        // than to state shared with other users of the same resource. If getDrawable returns null,
        // the button has no icon.
        if (hasBiometrics) {
            CoreButton(
                onClick = onBiometricLoginSelected,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp, vertical = 4.dp)
                    .then(if (focusBiometric) Modifier.focusRequester(requester) else Modifier),
                type = CoreButton.ButtonType.STANDARD,
                enabled = isEnabled,
                priority = ButtonPriority.PRIMARY,
                tone = ButtonTone.POSITIVE,
                theme = theme,
                drawable = AppCompatResources.getDrawable(context, com.brivitra.patientengagement.authentication.R.drawable.wp_icon_biometric)
                    ?.apply { mutate(); setTint(context.getColor(R.color.wp_White)) },
                text = stringResource(id = R.string.wp_login_login_with_biometrics)
            )
        }
        // This button gets focus only when there is neither a passkey nor biometrics. Otherwise it
        // is built the same way as the biometric button.
        if (hasPasscode) {
            CoreButton(
                onClick = onPasscodeLoginSelected,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp, vertical = 4.dp)
                    .then(if (focusPasscode) Modifier.focusRequester(requester) else Modifier),
                type = CoreButton.ButtonType.STANDARD,
                enabled = isEnabled,
                priority = ButtonPriority.PRIMARY,
                tone = ButtonTone.POSITIVE,
                theme = theme,
                drawable = AppCompatResources.getDrawable(context, com.brivitra.patientengagement.authentication.R.drawable.wp_icon_keypad)
                    ?.apply { mutate(); setTint(context.getColor(R.color.wp_White)) },
                text = stringResource(id = R.string.wp_login_login_with_passcode)
            )
        }
        // Each method's click passes the current context to its onSelected. Only index 0 can carry
        // the requester, and only when no passkey, biometric or passcode option exists. The tone
        // stays POSITIVE only when both colors are null. If either color is set, for example
        // buttonColor present and textColor null, the tone becomes CUSTOM and both values are
        // passed through as they are.
        loginMethods.forEachIndexed { index, method ->
            CoreButton(
                onClick = { method.onSelected(context) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp, vertical = 4.dp)
                    .then(if (focusFirstMethod && index == 0) Modifier.focusRequester(requester) else Modifier),
                type = CoreButton.ButtonType.STANDARD,
                enabled = isEnabled,
                priority = ButtonPriority.PRIMARY,
                tone = if (method.buttonColor == null && method.textColor == null) ButtonTone.POSITIVE else ButtonTone.CUSTOM,
                toneColor = method.buttonColor,
                textColor = method.textColor,
                theme = theme,
            imageSource = method.imageSource,
                text = method.name
            )
        }
    }
}
