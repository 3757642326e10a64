/*
 * Renders the credential part of a login card: either an editable username field or a tappable
 * read-only username row, an animated password field, a forgot-info link, the main login or
 * continue button and passkey buttons, each chosen from loginMode and isMyChartCentral. The caller
 * owns the text values and the login flow and passes them in with callbacks; this code keeps only
 * UI state, such as a pending-login flag, measured heights, the fields' on-screen positions and
 * one-shot focus flags. The fields report their window positions through onGloballyPositioned, and
 * scrollToPassword and scrollToUsername use those positions to move the shared scrollState so a
 * focused field sits above the keyboard. Focus changes run in LaunchedEffects keyed on loginMode,
 * transitionModeForAXFocus and trigger flags, and each waits 100 ms so the target field exists
 * before requestFocus. Three previews show the EpicID, Local and OneField modes with sample data.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.InputType
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.LoginMode
import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel
import com.brivitra.patientengagement.core.compose.MyChartSecureTextField
import com.brivitra.patientengagement.core.compose.MyChartTextField
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import com.brivitra.patientengagement.core.compose.MyChartTextSegmentAttribute
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.compose.modifiers.shimmeringBorder
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.CoreButton as CoreButtonType
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Modes other than EpicID and Local, and every mode when isMyChartCentral is set, show the
 * editable UsernameField. EpicID and Local show the entered username as an edit row followed by
 * the password field. Callbacks that take a Context receive LocalContext.current.
 */
