/*
 * Renders the username-and-password login form: two labelled fields, a link that opens the
 * forgot-login screen, the login button and, when enabled, a local passkey button. The caller owns
 * the username and password text and receives every change through setUsername and setPassword;
 * this composable holds only two pieces of UI state, whether the forgot-login screen is open and
 * whether a login has been started. When the caller switches transitionModeForAXFocus to
 * username-password mode and TalkBack is running, focus jumps to the username field. Login can
 * start from the button or from the password field's Go key.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.content.Context
import android.text.InputType
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.LoginMode
import com.brivitra.patientengagement.authentication.login.models.LoginTheme
import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel
import com.brivitra.patientengagement.core.compose.MyChartSecureTextField
import com.brivitra.patientengagement.core.compose.MyChartTextField
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton.ButtonType
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import kotlinx.coroutines.launch

/**
 * Design-time preview only; it passes empty labels, so both field labels fall back to the string
 * resources.
 */
@Preview("UsernameAndPasswordPreview")
@Composable
internal fun PreviewUsernameAndPasswordContainer() {
    val theme = LoginTheme()
    val localPasskeyModel = OrganizationCardViewModel.LocalPasskeyModel("", true, {})
    UsernameAndPasswordContainer(
        usernameLabel = "",
        username = "",
        setUsername = { _, _ -> },
        passwordLabel = "",
        password = "",
        setPassword = {},
        onLoginSelected = { },
        transitionModeForAXFocus = null,
        showForgotUsername = true,
        showForgotPassword = true,
        showExtraSupport = true,
        onForgotUsernameSelected = { },
        onForgotPasswordSelected = { },
        onExtraSupportSelected = { },
        theme = theme,
        localPasskeyModel = localPasskeyModel,
        modifier = Modifier.padding(16.dp)
    )
}

