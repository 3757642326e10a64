/*
 * Builds the rounded, shadowed login card for one organization and picks which login form it shows
 * from the current login mode. The caller owns all data and actions: the card reads the flags and
 * text passed in and reports every tap through the callback parameters, mostly with the
 * composition's Context. Edit mode replaces the whole login area with a single remove-organization
 * button. A back button is tracked in local state, and for Epic ID it appears only after a delay,
 * so its fade and the card's resize follow the form fade. getChangeModeString supplies the label
 * for the change-mode link, and three previews render sample cards.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import androidx.activity.compose.BackHandler
import androidx.appcompat.content.res.AppCompatResources
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.models.LoginMode
import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel.BannerInfoModel
import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel.LocalPasskeyModel
import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel.LoginFeatureModel
import com.brivitra.patientengagement.authentication.login.models.OrganizationCardViewModel.LoginMethodModel
import com.brivitra.patientengagement.core.compose.PreviewTheme
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.LocalImageDataSource
import com.brivitra.patientengagement.core.model.LiveModel
import com.brivitra.patientengagement.core.session.IPEPhonebookEntry
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.ui.buttons.ControlType
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Duration in milliseconds of the card's fade and resize animations
 */
private const val AnimationDuration = 300

/**
 * Composes the organization card with its login container, Action Buttons, and Additional Features
 *
 * @param bannerInfo a model containing all necessary information for the OrganizationCardHeader
 * @param showChangeMode indicates whether the change mode button should be hidden or shown
 * @param showUsernameOptions indicates whether the forgot username button should be hidden or shown
 * @param showPasswordOptions indicates whether the forgot password button should be hidden or shown
 * @param showNeedHelp indicates whether the need help button should be hidden or shown
 * @param liveModel the model for displaying the covid status widget
 * @param isEditMode indicates whether the card is in edit mode or not
 * @param handleChangeMode the function to execute when the Change Mode button is selected
 * @param showBiometricLogin indicates whether or not the user can use biometrics to log in to this organization
 * @param showPasskeyLogin indicates whether or not the user can use unlock with passkey to log in to this organization
 * @param showSignUp indicates whether the sign up button should be hidden or shown
 * @param isLiveOnMyChartCentral indicates whether the organization is live on MyChart Central
 * @param hideLoginOptions flag to indicate whether the login options should be hidden; also hides the back button
 * @param hideSecondaryLogin flag to indicate whether the secondary login is hidden
 * @param showSecondaryUsername flag passed on to the Epic ID and secondary login containers
 * @param launchMyChartCentralSignUp the function for launching the MyChart Central onboarding flow
 * @param launchSignUp the function for launching the sign up web view
 * @param loginFeatures list of additional login features
 * @param loginMethods list of login methods
 * @param loginMode the loginMode of the organization - passed in to determine which container to display
 * @param myChartBrandName the brand name for MyChart
 * @param myChartCentralUsername the username for a user's MyChart Central account
 * @param onBiometricLoginSelected function to call on Biometric Login button clicked
 * @param onBackPressed the function to get executed when the back button is pressed
 * @param onContinueSelected the function to execute when the Continue button is selected
 * @param onEditPasskeyIdentifierSelected the function to execute when the Edit Identifier button is selected
 * @param onEditUsernameSelected the function to execute when the Edit Username button is selected
 * @param onCredentialLoginSelected the function to execute when the Login button is selected
 * @param onForgotEpicIDPasswordSelected the function to execute when the Forgot Epic ID password is selected
 * @param onForgotUsernameSelected the function to execute when the Forgot Username button is selected
 * @param onForgotPasswordSelected the function to execute when the Forgot Password button is selected
 * @param onMyChartCentralSupportSelected the function to execute when the need help button for MyChart Central is selected
 * @param onNeedHelpSelected the function to execute when the need help button is selected
 * @param onPasscodeSelected the function to get executed when the Passcode item in a login method is selected
 * @param onPasskeySelected the function to execute when the passkey button is selected
 * @param onRemoveOrgSelected the function to execute when the Remove Organization button is selected
 * @param source the data source for the image
 * @param orgName the name of the organization
 * @param password the password entered by the user
 * @param passwordLabel the password label to be shown to the user
 * @param entry the IPEPhonebook Entry used to determine the covid status view
 * @param scrollState state of the scrollable login view
 * @param setPassword function to call on password change
 * @param setUsername the function to get executed when the username has changed
 * @param showCovidStatusFlag flag to indicate if covid status needs to be shown or not
 * @param showSecondaryPasswordFlag flag to indicate if secondary password needs to be shown or not; disables
 * the back and change mode buttons while set
 * @param showEpicIdOptionsFlag flag to indicate if the Epic ID button of the secondary login needs to be shown or not
 * @param showLocalPasskeyFlag flag to indicate if unlock with passkey button needs to be shown or not
 * @param theme the current UI theming
 * @param username the username of the user for MyChart log in
 * @param usernameLabel the username label to be shown to the user
 * @param mode the mode for login (username and password, epic id, local)
 * @param showEpicIdUsernameFlag flag to indicate if epic id username needs to be shown or not
 * @param showSecondaryButtonsFlag flag to indicate if the secondary username and password should be shown or not;
 * disables the back and change mode buttons while set
 * @param localPasskeyModel object representing if there is a local passkey the username to prefill and the method
 * to call when a passkey is created or lost
 */
