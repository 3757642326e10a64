/*
 * Shows a dimmed dialog whose panel slides up from the bottom and lists the ways to recover login
 * credentials. ForgotLoginInformationScreen owns the dialog window, the scrim, the slide-in and
 * the insets. It places ForgotLoginInformationContent inside a Scaffold. The content picks which
 * headers, cards and links to show from boolean flags and hands every tap back through
 * caller-supplied callbacks. Support mode forces the ID section on and hides the username and
 * password cards. The preview renders the content alone with every section enabled.
 */
package com.brivitra.patientengagement.authentication.login.views

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.WindowManager
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import com.brivitra.patientengagement.core.compose.MyChartTextSegmentAttribute
import com.brivitra.patientengagement.core.compose.PreviewTheme
import com.brivitra.patientengagement.core.compose.bar.CompactCoreTopBar
import com.brivitra.patientengagement.core.compose.bar.menu.CoreBarMenu
import com.brivitra.patientengagement.core.compose.button.CoreButton
import com.brivitra.patientengagement.core.compose.button.icon.CoreCloseIconButton
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.ui.buttons.InteractableCard
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils

/**
 * Holds no state: each flag only decides what is composed, and each action is handed to the
 * caller. For example, showEpicIdSection = false with isSupportMode = true still shows the ID
 * section and hides both recovery cards. The help button still depends on showExtraSupport alone.
 */