@Composable
internal fun UsernameAndPasswordContainer(
    usernameLabel: String,
    username: String,
    setUsername: (String, LoginMode) -> Unit,
    passwordLabel: String,
    password: String,
    setPassword: (String) -> Unit,
    onLoginSelected: () -> Unit,
    transitionModeForAXFocus: LoginMode?,
    showForgotUsername: Boolean,
    showForgotPassword: Boolean,
    showExtraSupport: Boolean,
    onForgotUsernameSelected: (Context) -> Unit,
    onForgotPasswordSelected: (Context) -> Unit,
    onExtraSupportSelected: () -> Unit,
    theme: IPETheme,
    localPasskeyModel: OrganizationCardViewModel.LocalPasskeyModel,
    modifier: Modifier
) {
    // Remembered so the same requester stays attached to the username field across recompositions;
    // the LaunchedEffect below uses it to move accessibility focus.
    val usernameFocusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A blank caller label, whether empty or whitespace such as "  ", is replaced by the localized
    // default, so the visible label and the field's content description are never blank.
    val usernameLabelText =
        if (usernameLabel.isBlank())
            stringResource(id = R.string.wp_login_username)
        else
            usernameLabel
    val passwordLabelText =
        if (passwordLabel.isBlank())
            stringResource(id = R.string.wp_login_password)
        else
            passwordLabel
    // Remembered state, so it survives recomposition but resets if this composable leaves the
    // composition.
    var showForgotLoginInformationView by remember {
        mutableStateOf(false)
    }
    // Starts false and is set only by the login button's click; this composable never sets it back
    // to false.
    var loginInProgress by remember {
        mutableStateOf(false)
    }
    // Keyed on transitionModeForAXFocus, so it runs on first composition and again each time the
    // mode value changes. It does not rerun while the value stays the same.
    LaunchedEffect(key1 = transitionModeForAXFocus) {
        if (transitionModeForAXFocus == LoginMode.UsernamePassword) {
            // Focus is requested only for TalkBack users. Sighted users keep whatever focus they
            // had.
            if (AccessibilityUtil.isTalkBackEnabled(context)) {
                usernameFocusRequester.requestFocus()
            }
        }
    }
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier
    ) {
        MyChartText(
            text = usernameLabelText,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp)
                .focusable(false)
                .clearAndSetSemantics { }, // the text field below carries the label as its content description
            fontRamp = FontRamp.Subtle,
        )
        // Attaching the label as the content description gives screen readers one announcement for
        // the field, since the text above is hidden from semantics.
        MyChartTextField(
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(usernameFocusRequester)
                .semantics { contentDescription = usernameLabelText },
            onTextChangedCallback = { setUsername(it, LoginMode.UsernamePassword) },
            startingValue = username,
            hint = usernameLabelText,
            isSingleLine = true,
            autofillHints = listOf("username"),
            imeAction = ImeAction.Next,
            transformationMethod = EndCursorTransformationMethod(),
            onImeAction = { focusManager.moveFocus(FocusDirection.Next) }
        )
        Spacer(Modifier.height(12.dp))
        MyChartText(
            text = passwordLabelText,
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp)
                .focusable(false)
                .clearAndSetSemantics { }, // the text field below carries the label
            fontRamp = FontRamp.Subtle,
        )
        // The Go key calls onLoginSelected directly. It is not gated by isButtonEnabled and does
        // not set loginInProgress.
        MyChartSecureTextField(
            onTextChangedCallback = setPassword,
            startingValue = password,
            hint = passwordLabelText,
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD,
            imeAction = ImeAction.Go,
            onEditorActionDone = onLoginSelected
        )
        // The single link covers both recovery options. It shows if either flag is true, for
        // example username false and password true, and it stays hidden only when both are false.
        if (showForgotUsername || showForgotPassword) {
            Spacer(Modifier.height(8.dp))
            CoreButton(
                modifier = Modifier,
                type = ButtonType.LINK,
                text = stringResource(id = R.string.wp_login_forgot_login_info),
                onClick = {
                    showForgotLoginInformationView = true
                },
                priority = ButtonPriority.PRIMARY,
                tone = ButtonTone.POSITIVE,
                theme = theme
            )
        }
        Spacer(Modifier.height(32.dp))
        // Both fields must be non-empty and no login may be under way. For example, username "a"
        // with an empty password gives false, and so does a filled form after the button has been
        // tapped.
        val isButtonEnabled = username.isNotEmpty() && password.isNotEmpty() && !loginInProgress
        CoreButton(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp),
            enabled = isButtonEnabled,
            onClick = {
                onLoginSelected()
                scope.launch {
                    loginInProgress = true
                }
            },
            toneColor = Color(
                theme.getBrandedColor(
                    context,
                    IPETheme.BrandedColor.LOGIN_BUTTON_COLOR
                )
            ),
            textColor = Color(
                theme.getBrandedColor(
                    context,
                    IPETheme.BrandedColor.LOGIN_BUTTON_TEXT_COLOR
                )
            ),
            text = stringResource(id = R.string.wp_login_login_button),
            priority = ButtonPriority.PRIMARY,
            tone = ButtonTone.CUSTOM,
            theme = theme
        )
        // The passkey button is added below the login button only when the model asks for it.
        if (localPasskeyModel.showButton) {
            LocalPasskeyLoginButton(
                context = context,
                localPasskeyModel = localPasskeyModel,
                theme = theme
            )
        }
    }
    // Drawn after the Column, so it composes on top of the form while open. Its onClose is the
    // only path that clears the flag. It receives the caller's raw labels, not the resolved
    // defaults, and smartlink entry is switched off with no-op smartlink callbacks.
    if (showForgotLoginInformationView) {
        ForgotLoginInformationScreen(
            usernameLabel = usernameLabel,
            passwordLabel = passwordLabel,
            showUsernameRecovery = showForgotUsername,
            showPasswordRecovery = showForgotPassword,
            showExtraSupport = showExtraSupport,
            showEpicIdSection = false,
            isSupportMode = false,
            onForgotEpicID = {},
            onForgotUsernameSelected = onForgotUsernameSelected,
            onForgotPasswordSelected = onForgotPasswordSelected,
            onExtraSupportSelected = onExtraSupportSelected,
            onMyChartCentralSupportSelected = {},
            theme = theme,
            onDismiss = { showForgotLoginInformationView = false },
        )
    }
}