@Composable
fun EpicIDContainer(
    usernameLabel: String,
    username: String,
    setUsername: (username: String, loginMode: LoginMode) -> Unit,
    passwordLabel: String,
    password: String,
    setPassword: (password: String) -> Unit,
    isPasskeyAvailable: Boolean,
    loginMode: LoginMode,
    onContinueSelected: (context: Context) -> Unit,
    onEditSelected: (context: Context) -> Unit,
    onLoginSelected: () -> Unit,
    onPasskeySelected: () -> Unit,
    organizationName: String,
    isLoading: Boolean,
    transitionModeForAXFocus: LoginMode?,
    triggerUsernameFocusOnAppear: Boolean,
    showForgotUsername: Boolean,
    showForgotPassword: Boolean,
    showExtraSupport: Boolean,
    isMyChartCentral: Boolean,
    showShimmer: Boolean,
    onForgotEpicIDPasswordSelected: (context: Context) -> Unit,
    onForgotUsernameSelected: (context: Context) -> Unit,
    onForgotPasswordSelected: (context: Context) -> Unit,
    onExtraSupportSelected: () -> Unit,
    onMyChartCentralSupportSelected: () -> Unit,
    isVerifyingPasskey: Boolean,
    scrollState: ScrollState,
    theme: IPETheme,
    localPasskeyModel: OrganizationCardViewModel.LocalPasskeyModel,
    modifier: Modifier
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    val focusManager = LocalFocusManager.current

    // A blank label, whether empty or whitespace only, falls back to the default resource string.
    // For example, a usernameLabel of " " displays wp_login_username.
    val usernameLabelToDisplay: String = when {
        usernameLabel.isBlank() -> stringResource(R.string.wp_login_username)
        else -> usernameLabel
    }

    val passwordLabelToDisplay: String = when {
        passwordLabel.isBlank() -> stringResource(R.string.wp_login_password)
        else -> passwordLabel
    }

    val epicID = stringResource(R.string.wp_login_epic_id)
    // With a blank label the default format takes only epicID; otherwise the override format takes
    // both the custom label and epicID.
    val usernameOrEpicId = if (usernameLabel.isBlank())
        stringResource(R.string.wp_login_username_or_epic_id_default, epicID)
    else stringResource(R.string.wp_login_username_or_epic_id_override, usernameLabel, epicID)

    // Shows ForgotLoginInformationScreen after the column. The forgot link sets it to true and the
    // screen's dismiss lambda sets it back to false.
    var showForgotLoginInfo by remember { mutableStateOf(false) }

    val isEpicID = loginMode is LoginMode.EpicID
    val showPasskeyButton = isEpicID && isPasskeyAvailable
    val showPasswordField = isEpicID || loginMode is LoginMode.Local
    // EpicID and OneField always show the link. Local and other modes show it only when
    // showForgotUsername or showForgotPassword is set.
    val showForgotLoginInfoLink = showForgotUsername || showForgotPassword || isEpicID || loginMode is LoginMode.OneField
    // Set after the login button is pressed in modes other than OneField. Editing the username or
    // password resets it, so it keeps that button disabled until the credentials change.
    var isLoginPending by remember(username, password) { mutableStateOf(false) }
    // One-line height of the hidden username copy, in dp. It sizes the pencil icon.
    var usernameTextHeight by remember { mutableStateOf(0.dp) }
    // Label height in px. It feeds the corner radius of the shimmering border.
    var epicIDLabelHeight by remember { mutableIntStateOf(0) }
    // One-shot request. Tapping the edit row or triggerUsernameFocusOnAppear sets it, and the
    // effect keyed on it resets it after focusing the username field.
    var requestUsernameFocusOnAppear by remember { mutableStateOf(false) }
    // Set when the user moves on from the username step. The loginMode effect consumes it once the
    // mode changes to one that has a password field.
    var requestPasswordFocusOnExpansion by remember { mutableStateOf(false) }
    // Pulsed true for 100 ms so UsernameField's showKeyboard input changes; resetting it lets the
    // next pulse register as a change again.
    var triggerShowKeyboard by remember { mutableStateOf(false) }

    val usernameFocusRequester = remember { FocusRequester() }
    val passwordFocusRequester = remember { FocusRequester() }
    // IME inset in px. It is 0 when no keyboard is showing, which makes keyboardTopPx equal
    // screenHeightPx.
    val keyboardHeightPx = WindowInsets.ime.getBottom(density)
    // screenHeightDp converted with the current density; for example 800 dp at density 2.75 gives
    // 2200 px.
    val screenHeightPx = with(density) { LocalConfiguration.current.screenHeightDp.dp.toPx() }
    // Window y coordinate where the keyboard starts; for example 2200 − 900 = 1300.
    val keyboardTopPx = screenHeightPx - keyboardHeightPx
    // Window y positions reported by the fields. They stay 0 until the fields are first laid out.
    var usernameFieldBottomPx by remember { mutableFloatStateOf(0f) }
    var passwordFieldBottomPx by remember { mutableFloatStateOf(0f) }

    // Moves the scroll position by the gap between the password field's tracked point and the
    // visible bottom. For example, a point at 1500 with the keyboard top at 1300 scrolls down by
    // 200. A point above 300 px scrolls up by (300 − point): a point at 250 scrolls back
    // 50, and ScrollState keeps the value within 0..maxValue.
    fun scrollToPassword()
    {
        scope.launch {
            // If the inset is as tall as the screen, keyboardTopPx is zero or negative, so the
            // full screen height is used instead.
            val visibleBottom = if (keyboardTopPx > 0f) keyboardTopPx else screenHeightPx

            if (passwordFieldBottomPx > visibleBottom) {
                scrollState.animateScrollTo(scrollState.value + (passwordFieldBottomPx - visibleBottom).toInt())
            } else if (passwordFieldBottomPx < 300f) {
                scrollState.animateScrollTo(scrollState.value - (300f - passwordFieldBottomPx).toInt())
            }
        }
    }

    // Same calculation as scrollToPassword, using the username field's tracked point.
    fun scrollToUsername()
    {
        scope.launch {
            val visibleBottom = if (keyboardTopPx > 0f) keyboardTopPx else screenHeightPx

            if (usernameFieldBottomPx > visibleBottom) {
                scrollState.animateScrollTo(scrollState.value + (usernameFieldBottomPx - visibleBottom).toInt())
            } else if (usernameFieldBottomPx < 300f) {
                scrollState.animateScrollTo(scrollState.value - (300f - usernameFieldBottomPx).toInt())
            }
        }
    }

    val isOneField = loginMode is LoginMode.OneField
    // Accessibility label passed to UsernameField: the combined username-or-ID string in OneField,
    // epicID in EpicID, and the display label otherwise.
    val oneFieldContentDescription = if (isOneField) usernameOrEpicId else if (isEpicID) epicID else usernameLabelToDisplay
    val isLocal = loginMode is LoginMode.Local
    // Spoken by the read-only row: the username followed by an edit prompt. Local names the
    // username label; other modes use the Epic ID edit string.
    val usernameEditContentDescription = if (isLocal) {
        "$username, " + context.getString(R.string.wp_login_edit_username, usernameLabelToDisplay)
    } else {
        "$username, " + context.getString(R.string.wp_login_edit_epic_id)
    }
    // Local includes the label and organizationName, EpicID uses its own string, and other modes
    // fall back to the plain label.
    val passwordFieldAXLabel: String = if (isLocal) {
        context.getString(R.string.wp_login_local_password_ax, passwordLabelToDisplay, organizationName)
    } else if (isEpicID) {
        context.getString(R.string.wp_login_epic_id_password_ax)
    } else passwordLabelToDisplay

    // Also runs at first composition. It focuses the username field only when TalkBack is on, the
    // layout is central or OneField, and the transition target is UsernamePassword.
    LaunchedEffect(transitionModeForAXFocus) {
        if ((isMyChartCentral || loginMode is LoginMode.OneField)
            && transitionModeForAXFocus == LoginMode.UsernamePassword
            && AccessibilityUtil.isTalkBackEnabled(context)
        ) {
            usernameFocusRequester.requestFocus()
        }
    }

    // Acts only in layouts that include UsernameField. Because the effect is keyed on the flag
    // alone, it uses loginMode as captured when the flag changed; if the check fails, the flag
    // stays true and the effect does not run again until the flag changes.
    LaunchedEffect(requestUsernameFocusOnAppear) {
        if (requestUsernameFocusOnAppear && (isMyChartCentral || loginMode is LoginMode.OneField)) {
            triggerShowKeyboard = true
            usernameFocusRequester.requestFocus()
            // Holds showKeyboard true for 100 ms so UsernameField composes with it set before it
            // is cleared.
            delay(100)
            triggerShowKeyboard = false
            // Clearing the flag lets a later tap or trigger change the key again and rerun this
            // effect.
            requestUsernameFocusOnAppear = false
        }
    }

    // Waits 100 ms before raising the request, so the field can be composed and its FocusRequester
    // attached; requestFocus on an unattached requester throws.
    LaunchedEffect(triggerUsernameFocusOnAppear) {
        if (triggerUsernameFocusOnAppear) {
            delay(100)
            requestUsernameFocusOnAppear = true
        }
    }

    // Runs on every mode change and returns early for modes without a password field. Otherwise it
    // focuses the password field when the user has just moved on from the username, or whenever
    // any accessibility service is on outside central.
    LaunchedEffect(loginMode) {
        if (loginMode !is LoginMode.EpicID && loginMode !is LoginMode.Local) return@LaunchedEffect
        if (requestPasswordFocusOnExpansion
            || (AccessibilityUtil.isAnyAccessibilityServiceEnabled(context) && !isMyChartCentral)
        ) {
            // Gives AnimatedVisibility time to compose PasswordField so passwordFocusRequester is
            // attached.
            delay(100.milliseconds)
            // Clears focus from the username field before the password field takes it.
            focusManager.clearFocus()
            passwordFocusRequester.requestFocus()
            scrollToPassword()
            requestPasswordFocusOnExpansion = false
        }
    }

    // The shimmering border is drawn only in EpicID mode. Its corner radius is half of 1.1 × the
    // label height; for example, a 40 px label gives (40 × 1.1 / 2).toInt() = 22.
    Column(
        modifier = modifier
            .padding(top = 16.dp)
            .shimmeringBorder(
                borderColor = colorResource(R.color.wp_EpicRed),
                strokeWidth = 6f,
                cornerRadius = (epicIDLabelHeight * 1.1 / 2).toInt().toFloat(),
                animate = loginMode == LoginMode.EpicID,
                shouldShimmer = showShimmer
            )
            .padding(horizontal = 16.dp)
            .padding(bottom = 16.dp)
    ) {
        // The label's semantics are cleared in OneField and central layouts because UsernameField
        // already announces the combined description.
        EpicIDLabel(
            usernameLabel,
            loginMode,
            Modifier
                .padding(vertical = 4.dp)
                .align(Alignment.Start)
                .onGloballyPositioned { coordinates ->
                    epicIDLabelHeight = coordinates.size.height
                }
                .background(Color.White)
                .then(if (isOneField || isMyChartCentral) Modifier.clearAndSetSemantics { } else Modifier)
        )

        // Keying on the (mode, busy) pair also crossfades when busy changes. The slot uses the
        // destructured mode, so content fading out keeps its old mode.
        Crossfade(
            targetState = Pair(loginMode, isLoading || isVerifyingPasskey),
            modifier = Modifier.fillMaxWidth(),
            label = "One field cross fade"
        ) { (mode, isBusy) ->
            if ((mode != LoginMode.EpicID && mode != LoginMode.Local) || isMyChartCentral) {
                // Editable layout: setUsername forwards the current mode with the text.
                UsernameField(
                    username = username,
                    password = password,
                    setUsername = { setUsername(it, mode) },
                    setPassword = {
                        setPassword(it)
                        if (it.isNotEmpty()) {
                            // A non-empty value in the hidden password field, such as one filled
                            // by autofill, moves the flow forward the same way Continue does, and
                            // also asks for password focus.
                            requestPasswordFocusOnExpansion = true
                            onContinueSelected(context)
                        }
                    },
                    includeHiddenPasswordField = !showPasswordField,
                    oneFieldContentDescription = oneFieldContentDescription,
                    showKeyboard = triggerShowKeyboard,
                    isInputDisabled = isBusy,
                    usernameFocusRequester = usernameFocusRequester,
                    // Tracks the vertical middle of the field
                    updateUsernameFieldPosition = { position, height -> usernameFieldBottomPx = position.y + height * 0.5f },
                    scrollToUsername = { scrollToUsername() },
                    onContinuePressed = {
                        if (!isMyChartCentral) {
                            // Outside central, Continue hands control to the caller and leaves the
                            // password focus to the loginMode effect. In central the password
                            // field is already present, so focus moves to it directly.
                            requestPasswordFocusOnExpansion = true
                            onContinueSelected(context)
                        } else {
                            passwordFocusRequester.requestFocus()
                            scrollToPassword()
                        }
                    }
                )
            } else {
                // Read-only layout: the bold username with a pencil icon, both part of one
                // clickable row.
                Box {
                    // Invisible copy of the username text, measured to size the pencil icon
                    MyChartText(
                        listOf(MyChartTextSegment(username, FontRamp.Body, listOf(MyChartTextSegmentAttribute.BOLD))),
                        Modifier
                            .padding(12.dp)
                            .alpha(0f)
                            .onGloballyPositioned { coordinates ->
                                usernameTextHeight = with(density) { coordinates.size.height.toDp() }
                            }
                            .width(0.dp)
                            .focusable(false)
                            .clearAndSetSemantics { },
                        maxLines = 1
                    )
                    // Semantics are replaced so the whole row is read as one button with
                    // usernameEditContentDescription. A tap starts editing and queues username
                    // focus.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                onEditSelected(context)
                                // Handled by the effect keyed on requestUsernameFocusOnAppear.
                                requestUsernameFocusOnAppear = true
                            }
                            .clearAndSetSemantics {
                                role = Role.Button
                                contentDescription = usernameEditContentDescription
                            }
                    ) {
                        // weight with fill = false lets a long username shrink and keep room for
                        // the pencil, without stretching a short one.
                        MyChartText(
                            listOf(MyChartTextSegment(username, FontRamp.Body, listOf(MyChartTextSegmentAttribute.BOLD))),
                            Modifier
                                .padding(start = 12.dp, top = 12.dp, end = 6.dp, bottom = 12.dp)
                                .focusable(false)
                                .clearAndSetSemantics { }
                                .weight(1f, fill = false)
                        )
                        // The measured one-line height excludes the hidden copy's padding, so
                        // adding 12 dp and removing 6 dp of padding on each side leaves the icon
                        // exactly one line tall. For example, a 20 dp line gives a 32 dp box
                        // holding a 20 dp icon.
                        Image(
                            painter = painterResource(R.drawable.wp_pencil),
                            contentDescription = null,
                            modifier = Modifier
                                .height(usernameTextHeight + 12.dp)
                                .padding(vertical = 6.dp)
                        )
                    }
                }
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Animates the password section in and out for EpicID and Local modes.
        AnimatedVisibility(visible = showPasswordField) {
            Column {
                // Visible caption only. Its semantics are cleared because the field announces
                // passwordFieldAXLabel itself.
                MyChartText(
                    passwordLabelToDisplay,
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 4.dp)
                        .focusable(false)
                        .clearAndSetSemantics { },
                    FontRamp.Subtle
                )
                // Adds a hidden username field for autofill except in central, where UsernameField
                // is already on screen. The Go action calls onLoginSelected directly, so this path
                // does not set isLoginPending.
                PasswordField(
                    username = username,
                    password = password,
                    setPassword = setPassword,
                    includeHiddenUsernameField = !isMyChartCentral,
                    passwordFieldContentDescription = passwordFieldAXLabel,
                    onDoneAction = onLoginSelected,
                    passwordFocusRequester = passwordFocusRequester,
                    // Tracks the vertical middle of the field
                    updatePasswordPosition = { position, height -> passwordFieldBottomPx = position.y + height * 0.5f },
                    scrollToPassword = { scrollToPassword() },
                )
            }
        }

        // The link is disabled while loading or verifying a passkey.
        if (showForgotLoginInfoLink) {
            Spacer(modifier = Modifier.height(8.dp))
            CoreButton(
                onClick = { showForgotLoginInfo = true },
                modifier = Modifier,
                type = CoreButtonType.ButtonType.LINK,
                enabled = !isLoading && !isVerifyingPasskey,
                text = stringResource(R.string.wp_login_forgot_login_info),
                priority = ButtonPriority.PRIMARY,
                tone = ButtonTone.POSITIVE,
                theme = theme
            )
        }

        if (showPasswordField || showForgotLoginInfoLink) {
            // EpicID uses the smaller 16 dp gap; other modes use 32 dp.
            Spacer(modifier = Modifier.height(if (isEpicID) 16.dp else 32.dp))
        }

        // The badge is built only when a passkey button will show it or a OneField passkey check
        // is running, and it is tinted with the brand red.
        val passkeyQuickBadgeDrawable: Drawable? = if ((isVerifyingPasskey && isOneField) || showPasskeyButton) {
            AppCompatResources.getDrawable(context, R.drawable.personwithheartkey)?.apply {
                setTint(colorResource(R.color.wp_EpicRed).toArgb())
            }
        } else null

        // OneField needs only a non-blank username; for example "  " keeps it disabled. Other
        // modes need a non-empty username and password and no pending login, so "a" with an empty
        // password is disabled.
        val isLoginButtonEnabled = !isLoading && !isVerifyingPasskey && (
            if (isOneField) username.isNotBlank()
            else username.isNotEmpty() && password.isNotEmpty() && !isLoginPending
        )

        Box(modifier = Modifier.animateContentSize(animationSpec = tween(300))) {
            // Checked in order: verifying text only outside EpicID and Local, then loading, then
            // Continue for those other modes, then Log in.
            val buttonText = when {
                isVerifyingPasskey && !isEpicID && !isLocal -> stringResource(R.string.wp_login_verifying_passkey)
                isLoading -> stringResource(R.string.wp_login_loading)
                !isEpicID && !isLocal -> stringResource(R.string.wp_core_generic_continue)
                else -> stringResource(R.string.wp_login_login_button)
            }
            // The red EpicID colors apply only while the button is enabled. A disabled EpicID
            // button falls back to the theme's branded colors.
            val useEpicIDColors = loginMode == LoginMode.EpicID && isLoginButtonEnabled
            val backgroundColor = if (useEpicIDColors) {
                colorResource(R.color.wp_EpicRed)
            } else Color(theme.getBrandedColor(context, IPETheme.BrandedColor.LOGIN_BUTTON_COLOR))
            val textColor = if (useEpicIDColors) Color.White
                else Color(theme.getBrandedColor(context, IPETheme.BrandedColor.LOGIN_BUTTON_TEXT_COLOR))

            // OneField advances to the next step and requests password focus afterward. Other
            // modes log in and mark the login pending, which disables the button.
            CoreButton(
                onClick = {
                    if (loginMode is LoginMode.OneField) {
                        scope.launch {
                            requestPasswordFocusOnExpansion = true
                            onContinueSelected(context)
                        }
                    } else {
                        onLoginSelected()
                        scope.launch {
                            isLoginPending = true
                        }
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp),
                enabled = isLoginButtonEnabled,
                text = buttonText,
                toneColor = backgroundColor,
                textColor = textColor,
                priority = ButtonPriority.PRIMARY,
                tone = if (useEpicIDColors) ButtonTone.CUSTOM else ButtonTone.POSITIVE,
                theme = theme,
                drawable = if (isVerifyingPasskey && isOneField) passkeyQuickBadgeDrawable else null
            )
        }

        // Animates the layout size as the passkey button appears or disappears.
        Column(modifier = Modifier.animateContentSize(animationSpec = tween(300))) {
            if (showPasskeyButton) {
                // Disabled while a passkey check runs, and its text switches to the verifying
                // string during that time.
                CoreButton(
                    onClick = { onPasskeySelected() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
                        .padding(horizontal = 4.dp),
                    enabled = !isVerifyingPasskey,
                    text = stringResource(
                        if (isVerifyingPasskey) R.string.wp_login_verifying_passkey
                        else R.string.wp_login_log_in_with_passkey
                    ),
                    toneColor = colorResource(R.color.wp_EpicRed),
                    textColor = colorResource(R.color.wp_EpicRed),
                    priority = ButtonPriority.SECONDARY,
                    tone = ButtonTone.CUSTOM,
                    theme = theme,
                    drawable = passkeyQuickBadgeDrawable
                )
            }
        }

        // Shown only in Local mode when localPasskeyModel.showButton is true.
        if (localPasskeyModel.showButton && loginMode == LoginMode.Local) {
            LocalPasskeyLoginButton(context, localPasskeyModel, theme, 4.dp, 16.dp)
        }
    }

    // Opened by the forgot link; the trailing lambda closes it by clearing showForgotLoginInfo.
    if (showForgotLoginInfo) {
        ForgotLoginInformationScreen(
            usernameLabel,
            passwordLabel,
            showForgotUsername,
            showForgotPassword,
            showExtraSupport,
            true,
            isMyChartCentral,
            onForgotEpicIDPasswordSelected,
            onForgotUsernameSelected,
            onForgotPasswordSelected,
            onExtraSupportSelected,
            onMyChartCentralSupportSelected,
            theme
        ) { showForgotLoginInfo = false }
    }
}

/**
 * Password input that can be paired with a hidden username field for autofill. It reports its
 * window position and scrolls itself into view when focused.
 */
@Composable
fun PasswordField(
    username: String,
    password: String,
    setPassword: (password: String) -> Unit,
    includeHiddenUsernameField: Boolean,
    passwordFieldContentDescription: String,
    onDoneAction: () -> Unit,
    passwordFocusRequester: FocusRequester,
    updatePasswordPosition: (position: Offset, height: Int) -> Unit,
    scrollToPassword: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(modifier = modifier) {
        if (includeHiddenUsernameField) {
            // Hidden username field for autofill, covered by a white box
            MyChartTextField(
                modifier = Modifier.clearAndSetSemantics { },
                onTextChangedCallback = { },
                startingValue = username,
                isSingleLine = true,
                inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                autofillHints = listOf("username"),
                requestFocus = false
            )
            // Drawn after the hidden field, so the white box sits on top and covers it at the same
            // size.
            Box(modifier = Modifier.matchParentSize().background(Color.White))
        }
        // Reports its top-left corner in window coordinates and its height in px, which the caller
        // turns into a tracked scroll point.
        MyChartSecureTextField(
            contentDescription = passwordFieldContentDescription,
            onTextChangedCallback = setPassword,
            startingValue = password,
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD,
            imeAction = ImeAction.Go,
            onEditorActionDone = onDoneAction,
            modifier = Modifier
                .onGloballyPositioned { coordinates ->
                    updatePasswordPosition(
                        coordinates.localToWindow(Offset.Zero),
                        coordinates.size.height
                    )
                }
                .onFocusEvent { focusState ->
                    if(focusState.hasFocus) scrollToPassword()
                }
                .focusRequester(passwordFocusRequester)
        )
    }
}

/**
 * Username input, optionally paired with a hidden password field for autofill. Edits are dropped
 * while busy, and the IME action calls onContinuePressed.
 */
@Composable
fun UsernameField(
    username: String,
    password: String,
    setUsername: (username: String) -> Unit,
    setPassword: (password: String) -> Unit,
    includeHiddenPasswordField: Boolean,
    oneFieldContentDescription: String,
    showKeyboard: Boolean,
    isInputDisabled: Boolean,
    usernameFocusRequester: FocusRequester,
    updateUsernameFieldPosition: (position: Offset, height: Int) -> Unit,
    scrollToUsername: () -> Unit,
    onContinuePressed: () -> Unit,
    modifier: Modifier = Modifier
) {
    Box(modifier = modifier) {
        if (includeHiddenPasswordField) {
            // Hidden password field for autofill, covered by a white box
            MyChartSecureTextField(
                onTextChangedCallback = setPassword,
                startingValue = password,
                inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD,
                modifier = Modifier.clearAndSetSemantics { },
            )
            // Drawn after the hidden field so the white box covers it.
            Box(modifier = Modifier.matchParentSize().background(Color.White))
        }
        // The IME shows Next, and its action calls onContinuePressed through onDone.
        MyChartTextField(
            modifier = Modifier
                .fillMaxWidth()
                .onGloballyPositioned { coordinates ->
                    updateUsernameFieldPosition(
                        coordinates.localToWindow(Offset.Zero),
                        coordinates.size.height
                    )
                }
                .onFocusEvent { focusState ->
                    if(focusState.hasFocus) scrollToUsername()
                }
                .focusRequester(usernameFocusRequester),
            contentDescription = oneFieldContentDescription,
            onTextChangedCallback = { text ->
                if (!isInputDisabled) {
                    // While isInputDisabled is true the change is dropped, so the field keeps
                    // showing the caller's username value.
                    setUsername(text)
                }
            },
            startingValue = username,
            isSingleLine = true,
            transformationMethod = EndCursorTransformationMethod(),
            inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            requestFocus = showKeyboard,
            autofillHints = listOf("username"),
            imeAction = ImeAction.Next,
            onImeAction = { onContinuePressed() }
        )
    }
}

/**
 * Preview of EpicID mode with a passkey available and the shimmer on.
 */
@Preview(showBackground = true)
@Composable
fun PreviewEpicIDContainerEpicID() {
    val scrollState = rememberScrollState()
    val theme = PEThemeProvider.getCurrentPETheme()
    EpicIDContainer(
        usernameLabel = "",
        username = "alex.sample@mail.example",
        setUsername = { _, _ -> },
        passwordLabel = "",
        password = "samplepass",
        setPassword = { },
        isPasskeyAvailable = true,
        loginMode = LoginMode.EpicID,
        onContinueSelected = { },
        onEditSelected = { },
        onLoginSelected = { },
        onPasskeySelected = { },
        organizationName = "Sample Clinic",
        isLoading = false,
        transitionModeForAXFocus = null,
        triggerUsernameFocusOnAppear = false,
        showForgotUsername = true,
        showForgotPassword = true,
        showExtraSupport = true,
        isMyChartCentral = false,
        showShimmer = true,
        onForgotEpicIDPasswordSelected = { },
        onForgotUsernameSelected = { },
        onForgotPasswordSelected = { },
        onExtraSupportSelected = { },
        onMyChartCentralSupportSelected = { },
        isVerifyingPasskey = false,
        scrollState = scrollState,
        theme = theme,
        localPasskeyModel = OrganizationCardViewModel.LocalPasskeyModel("", false, { }),
        modifier = Modifier.padding(16.dp),
    )
}

/**
 * Preview of Local mode, with true passed as the second LocalPasskeyModel argument.
 */
@Preview(showBackground = true)
@Composable
fun PreviewEpicIDContainerLocal() {
    val scrollState = rememberScrollState()
    val theme = PEThemeProvider.getCurrentPETheme()
    EpicIDContainer(
        usernameLabel = "",
        username = "AlexSample",
        setUsername = { _, _ -> },
        passwordLabel = "",
        password = "samplepass",
        setPassword = { },
        isPasskeyAvailable = true,
        loginMode = LoginMode.Local,
        onContinueSelected = { },
        onEditSelected = { },
        onLoginSelected = { },
        onPasskeySelected = { },
        organizationName = "Sample Clinic",
        isLoading = false,
        transitionModeForAXFocus = null,
        triggerUsernameFocusOnAppear = false,
        showForgotUsername = true,
        showForgotPassword = true,
        showExtraSupport = true,
        isMyChartCentral = false,
        showShimmer = true,
        onForgotEpicIDPasswordSelected = { },
        onForgotUsernameSelected = { },
        onForgotPasswordSelected = { },
        onExtraSupportSelected = { },
        onMyChartCentralSupportSelected = { },
        isVerifyingPasskey = false,
        scrollState = scrollState,
        theme = theme,
        localPasskeyModel = OrganizationCardViewModel.LocalPasskeyModel("", true, { }),
        modifier = Modifier.padding(16.dp),
    )
}

/**
 * Preview of OneField mode with the editable username field.
 */
@Preview(showBackground = true)
@Composable
fun PreviewEpicIDContainerOneField() {
    val scrollState = rememberScrollState()
    val theme = PEThemeProvider.getCurrentPETheme()
    EpicIDContainer(
        usernameLabel = "",
        username = "alex.sample@mail.example",
        setUsername = { _, _ -> },
        passwordLabel = "",
        password = "samplepass",
        setPassword = { },
        isPasskeyAvailable = true,
        loginMode = LoginMode.OneField,
        onContinueSelected = { },
        onEditSelected = { },
        onLoginSelected = { },
        onPasskeySelected = { },
        organizationName = "Sample Clinic",
        isLoading = false,
        transitionModeForAXFocus = null,
        triggerUsernameFocusOnAppear = false,
        showForgotUsername = true,
        showForgotPassword = true,
        showExtraSupport = true,
        isMyChartCentral = false,
        showShimmer = true,
        onForgotEpicIDPasswordSelected = { },
        onForgotUsernameSelected = { },
        onForgotPasswordSelected = { },
        onExtraSupportSelected = { },
        onMyChartCentralSupportSelected = { },
        isVerifyingPasskey = false,
        scrollState = scrollState,
        theme = theme,
        localPasskeyModel = OrganizationCardViewModel.LocalPasskeyModel("", false, { }),
        modifier = Modifier.padding(16.dp),
    )
}