@Composable
fun ForgotLoginInformationContent(
    usernameLabel: String,
    passwordLabel: String,
    showUsernameRecovery: Boolean,
    showPasswordRecovery: Boolean,
    showExtraSupport: Boolean,
    showEpicIdSection: Boolean,
    isSupportMode: Boolean,
    onForgotEpicID: (Context) -> Unit,
    onForgotUsernameSelected: (Context) -> Unit,
    onForgotPasswordSelected: (Context) -> Unit,
    onExtraSupportSelected: () -> Unit,
    onMyChartCentralSupportSelected: () -> Unit,
    theme: IPETheme,
    modifier: Modifier = Modifier
) {
    // The outer Box takes the caller's modifier, which carries the background and insets padding.
    // The inner Column fills it and scrolls, so every card stays reachable on short screens such
    // as landscape.
    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The Context is read here during composition and captured by the card lambdas,
            // because a composition local cannot be read inside a non-composable onClick.
            val context = LocalContext.current
            // The image is decorative: a null description plus clearAndSetSemantics keeps it out
            // of accessibility. size comes before padding, so the box is 175 dp tall and the
            // drawing area is 159 dp after the 16 dp top padding.
            Image(
                painter = painterResource(id = R.drawable.lock),
                contentDescription = null,
                modifier = Modifier
                    .size(175.dp)
                    .padding(top = 16.dp)
                    .align(Alignment.CenterHorizontally)
                    .clearAndSetSemantics { }
            )
            // The heading is centred, while all the section headers below are start-aligned with
            // 24 dp side insets.
            MyChartText(
                text = stringResource(R.string.wp_login_forgot_login_info),
                modifier = Modifier
                    .padding(16.dp)
                    .align(Alignment.CenterHorizontally),
                fontRamp = FontRamp.H1
            )
            Spacer(modifier = Modifier.size(8.dp))

            // The ID section appears when either the flag or support mode is set, so support mode
            // cannot leave the screen without its only remaining recovery path.
            if (showEpicIdSection || isSupportMode) {
                Spacer(modifier = Modifier.size(4.dp))
                // "I have an Epic ID" header
                MyChartText(
                    textSegments = listOf(
                        MyChartTextSegment(
                            text = stringResource(R.string.wp_login_i_have_epic_id),
                            fontRamp = FontRamp.Body,
                            attributes = listOf(MyChartTextSegmentAttribute.BOLD)
                        )
                    ),
                    modifier = Modifier
                        .padding(start = 24.dp, top = 4.dp, end = 24.dp, bottom = 4.dp).align(alignment = Alignment.Start)
                )
                // The same resource fills the format placeholder and is passed as the substring to
                // style, so both stay in step if the text changes. The spread operator is needed
                // because stringResource takes its format arguments as a vararg.
                val myChartCentralFaqButtonText: Array<Any> =
                    arrayOf(stringResource(R.string.wp_login_mychart_central_faq_page))
                // Text with a link to the MyChart Central FAQ page
                MyChartText(
                    textSegments = MyChartTextSegment.styleSubstringInText(
                        stringResource(
                            R.string.wp_login_go_to_central_faq,
                            *myChartCentralFaqButtonText
                        ),
                        stringResource(R.string.wp_login_mychart_central_faq_page),
                        MyChartTextSegment("", FontRamp.Subtle),
                        MyChartTextSegment("", FontRamp.Link)
                    ),
                    modifier = Modifier
                        .padding(start = 24.dp, end = 24.dp, bottom = 2.dp)
                        .align(alignment = Alignment.Start)
                        .clickable {
                            // The clickable modifier covers the whole text block, not only the
                            // styled link words.
                            onMyChartCentralSupportSelected()
                        }
                )

                // Resolved in composition because stringResource is composable and cannot be
                // called from the card's click lambda.
                val forgotEpicIDText =
                    stringResource(R.string.wp_login_forgot_epic_id_password)

                // Forgot Epic ID credentials button
                InteractableCard(
                    iconId = R.drawable.heartkey_with_circle,
                    text = forgotEpicIDText,
                    onClick = { onForgotEpicID(context) },
                    modifier = Modifier
                        .padding(horizontal = 24.dp, vertical = 8.dp)
                        .fillMaxWidth()
                )

                // Spacer and "I do not have an Epic ID" header for the credential recovery section
                if ((showUsernameRecovery || showPasswordRecovery) && !isSupportMode) {
                    // This second header is nested inside the ID-section block. It appears only
                    // when that section is shown, at least one recovery card follows, and support
                    // mode is off. Otherwise the header would sit above nothing.
                    Spacer(modifier = Modifier.size(32.dp))

                    MyChartText(
                        textSegments = listOf(
                            MyChartTextSegment(
                                text = stringResource(R.string.wp_login_i_do_not_have_epic_id),
                                fontRamp = FontRamp.Body,
                                attributes = listOf(MyChartTextSegmentAttribute.BOLD)
                            )
                        ),
                        modifier = Modifier
                            .padding(start = 24.dp, end = 24.dp)
                            .align(alignment = Alignment.Start)
                    )
                }
            }
            // In support mode this card is never shown, whatever showUsernameRecovery says.
            if (showUsernameRecovery && !isSupportMode) {
                // isBlank treats a whitespace-only label like an empty one. A label of " " gives
                // the default text, while a non-blank label is inserted into the override format
                // string.
                val usernameText = if (usernameLabel.isBlank()) {
                    stringResource(R.string.wp_login_recover_username_default)
                } else {
                    stringResource(R.string.wp_login_recover_username_override, usernameLabel)
                }

                InteractableCard(
                    iconId = R.drawable.idcard,
                    text = usernameText,
                    onClick = { onForgotUsernameSelected(context) },
                    modifier = Modifier
                        .padding(horizontal = 24.dp, vertical = 8.dp)
                        .fillMaxWidth()
                )
            }
            // The password card follows the same rule as the username card: hidden in support
            // mode, with the default or override text chosen by whether the label is blank.
            if (showPasswordRecovery && !isSupportMode) {
                // A blank or whitespace-only label selects the default text, and any other label
                // fills the override format's placeholder.
                val passwordText = if (passwordLabel.isBlank()) {
                    stringResource(R.string.wp_login_reset_password_default)
                } else {
                    stringResource(R.string.wp_login_reset_password_override, passwordLabel)
                }
                InteractableCard(
                    iconId = R.drawable.lockwithresetsymbol,
                    text = passwordText,
                    onClick = { onForgotPasswordSelected(context) },
                    modifier = Modifier
                        .padding(horizontal = 24.dp, vertical = 8.dp)
                        .fillMaxWidth()
                )
            }

            // The help button ignores isSupportMode and depends only on showExtraSupport.
            if (showExtraSupport) {
                CoreButton(
                    onClick = onExtraSupportSelected,
                    modifier = Modifier
                        .padding(horizontal = 24.dp, vertical = 24.dp)
                        .align(Alignment.CenterHorizontally)
                        .fillMaxWidth(),
                    type = CoreButton.ButtonType.LINK,
                    text = stringResource(R.string.wp_login_need_more_help),
                    theme = theme
                )
            }
        }
    }
}