@Suppress("LongMethod")
@Composable
fun OrganizationCard(
    bannerInfo: BannerInfoModel?,
    showChangeMode: Boolean,
    showUsernameOptions: Boolean,
    showPasswordOptions: Boolean,
    showNeedHelp: Boolean,
    liveModel: LiveModel?,
    isEditMode: Boolean,
    handleChangeMode: (Context) -> Unit,
    showBiometricLogin: Boolean,
    showPasskeyLogin: Boolean,
    showSignUp: Boolean,
    isLiveOnMyChartCentral: Boolean,
    hideLoginOptions: Boolean,
    hideSecondaryLogin: Boolean,
    showSecondaryUsername: Boolean,
    launchMyChartCentralSignUp: (Context) -> Unit,
    launchSignUp: (Context) -> Unit,
    loginFeatures: List<LoginFeatureModel>,
    loginMethods: List<LoginMethodModel>,
    loginMode: LoginMode,
    myChartBrandName: String,
    myChartCentralUsername: String,
    onBiometricLoginSelected: () -> Unit,
    onBackPressed: (Context) -> Unit,
    onContinueSelected: (Context) -> Unit,
    onEditPasskeyIdentifierSelected: (Context) -> Unit,
    onEditUsernameSelected: (Context) -> Unit,
    onCredentialLoginSelected: (Context) -> Unit,
    onForgotEpicIDPasswordSelected: (Context) -> Unit,
    onForgotUsernameSelected: (Context) -> Unit,
    onForgotPasswordSelected: (Context) -> Unit,
    onMyChartCentralSupportSelected: () -> Unit,
    onNeedHelpSelected: () -> Unit,
    onPasscodeSelected: (Context) -> Unit,
    onPasskeySelected: () -> Unit,
    onRemoveOrgSelected: (Context, String) -> Unit,
    source: IImageDataSource?,
    orgName: String,
    password: String,
    passwordLabel: String,
    entry: IPEPhonebookEntry?,
    scrollState: ScrollState,
    setPassword: (String) -> Unit,
    setUsername: (String, LoginMode) -> Unit,
    showCovidStatusFlag: Boolean,
    showSecondaryPasswordFlag: Boolean,
    showEpicIdOptionsFlag: Boolean,
    showLocalPasskeyFlag: Boolean,
    theme: IPETheme,
    username: String,
    usernameLabel: String,
    mode: LoginMode?,
    showEpicIdUsernameFlag: Boolean,
    showSecondaryButtonsFlag: Boolean,
    localPasskeyModel: LocalPasskeyModel
) {
    // Context handed to nearly every callback below. It is captured once here because click
    // lambdas are not composable and cannot read LocalContext themselves.
    val context = LocalContext.current
    // Scope bound to this composition. It is used only to run the TalkBack scroll-to-top
    // animations from click handlers, and its coroutines are cancelled when the card leaves the
    // composition.
    val scope = rememberCoroutineScope()
    // May be null when no software keyboard controller is available. Every hide call below uses a
    // safe call, so it simply does nothing in that case.
    val keyboardController = LocalSoftwareKeyboardController.current

    // True only for the EpicID login mode. It decides the one-second wait before the back button
    // appears, the longer resize animation and the extra top padding on the back link.
    val isEpicID = (loginMode is LoginMode.EpicID)
    // A back button applies to the Epic ID and Local modes unless login options are hidden. For
    // example, Local with hideLoginOptions false gives true, while EpicID with hideLoginOptions
    // true gives false, which also turns off the system back handler below.
    val shouldAddBackButton = (isEpicID || loginMode is LoginMode.Local) && !hideLoginOptions

    // Visible state of the back button, which lags behind shouldAddBackButton. It starts equal to
    // it, so a card first composed in EpicID or Local shows the button at once; later changes
    // arrive only through the effect below.
    var showBackButton by remember { mutableStateOf(shouldAddBackButton) }

    // The MyChart Central sign-up banner shows only when the organization is live there, login
    // options and secondary login are both shown, the card is not in edit mode and no Central
    // username is set. For example: live, not in edit mode, blank username and nothing hidden
    // gives true, while any non-blank Central username gives false.
    val showChangeModeLink by remember(isEditMode, isLiveOnMyChartCentral, hideLoginOptions, hideSecondaryLogin, myChartCentralUsername) {
        mutableStateOf(
            isLiveOnMyChartCentral && !hideLoginOptions && myChartCentralUsername.isBlank()
                    && !isEditMode && !hideSecondaryLogin
        )
    }

    // UI should not allow "Go Back" button or switching modes when in the middle of the local or epic id login process
    val disableUiForAlternateLogins = showSecondaryPasswordFlag || showSecondaryButtonsFlag

    // Runs each time isEditMode changes. Entering edit mode removes the login fields from the
    // card, and this hides any software keyboard that was open for them; leaving edit mode does
    // nothing here.
    LaunchedEffect(isEditMode) {
        if (isEditMode) {
            keyboardController?.hide()
        }
    }

    // Restarts whenever shouldAddBackButton flips and cancels any pending wait from the previous
    // run. If the flag flips back quickly, the delayed run never assigns its stale value.
    LaunchedEffect(shouldAddBackButton) {
        // Only the reveal in EpicID waits. Hiding the button, or showing it for Local, takes
        // effect at once.
        if (shouldAddBackButton && isEpicID) {
            // When selecting epic ID, wait for the animation of everything fading away before
            // allowing the layout to condense and show the back button.
            delay(1000L)
        }
        // Assigning the flag here, after the optional wait, is what drives both the
        // AnimatedVisibility of the back button and the resize duration chosen below.
        showBackButton = shouldAddBackButton
    }

    // While the back button is offered, the system back action goes to onBackPressed
    BackHandler(shouldAddBackButton) { onBackPressed(context) }

    // Outer scrolling column holding the card and a trailing keyboard spacer. The same scroll
    // state is passed into the Epic ID form and is scrolled to the top by the back and change-mode
    // handlers.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .verticalScroll(scrollState)
    ) {
        // The card itself. The shadow is applied before the background and both use the same 18dp
        // rounded shape, so the shadow follows the rounded corners. The 4dp padding leaves room
        // for the 4dp shadow on every side.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(Alignment.Top)
                .padding(4.dp)
                .shadow(elevation = 4.dp, shape = RoundedCornerShape(18.dp))
                .background(Color.White, shape = RoundedCornerShape(18.dp))
        ) {
            // The header is drawn in both normal and edit mode and receives isEditMode so it can
            // adapt.
            OrganizationCardHeader(
                bannerInfo,
                source,
                myChartBrandName,
                isEditMode,
                theme
            )

            // The banner sits between the header and the login form. Tapping it launches the
            // MyChart Central sign-up flow with the captured context.
            if (showChangeModeLink) {
                EpicIDLoginBanner(
                    onClick = { launchMyChartCentralSignUp(context) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp),
                    theme = theme
                )
            }

            // Everything from the login form down to the extra features exists only outside edit
            // mode. Because showChangeModeLink is also false in edit mode, a card in edit mode
            // holds only the header and the remove button.
            if (!isEditMode) {
                // Cross-fades the login form over 300ms when loginMode changes. The contentKey
                // maps each mode to one of four fixed strings, and AnimatedContent animates only
                // when that key changes, so two modes that give the same key swap without a fade.
                AnimatedContent(
                    targetState = loginMode,
                    modifier = Modifier.fillMaxWidth(),
                    transitionSpec = {
                        ContentTransform(
                            targetContentEnter = fadeIn(
                                animationSpec = tween(AnimationDuration)
                            ),
                            initialContentExit = fadeOut(
                                animationSpec = tween(AnimationDuration)
                            )
                        )
                    },
                    label = "editMode fade",
                    contentKey = {
                        @Suppress("SpellCheckingInspection")
                        when (it) {
                            is LoginMode.EpicIDContainer -> "EpicID"
                            is LoginMode.HideAll -> "HideAll"
                            is LoginMode.Secondary -> "Secondary"
                            is LoginMode.UsernamePassword -> "UsernamePassword"
                        }
                    }
                ) { loginMode ->
                    when (loginMode) {
                        is LoginMode.Secondary -> {
                            // Inside this content lambda, loginMode is the state handed in by
                            // AnimatedContent and shadows the parameter, so an exiting form keeps
                            // rendering its own mode during the fade. The Central Epic ID button
                            // needs both the options flag and a non-blank Central username; for
                            // example, flag true with username "" gives false.
                            val showCentralEpicIdButton = showEpicIdOptionsFlag && myChartCentralUsername.isNotBlank()
                            // The standalone password button is offered only when neither the
                            // secondary password step nor the secondary buttons step is running.
                            val showPasswordButtonStandalone = !disableUiForAlternateLogins

                            // Arguments are positional, so their order must match the
                            // SecondaryLoginContainer parameter list exactly. Neighbours such as
                            // the three leading Booleans and the lambdas share types, so a swap
                            // would still compile.
                            SecondaryLoginContainer(
                                showBiometricLogin,
                                showPasskeyLogin,
                                showCentralEpicIdButton,
                                onBiometricLoginSelected,
                                onEditPasskeyIdentifierSelected,
                                {
                                    // Adapts the Context-taking callback to a no-argument click by
                                    // supplying the captured context.
                                    onPasscodeSelected(context)
                                },
                                {
                                    // Forwards to onPasskeySelected. The same callback is also
                                    // wired to the passkey action of the Epic ID form below.
                                    onPasskeySelected()
                                },
                                myChartCentralUsername,
                                loginMethods,
                                mode,
                                showSecondaryButtonsFlag,
                                showPasswordButtonStandalone,
                                showSecondaryUsername,
                                theme,
                                Modifier
                                    .padding(top = 4.dp)
                            )
                        }
                        is LoginMode.EpicIDContainer -> EpicIDContainer(
                            usernameLabel,
                            username,
                            setUsername,
                            passwordLabel,
                            password,
                            setPassword,
                            showLocalPasskeyFlag,
                            loginMode,
                            onContinueSelected,
                            onEditUsernameSelected,
                            {
                                // Credential login is reported with the captured context through
                                // the same callback that the username and password form uses.
                                onCredentialLoginSelected(context)
                            },
                            {
                                onPasskeySelected()
                            },
                            orgName,
                            showSecondaryPasswordFlag,
                            mode,
                            showEpicIdUsernameFlag,
                            showUsernameOptions,
                            showPasswordOptions,
                            showNeedHelp,
                            hideLoginOptions,
                            showSecondaryUsername,
                            onForgotEpicIDPasswordSelected,
                            onForgotUsernameSelected,
                            onForgotPasswordSelected,
                            onNeedHelpSelected,
                            onMyChartCentralSupportSelected,
                            showSecondaryButtonsFlag,
                            scrollState,
                            theme,
                            localPasskeyModel,
                            Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 12.dp)
                        )
                        is LoginMode.HideAll -> {}
                        is LoginMode.UsernamePassword -> UsernameAndPasswordContainer(
                            usernameLabel,
                            username,
                            setUsername,
                            passwordLabel,
                            password,
                            setPassword,
                            { onCredentialLoginSelected(context) },
                            mode,
                            showUsernameOptions,
                            showPasswordOptions,
                            showNeedHelp,
                            onForgotUsernameSelected,
                            onForgotPasswordSelected,
                            onNeedHelpSelected,
                            theme,
                            localPasskeyModel,
                            Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 24.dp)
                        )
                    }
                }
                // Animates the size change as the back button appears or disappears
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier
                        .animateContentSize(
                            animationSpec = tween(
                                // When pressing the epic ID button we add a larger time to the layout size
                                // change
                                durationMillis = if (showBackButton && isEpicID) {
                                    // One second matches the back button's fade-in and the wait in
                                    // the effect above. On an Epic ID reveal, the card grows at
                                    // the same pace as the button appears.
                                    1000
                                } else {
                                    // All other size changes use the shared 300ms duration,
                                    // including the back button disappearing. For example, leaving
                                    // Epic ID sets showBackButton false, so the shrink takes
                                    // 300ms.
                                    AnimationDuration
                                }
                            )
                        )
                ) {
                    // Fades in over 1000ms but leaves instantly through a zero-length fade-out.
                    // Removal therefore does not wait on a fade, and only the 300ms size animation
                    // of the column remains.
                    AnimatedVisibility(
                        visible = showBackButton,
                        enter = fadeIn(animationSpec = tween(1000)),
                        exit = fadeOut(animationSpec = tween(0))
                    ) {
                        // The back link is disabled while a secondary login step is running, in
                        // the same way as the change-mode link, the action buttons and the extra
                        // features.
                        CoreButton(
                            {
                                // With TalkBack on, the scroll to the top starts in a coroutine
                                // and is not awaited, so it runs alongside the back action below.
                                if (AccessibilityUtil.isTalkBackEnabled(context)) {
                                    scope.launch {
                                        scrollState.animateScrollTo(0)
                                    }
                                }
                                // Reported with the captured context. This is the same callback
                                // that the system back handler calls.
                                onBackPressed(context)
                                // The keyboard is hidden after the back action, whichever form
                                // comes next.
                                keyboardController?.hide()
                            },
                            modifier = Modifier
                                .align(Alignment.CenterHorizontally)
                                .padding(
                                    top = if (isEpicID) {
                                        // Adds 16dp above the link only in Epic ID mode; Local
                                        // mode gets no top padding here.
                                        16.dp
                                    } else 0.dp
                                )
                                .padding(horizontal = 32.dp)
                                .fillMaxWidth(),
                            type = CoreButton.ButtonType.STANDARD,
                            controlType = ControlType.LINK,
                            enabled =  !disableUiForAlternateLogins,
                            text = stringResource(R.string.wp_core_mychartweb_back),
                            priority = ButtonPriority.SECONDARY,
                            tone = ButtonTone.POSITIVE,
                            theme = theme,
                            drawable = null
                        )
                    }
                }
                // Enters and exits with the Column scope's default fade and vertical expand or
                // shrink when showChangeMode changes.
                AnimatedVisibility(visible = showChangeMode) {
                    // Link asking the caller to switch login mode. Its label is built by
                    // getChangeModeString only while showChangeMode is true; otherwise it is an
                    // empty string.
                    CoreButton(
                        {
                            // Same TalkBack scroll-to-top as the back link, and it is likewise not
                            // awaited before handleChangeMode runs.
                            if (AccessibilityUtil.isTalkBackEnabled(context)) {
                                scope.launch {
                                    scrollState.animateScrollTo(0)
                                }
                            }
                            handleChangeMode(context)
                        },
                        modifier = Modifier
                            .align(alignment = Alignment.CenterHorizontally)
                            .padding(top = 12.dp)
                            .padding(horizontal = 24.dp)
                            .fillMaxWidth(),
                        type = CoreButton.ButtonType.LINK,
                        enabled =  !disableUiForAlternateLogins,
                        text = if (showChangeMode) getChangeModeString(context, loginMode, usernameLabel, passwordLabel, isLiveOnMyChartCentral, orgName) else "",
                        priority = ButtonPriority.PRIMARY,
                        tone = ButtonTone.POSITIVE,
                        theme = theme
                    )
                }
                // Fixed 8dp gap between the mode links and the action buttons.
                Spacer(modifier = Modifier.height(8.dp))

                // Sign-up and help actions. The fifth argument enables them only when no secondary
                // login step is running, and sign-up is adapted to a no-argument click using the
                // captured context.
                ActionButtonsContainer(
                    showNeedHelp,
                    showSignUp,
                    { launchSignUp(context) },
                    onNeedHelpSelected,
                    !disableUiForAlternateLogins,
                    theme,
                    Modifier
                        .fillMaxWidth()
                        .wrapContentWidth()
                        .padding(horizontal = 16.dp)
                        .padding(top = 16.dp)
                )

                // The status widget needs a phonebook entry. If the flag is set but entry is null,
                // nothing is drawn here.
                if (showCovidStatusFlag && entry != null) {
                    PreLoginCovidStatusWidget(
                        liveModel,
                        entry,
                        theme,
                        Modifier.padding(top = 8.dp)
                    )
                }
                // The extra features list is the last item inside the card. Like the action
                // buttons, it is disabled during a secondary login step.
                ExtraFeaturesContainer(loginFeatures, !disableUiForAlternateLogins, theme, modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentWidth()
                    .padding(top = 16.dp))
            }
            // Counterpart of the non-edit branch above: in edit mode this remove button is the
            // only control under the header.
            if (isEditMode) {
                CoreButton(
                    {
                        // Passes orgName together with the context. The card itself removes
                        // nothing and leaves that to the caller.
                        onRemoveOrgSelected(context, orgName)
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp, vertical = 8.dp),
                    type = CoreButton.ButtonType.STANDARD,
                    text = stringResource(id = R.string.wp_login_remove_org_button),
                    priority = ButtonPriority.SECONDARY,
                    tone = ButtonTone.NEGATIVE,
                    theme = theme,
                    drawable = AppCompatResources.getDrawable(
                        context,
                        R.drawable.wp_icon_cancel
                    )
                )
            }
        }
        // Sits after the card inside the scrolling column. Its height comes from imePadding, which
        // adds scroll room below the card equal to the keyboard inset while the keyboard is open.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .imePadding()
        )
    }
}