/**
 * onDismiss is wired to both the dialog's own dismiss request and the close button in the top bar,
 * so the caller sees one path for both.
 */
@Composable
fun ForgotLoginInformationScreen(
    usernameLabel: String,
    passwordLabel: String,
    showUsernameRecovery: Boolean,
    showPasswordRecovery: Boolean,
    showExtraSupport: Boolean,
    showEpicIdSection: Boolean,
    isSupportMode: Boolean,
    onForgotEpicID: (Context) -> Unit,
    onForgotUsernameSelected: (Context) -> Unit,
    onForgotPasswordSelected: (Context) -> Unit,
    onExtraSupportSelected: () -> Unit,
    onMyChartCentralSupportSelected: () -> Unit,
    theme: IPETheme,
    onDismiss: () -> Unit
) {
    // Recreate the dialog when the orientation changes
    key(LocalConfiguration.current.orientation) {
        // decorFitsSystemWindows = false lets the dialog draw behind the system bars. The insets
        // are then applied by hand further down.
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(
                usePlatformDefaultWidth = true,
                decorFitsSystemWindows = false
            )
        ) {
            // remember is keyed on the view, so the context walk and window lookup run once per
            // dialog view rather than on every recomposition.
            val view = LocalView.current
            val (window, dialogWindow) = remember(view) {
                // The sequence unwraps each ContextWrapper through baseContext until it reaches an
                // Activity. It ends when a context is not a wrapper, and yields a null window if
                // no Activity is found.
                val window = generateSequence(view.context) { (it as? ContextWrapper)?.baseContext }
                    .firstOrNull { it is Activity }
                    .let { (it as? Activity)?.window }

                // The dialog's own window is reached through its parent view, and it is null when
                // that parent is not a DialogWindowProvider.
                val dialogWindow = (view.parent as? DialogWindowProvider)?.window

                window to dialogWindow
            }
            // A non-zero left navigation-bar inset means the bar sits on that side, as in some
            // landscape layouts. The flag chooses which layer receives that side's edge padding.
            val isLeftCutout = WindowInsets.navigationBars.getLeft(
                LocalDensity.current,
                LocalLayoutDirection.current
            ) > 0
            val isRightCutout = WindowInsets.navigationBars.getRight(
                LocalDensity.current,
                LocalLayoutDirection.current
            ) > 0

            // Give the dialog window the activity window's attributes, keeping its own window type
            SideEffect {
                // When either window could not be found, the dialog keeps its own attributes
                // unchanged.
                if (window != null && dialogWindow != null) {
                    val params = WindowManager.LayoutParams()
                    params.copyFrom(window.attributes)
                    // copyFrom also copies the activity's window type, so the dialog's type is
                    // restored afterwards. Only the other attributes are taken from the activity.
                    params.type = dialogWindow.attributes.type
                    dialogWindow.attributes = params
                }
            }
            // The half-transparent black Box covers the whole dialog window as a scrim behind the
            // sliding panel.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f))
            ) {

                // The state starts false and is flipped after the first composition, so
                // AnimatedVisibility sees a change and plays the enter slide. Starting at true
                // would show the panel without animating.
                var visible by remember { mutableStateOf(false) }

                LaunchedEffect(Unit) {
                    visible = true
                }
                // The offset lambdas return the full content height, so the panel starts and ends
                // exactly one panel height below its resting place at the bottom.
                AnimatedVisibility(
                    visible = visible,
                    modifier = Modifier.align(Alignment.BottomCenter),
                    enter = slideInVertically(
                        animationSpec = tween(durationMillis = 300),
                        initialOffsetY = { it }),
                    exit = slideOutVertically(
                        animationSpec = tween(durationMillis = 300),
                        targetOffsetY = { it })
                ) {
                    Box(modifier = Modifier.then(Modifier.fillMaxWidth())) {
                        // With edge-to-edge on, the Scaffold pads only the sides that have a
                        // navigation bar, and the content pads the opposite sides. The flags are
                        // complementary, so each side is padded on exactly one layer. Top is false
                        // on both layers.
                        Scaffold(
                            modifier =
                                if (SystemBarsUtils.isEdgeToEdgeEnabled()) {
                                    with(SystemBarsUtils) {
                                        Modifier.addEdgeToEdgePadding(
                                            left = isLeftCutout,
                                            top = false,
                                            right = isRightCutout
                                        )
                                    }
                                } else {
                                    // Without edge-to-edge, safeDrawingPadding keeps the whole
                                    // scaffold clear of system bars and cutouts on every side.
                                    Modifier.safeDrawingPadding()
                                },
                            topBar = {
                                CompactCoreTopBar(
                                    title = "",
                                    actions = {
                                        CoreCloseIconButton(
                                            onClick = onDismiss,
                                        )
                                        CoreBarMenu(menuItems = ComposableSingletonsForgotLoginInformationScreenKt.appPreferencesMenuItem)
                                    },
                                    theme = theme,
                                )
                            },
                            content = { paddingValues ->

                                ForgotLoginInformationContent(
                                    usernameLabel = usernameLabel,
                                    passwordLabel = passwordLabel,
                                    showUsernameRecovery = showUsernameRecovery,
                                    showPasswordRecovery = showPasswordRecovery,
                                    showExtraSupport = showExtraSupport,
                                    showEpicIdSection = showEpicIdSection,
                                    isSupportMode = isSupportMode,
                                    onForgotEpicID = onForgotEpicID,
                                    onForgotUsernameSelected = onForgotUsernameSelected,
                                    onForgotPasswordSelected = onForgotPasswordSelected,
                                    onExtraSupportSelected = onExtraSupportSelected,
                                    onMyChartCentralSupportSelected = onMyChartCentralSupportSelected,
                                    theme = theme,
                                    modifier = with(SystemBarsUtils) {
                                        // The white background comes before the padding, so the
                                        // padded margins are painted white too. The Scaffold's
                                        // paddingValues come last and keep the content below the
                                        // top bar.
                                        Modifier
                                            .then(Modifier.background(Color.White))
                                            .addEdgeToEdgePadding(
                                                top = false,
                                                left = !isLeftCutout,
                                                right = !isRightCutout
                                            )
                                            .padding(paddingValues)
                                    }
                                )

                            }
                        )
                    }
                }
            }
        }
    }
}

@Preview(name = "Forgot Login information")
@Composable
fun PreviewForgotLoginInformation() {
    // Blank labels make the preview show the default username and password texts.
    ForgotLoginInformationContent(
        usernameLabel = "",
        passwordLabel = "",
        showUsernameRecovery = true,
        showPasswordRecovery = true,
        showExtraSupport = true,
        showEpicIdSection = true,
        isSupportMode = false,
        onForgotEpicID = {},
        onForgotUsernameSelected = {},
        onForgotPasswordSelected = {},
        onExtraSupportSelected = {},
        onMyChartCentralSupportSelected = {},
        theme = PreviewTheme
    )
}