/**
 * Makes a string to place on the change mode button
 */
private fun getChangeModeString(
    context: Context,
    loginMode: LoginMode,
    usernameLabel: String,
    passwordLabel: String,
    isLiveOnMyChartCentral: Boolean,
    orgName: String
): String {
    // A blank label falls back to the generic username string. That fallback is used only by the
    // override branches below, because each default branch tests the raw labels instead.
    val username = if (usernameLabel.isBlank()) context.getString(R.string.wp_login_username) else usernameLabel
    // For example, passwordLabel "PIN" with a blank usernameLabel gives password "PIN" and
    // username the generic username string.
    val password = if (passwordLabel.isBlank()) context.getString(R.string.wp_login_password) else passwordLabel
    // Each branch matches a mode by equality. Any mode not listed falls through to else and gives
    // an empty label.
    return when (loginMode) {
        // The two-field mode and the one-field mode below both offer the same generic
        // other-options text.
        LoginMode.UsernamePassword -> context.getString(R.string.wp_login_use_other_options)
        LoginMode.OneField -> context.getString(R.string.wp_login_use_other_options)
        // EpicID offers a return to the organization's own username. orgName is always inserted,
        // and the username label is added only when one is set.
        LoginMode.EpicID -> if (usernameLabel.isBlank()) {
            context.getString(R.string.wp_login_use_username_default, orgName)
        } else {
            context.getString(R.string.wp_login_use_username_override, orgName, username)
        }
        // Local mode offers Epic ID as the alternative and takes no format arguments.
        LoginMode.Local -> context.getString(R.string.wp_login_use_epic_id)
        // Secondary mode chooses by MyChart Central status: live organizations mention username or
        // Epic ID, and others mention username or password.
        LoginMode.Secondary -> if (isLiveOnMyChartCentral) {
            if (usernameLabel.isBlank()) {
                context.getString(R.string.wp_login_use_username_or_epic_id_default)
            } else {
                context.getString(R.string.wp_login_use_username_or_epic_id_override, username)
            }
        } else {
            // The default text needs both labels to be blank; if either is set, the override
            // receives both values. In the example above, a blank usernameLabel with passwordLabel
            // "PIN" selects the override with the generic username string and "PIN".
            if (usernameLabel.isBlank() && passwordLabel.isBlank()) {
                context.getString(R.string.wp_login_use_username_or_password_default)
            } else {
                context.getString(R.string.wp_login_use_username_or_password_override, username, password)
            }
        }
        else -> ""
    }
}

/**
 * Preview of the card in edit mode with the username and password mode. isEditMode is the seventh
 * positional argument and is true, so only the header and the remove button render.
 */
@Preview(showBackground = true)
@Composable
fun PreviewOrganizationCardWithRemoveOrg() {
    val context = LocalContext.current
    val bannerInfo = BannerInfoModel()
    val features = emptyList<LoginFeatureModel>()

    val loginMethods = emptyList<LoginMethodModel>()
    val loginMode = LoginMode.UsernamePassword

    // The cast requires the header drawable resource to be a bitmap.
    val drawable = AppCompatResources.getDrawable(context, R.drawable.mychart_header) as BitmapDrawable
    val source = LocalImageDataSource(drawable)
    val entry: IPEPhonebookEntry? = null
    // Created directly instead of remembered, so it starts at offset 0 each time the preview
    // recomposes.
    val scrollState = ScrollState(0)
    // Uses an empty username, a false flag and a no-op callback; the third preview passes true as
    // the flag instead.
    val passkeyModel = LocalPasskeyModel("", false) {}
    // The first eight arguments are positional in parameter order and the rest are named. Named
    // arguments may appear in any order, which is why onContinueSelected and onBackPressed swap
    // places across the previews.
    OrganizationCard(
        bannerInfo,
        true,
        true,
        true,
        true,
        null,
        true,
        {},
        showBiometricLogin = true,
        showPasskeyLogin = true,
        showSignUp = true,
        isLiveOnMyChartCentral = true,
        hideLoginOptions = false,
        hideSecondaryLogin = false,
        showSecondaryUsername = true,
        launchMyChartCentralSignUp = {},
        launchSignUp = {},
        loginFeatures = features,
        loginMethods = loginMethods,
        loginMode = loginMode,
        myChartBrandName = "MyChart",
        myChartCentralUsername = "",
        onBiometricLoginSelected = {},
        onContinueSelected = {},
        onBackPressed = {},
        onEditPasskeyIdentifierSelected = {},
        onEditUsernameSelected = {},
        onCredentialLoginSelected = {},
        onForgotEpicIDPasswordSelected = {},
        onForgotUsernameSelected = {},
        onForgotPasswordSelected = {},
        onMyChartCentralSupportSelected = {},
        onNeedHelpSelected = {},
        onPasscodeSelected = {},
        onPasskeySelected = {},
        onRemoveOrgSelected = { _: Context, _: String -> },
        source = source,
        orgName = "Conservancy Park Clinics",
        password = "",
        passwordLabel = "",
        entry = entry,
        scrollState = scrollState,
        setUsername = { _, _ -> },
        setPassword = {},
        showCovidStatusFlag = false,
        showSecondaryPasswordFlag = false,
        showEpicIdOptionsFlag = true,
        showLocalPasskeyFlag = true,
        theme = PreviewTheme,
        username = "",
        usernameLabel = "",
        mode = null,
        showEpicIdUsernameFlag = false,
        showSecondaryButtonsFlag = false,
        localPasskeyModel = passkeyModel,
    )
}

/**
 * Preview of the secondary login mode outside edit mode, with a status message, one extra feature,
 * and the sign-up, help and change-mode links all shown.
 */
@Preview(showBackground = true)
@Composable
fun PreviewOrganizationCardWithSecondaryLogin() {
    val context = LocalContext.current
    // Status text with isStatusPending false; the third preview sets it to true.
    val bannerInfo = BannerInfoModel(
        bannerText = "Potions are on sale this week!",
        isBannerWarning = false
    )
    val drawable = AppCompatResources.getDrawable(context, R.drawable.read_indicator_beaker) as BitmapDrawable
    val source = LocalImageDataSource(drawable)
    // One extra feature with the beaker image and a no-op action, giving ExtraFeaturesContainer
    // one item to lay out.
    val feature = LoginFeatureModel(source, "Buy magic potions") {}
    val features: List<LoginFeatureModel> = listOf(feature)

    val loginMethods = emptyList<LoginMethodModel>()
    val loginMode = LoginMode.Secondary

    // The organization header uses a different image from the feature icon.
    val sourceOrg = LocalImageDataSource(
        AppCompatResources.getDrawable(
            context,
            R.drawable.mychart_header
        ) as BitmapDrawable
    )
    // With a null entry, the status widget is skipped even if the status flag were set.
    val entry: IPEPhonebookEntry? = null
    val scrollState = ScrollState(0)
    val passkeyModel = LocalPasskeyModel("", false) {}
    OrganizationCard(
        bannerInfo,
        true,
        true,
        true,
        true,
        null,
        false,
        {},
        showBiometricLogin = true,
        showPasskeyLogin = true,
        showSignUp = true,
        isLiveOnMyChartCentral = true,
        hideLoginOptions = false,
        hideSecondaryLogin = false,
        showSecondaryUsername = true,
        launchMyChartCentralSignUp = {},
        launchSignUp = {},
        loginFeatures = features,
        loginMethods = loginMethods,
        loginMode = loginMode,
        myChartBrandName = "MyChart",
        myChartCentralUsername = "",
        onBiometricLoginSelected = {},
        onBackPressed = {},
        onContinueSelected = {},
        onEditPasskeyIdentifierSelected = {},
        onEditUsernameSelected = {},
        onCredentialLoginSelected = {},
        onForgotEpicIDPasswordSelected = {},
        onForgotUsernameSelected = {},
        onForgotPasswordSelected = {},
        onMyChartCentralSupportSelected = {},
        onNeedHelpSelected = {},
        onPasscodeSelected = {},
        onPasskeySelected = {},
        onRemoveOrgSelected = { _: Context, _: String -> },
        source = sourceOrg,
        orgName = "Conservancy Park Clinics",
        password = "",
        passwordLabel = "",
        entry = entry,
        scrollState = scrollState,
        setUsername = { _, _ -> },
        setPassword = {},
        showCovidStatusFlag = false,
        showSecondaryPasswordFlag = false,
        showEpicIdOptionsFlag = true,
        showLocalPasskeyFlag = true,
        theme = PreviewTheme,
        username = "",
        usernameLabel = "",
        mode = null,
        showEpicIdUsernameFlag = false,
        showSecondaryButtonsFlag = false,
        localPasskeyModel = passkeyModel,
    )
}

/**
 * Renders the OneField mode, which getChangeModeString labels with the same other-options string
 * as UsernamePassword.
 */
@Preview(showBackground = true)
@Composable
fun PreviewOrganizationCardWithUsernamePasswordLogin() {
    val context = LocalContext.current
    // Status text with isStatusPending true, for comparison with the second preview.
    val bannerInfo = BannerInfoModel(
        bannerText = "The potion shop will be closed on Wednesday in honor of Odin",
        isBannerWarning = true
    )
    val drawable = AppCompatResources.getDrawable(context, R.drawable.read_indicator_beaker) as BitmapDrawable
    val source = LocalImageDataSource(drawable)
    val feature = LoginFeatureModel(source, "Buy magic potions") {}
    val features: List<LoginFeatureModel> = listOf(feature)

    val loginMethods = emptyList<LoginMethodModel>()
    val loginMode = LoginMode.OneField

    val sourceOrg = LocalImageDataSource(
        AppCompatResources.getDrawable(
            context,
            R.drawable.mychart_header
        ) as BitmapDrawable
    )
    val entry: IPEPhonebookEntry? = null
    val scrollState = ScrollState(0)
    // Passes true as the second passkey model argument, unlike the other two previews.
    val passkeyModel = LocalPasskeyModel("", true) {}
    OrganizationCard(
        bannerInfo,
        true,
        true,
        true,
        true,
        null,
        false,
        {},
        showBiometricLogin = true,
        showPasskeyLogin = true,
        showSignUp = true,
        isLiveOnMyChartCentral = true,
        hideLoginOptions = false,
        hideSecondaryLogin = false,
        showSecondaryUsername = true,
        launchMyChartCentralSignUp = {},
        launchSignUp = {},
        loginFeatures = features,
        loginMethods = loginMethods,
        loginMode = loginMode,
        myChartBrandName = "MyChart",
        myChartCentralUsername = "",
        onBiometricLoginSelected = {},
        onBackPressed = {},
        onContinueSelected = {},
        onEditPasskeyIdentifierSelected = {},
        onEditUsernameSelected = {},
        onCredentialLoginSelected = {},
        onForgotEpicIDPasswordSelected = {},
        onForgotUsernameSelected = {},
        onForgotPasswordSelected = {},
        onMyChartCentralSupportSelected = {},
        onNeedHelpSelected = {},
        onPasscodeSelected = {},
        onPasskeySelected = {},
        onRemoveOrgSelected = { _: Context, _: String -> },
        source = sourceOrg,
        orgName = "Conservancy Park Clinics",
        password = "",
        passwordLabel = "",
        entry = entry,
        scrollState = scrollState,
        setUsername = { _, _ -> },
        setPassword = {},
        showCovidStatusFlag = false,
        showSecondaryPasswordFlag = false,
        showEpicIdOptionsFlag = true,
        showLocalPasskeyFlag = true,
        theme = PreviewTheme,
        username = "",
        usernameLabel = "",
        mode = null,
        showEpicIdUsernameFlag = false,
        showSecondaryButtonsFlag = false,
        localPasskeyModel = passkeyModel,
    )
}
