/*
 * Shows the account settings screen as Compose content inside a host fragment: a view model is
 * built lazily from the fragment's context, and its groups and entries are drawn as cards with an
 * overlay that blocks input while work is in progress. Four local broadcast receivers are
 * registered in onCreate and removed in onDestroy. They pass app-foreground, push-registration and
 * push-status events to whichever entries implement the matching handler interfaces, and they
 * trigger view model refreshes. Activity results go through one stored listener, so
 * launchForResult must set that listener before it launches. A refresh can be requested with
 * setNeedsRefresh and runs once on the next resume.
 */
package epic.mychart.android.library.accountsettings.accountsettings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.compose.ComposableHostComponentFragment
import com.brivitra.patientengagement.core.compose.MyChartCard
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.compose.MyChartTextSegment
import com.brivitra.patientengagement.core.compose.MyChartTextSegmentAttribute
import com.brivitra.patientengagement.core.compose.MyChartToggleSwitch
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import epic.mychart.android.library.R
import epic.mychart.android.library.accountsettings.accountsettings.settings.CentralJumpEntry
import epic.mychart.android.library.accountsettings.accountsettings.settings.JumpSettingsEntry
import epic.mychart.android.library.accountsettings.accountsettings.settings.PushRegistrationHandler
import epic.mychart.android.library.accountsettings.accountsettings.settings.PushStatusListener
import epic.mychart.android.library.accountsettings.accountsettings.settings.SettingsEntry
import epic.mychart.android.library.accountsettings.accountsettings.settings.SettingsGroup
import epic.mychart.android.library.accountsettings.accountsettings.settings.ToggleSettingsEntry
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.springboard.BaseFeatureType

/**
 * Displays the view for the Account Settings interface.
 */
class AccountSettingsFragment : ComposableHostComponentFragment() {

    /**
     * Set through setNeedsRefresh and read only in onResume, which clears it before refreshing, so
     * each request causes exactly one refresh.
     */
    private var needsRefresh = false

    /**
     * Built on first access. createViewModel returns null when the fragment has no context yet,
     * and Kotlin's lazy caches that null too, so every use below is null-safe and a null view
     * model means nothing renders and broadcasts are ignored.
     */
    private val viewModel: AccountSettingsViewModel? by lazy { createViewModel() }

    private val appForegroundedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // In each group only the first entry that implements PushRegistrationHandler gets
            // onAppForegrounded, so a group with two such entries notifies just one of them.
            viewModel?.groups()?.forEach { section ->
                section.entries().filterIsInstance<PushRegistrationHandler>().firstOrNull()?.onAppForegrounded(context)
            }
        }
    }

    private val pushNotificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The failure toast needs the result extra to be present and false. A broadcast
            // without the extra shows no toast, and the false default of getBooleanExtra is never
            // used because hasExtra is checked first.
            if (intent.hasExtra("RegistrationIntentService#EXTRA_PUSH_NOTIFICATION_REGISTRATION_RESULT") &&
                !intent.getBooleanExtra("RegistrationIntentService#EXTRA_PUSH_NOTIFICATION_REGISTRATION_RESULT", false)
            ) {
                Toast.makeText(context, R.string.wp_account_settings_push_registration_failed_message, Toast.LENGTH_SHORT).show()
            }
            // Unlike the foreground receiver, this passes the completion intent to every
            // PushRegistrationHandler in every group, whether or not registration succeeded.
            viewModel?.groups()?.forEach { section ->
                section.entries().forEach { settingsEntry ->
                    if (settingsEntry is PushRegistrationHandler) {
                        settingsEntry.onRegistrationComplete(context, intent)
                    }
                }
            }
        }
    }

    private val pushNotificationStatusChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The fragment itself is passed, not the receiver's context, so the first
            // PushStatusListener in each group can act on the fragment.
            viewModel?.groups()?.forEach { section ->
                section.entries().filterIsInstance<PushStatusListener>().firstOrNull()?.onPushStatusChanged(this@AccountSettingsFragment, intent)
            }
        }
    }

    private val refreshAccountSettingsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Reloads the settings with the broadcast's context, whatever the fragment's resume
            // state is.
            viewModel?.refresh(context)
        }
    }

    /**
     * Registered in a field initializer because AndroidX requires registerForActivityResult to be
     * called before the fragment is created. Each result is handed to whatever listener is stored
     * at the time it arrives.
     */
    private val activityLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            activityResultListener?.invoke(result)
        }

    /**
     * Holds a single listener, so a second launchForResult before the first result returns
     * replaces it, and both results then go to the newer listener.
     */
    private var activityResultListener: ((ActivityResult) -> Unit)? = null

    fun setNeedsRefresh(value: Boolean) {
        needsRefresh = value
    }

    /**
     * The listener is stored before launching so that it is already in place when the result
     * callback runs.
     */
    fun launchForResult(intent: Intent, listener: (ActivityResult) -> Unit) {
        activityResultListener = listener
        activityLauncher.launch(intent)
    }

    @Composable
    override fun getTitle(): String {
        val context = LocalContext.current
        // The screen title comes from the feature type's name for the current context, not from a
        // string of its own.
        return BaseFeatureType.ACCOUNT_SETTINGS.getName(context)
    }

    @Composable
    override fun ComposableContent(paddingTop: Float) {
        // With a null view model the host shows its frame but no settings content.
        viewModel?.let { viewModel ->
            AccountSettingsView(viewModel, paddingTop)
        }
    }

    /**
     * Each receiver listens for exactly one local action string, and the four are paired with the
     * unregister calls in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        BroadcastManager.registerLocalReceiver(
            requireContext(),
            appForegroundedReceiver,
            "com.brivitra.patientengagement.application.broadcast.IApplicationComponentAPI#ACTION_APP_FOREGROUNDED"
        )
        BroadcastManager.registerLocalReceiver(
            requireContext(),
            pushNotificationReceiver,
            "epic.mychart.android.library.broadcast.RegistrationIntentService#ACTION_PUSH_NOTIFICATION_REGISTRATION_COMPLETE"
        )
        BroadcastManager.registerLocalReceiver(
            requireContext(),
            refreshAccountSettingsReceiver,
            "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_REFRESH_ACCOUNT_SETTINGS"
        )
        BroadcastManager.registerLocalReceiver(
            requireContext(),
            pushNotificationStatusChangedReceiver,
            "epic.mychart.android.library.broadcast.RegistrationIntentService#ACTION_PUSH_NOTIFICATION_STATUS_CHANGED"
        )
    }

    /**
     * Receivers stay registered for the whole fragment lifecycle, not just while it is resumed, so
     * broadcasts can update entries while the fragment is in the background.
     */
    override fun onDestroy() {
        super.onDestroy()

        BroadcastManager.unregisterReceiver(requireContext(), appForegroundedReceiver)
        BroadcastManager.unregisterReceiver(requireContext(), pushNotificationReceiver)
        BroadcastManager.unregisterReceiver(requireContext(), pushNotificationStatusChangedReceiver)
        BroadcastManager.unregisterReceiver(requireContext(), refreshAccountSettingsReceiver)
    }

    override fun onResume() {
        super.onResume()

        // The flag is cleared before the refresh so that a refresh which itself leads to another
        // resume does not repeat.
        if (needsRefresh) {
            needsRefresh = false
            viewModel?.refresh(requireContext())
        }

        // Runs on every resume, after any pending refresh has been started.
        viewModel?.onFragmentResumed(requireContext())
    }

    @Composable
    fun AccountSettingsView(viewModel: AccountSettingsViewModel, paddingTop: Float) {
        // The outer Box stacks the scrolling list and the optional blocking overlay, so the
        // overlay, declared second, is drawn on top.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .background(color = Color(PEThemeProvider.currentTheme.getBrandedColor(LocalContext.current, IPETheme.BrandedColor.BACKGROUND_COLOR))),
            contentAlignment = Alignment.TopStart
        ) {
            // Horizontal padding is 12dp, and vertical padding uses DEFAULT_SPACING (8dp).
            Column(
                modifier = Modifier
                    .padding(start = 12.dp, top = DEFAULT_SPACING.dp, end = 12.dp, bottom = DEFAULT_SPACING.dp)
                    .verticalScroll(state = expandBasedOnColumn()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Leaves room for the host's top bar, whose height arrives in paddingTop.
                Spacer(Modifier.height(height = paddingTop.dp))

                // Don't render anything if there isn't a completed list to show
                if (viewModel.isLoaded().value) {
                    // Counts only the groups actually drawn, so the 28dp gap falls between visible
                    // groups and never before the first. Example: with groups A (hidden), B and C,
                    // A is skipped, B draws with count 0 and no gap, and C gets the gap.
                    var shownGroupCount = 0
                    viewModel.groups().forEach { group ->
                        if (!viewModel.isShowingAllSettings() && !group.isVisible().value) {
                            return@forEach
                        }
                        if (shownGroupCount > 0) {
                            Spacer(Modifier.height(28.dp))
                        }
                        AccountSettingsGroupView(viewModel = viewModel, group = group)
                        shownGroupCount++
                    }
                }
                // Bottom spacer keeps the last card clear of the scroll end.
                Spacer(Modifier.height(height = 16.dp))
            }

            // Block input on the list while busy, dimming it while refreshing or before the first load
            if (viewModel.isRefreshing().value || viewModel.isProcessing().value || !viewModel.isLoaded().value) {
                // The overlay opacity follows state: before the first load or while refreshing it
                // is 0.3 (dimmed). When the view model is only processing on loaded data it is
                // 0.0, so the overlay is invisible but still takes the taps.
                var fadeTitleOpacity = 0.3f
                if (!viewModel.isRefreshing().value && viewModel.isLoaded().value) {
                    fadeTitleOpacity = 0.0f
                }

                // Because it fills the Box and sits above the Column, this overlay receives the
                // pointer events the list would otherwise get.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color(red = 0f, green = 0f, blue = 0f, alpha = fadeTitleOpacity))
                        .pointerInput(Unit, {}),
                    contentAlignment = Alignment.Center,
                ) {
                    // Only show the progress indicator if this is the initial load, i.e. if the user
                    // has never seen data on this view. Otherwise, this is a quiet load.
                    if (!viewModel.isLoaded().value) {
                        // The spinner uses the theme's tint color, so it matches the branded
                        // accent.
                        CircularProgressIndicator(
                            color = Color(PEThemeProvider.currentTheme.getBrandedColor(LocalContext.current,
                                IPETheme.BrandedColor.TINT_COLOR))
                        )
                    }
                }
            }
        }
    }

    @Composable
    private fun AccountSettingsGroupView(viewModel: AccountSettingsViewModel, group: SettingsGroup) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A header is drawn only when the group provides a text id, and it is marked as a
            // heading for accessibility.
            group.headerTextId()?.let { title ->
                MyChartText(title, Modifier.semantics { heading() }, FontRamp.H3)
            }

            group.footerSegments()?.let { footerText ->
                val footerIsTappable = group.footerAction() != null && !viewModel.isProcessing().value
                MyChartText(
                    segments = footerText,
                    modifier = Modifier.clickable(
                        enabled = footerIsTappable,
                        onClick = {
                            group.footerAction()?.invoke(viewModel, this@AccountSettingsFragment)
                        }
                    )
                )
            }

            // Every group's entries sit inside one card, spaced 12dp below the header and footer.
            MyChartCard(modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp)) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(0.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Same counting as for groups: a 1dp light-gray divider goes only between
                    // visible entries, never above the first.
                    var shownEntryCount = 0
                    group.entries().forEach { entry ->
                        if (!viewModel.isShowingAllSettings() && !entry.isVisible().value) {
                            return@forEach
                        }
                        if (shownEntryCount > 0) {
                            Spacer(modifier = Modifier
                                .height(1.dp)
                                .background(Color.LightGray)
                                .fillMaxWidth())
                        }
                        AccountSettingEntryView(
                            modifier = if (entry.isLocked()) {
                                Modifier
                                    .background(Color.Gray.copy(alpha = 0.2f))
                                    .padding(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 8.dp)
                            } else {
                                Modifier
                                    .padding(start = 12.dp, top = 8.dp, end = 12.dp, bottom = 8.dp)
                            },
                            entry = entry
                        )
                        shownEntryCount++
                    }
                }
            }
        }
    }

    @Composable
    private fun AccountSettingEntryView(modifier: Modifier, entry: SettingsEntry) {
        // Remembered so the same interaction source survives recomposition of this row.
        val interactionSource = remember { MutableInteractionSource() }
        // Example: an entry with a detail or a highlighted detail is top-aligned, so multi-line
        // text starts level with the title. An entry with neither is centered vertically in its
        // 52dp minimum height.
        val alignmentType = if (entry.detail().value != null || entry.highlightedDetail().value != null) {
            Alignment.Top
        } else {
            Alignment.CenterVertically
        }

        Row(modifier = modifier
            .height(IntrinsicSize.Max)
            .heightIn(min = 52.dp)
            .padding(top = 6.dp, bottom = 6.dp)
            .clickable(
                onClickLabel = if (entry is ToggleSettingsEntry && !entry.isInline().value) {
                    stringResource(R.string.wp_account_settings_toggle_new_page_ax_android)
                } else {
                    null
                },
                enabled = viewModel?.isProcessing()?.value == false,
                onClick = { entry.performAction(this@AccountSettingsFragment) }
            )
            .indication(
                interactionSource = interactionSource,
                indication = ripple(color = Color(PEThemeProvider.currentTheme.getBrandedColor(LocalContext.current,
                    IPETheme.BrandedColor.TINT_COLOR)))
            )
            .semantics(mergeDescendants = true) { }
            .then(if (entry is ToggleSettingsEntry) {
                Modifier.toggleable(
                    value = entry.isOn().value,
                    enabled = viewModel?.isProcessing()?.value == false,
                    onValueChange = { entry.performAction(this@AccountSettingsFragment) }
                )
            } else {
                Modifier
            })
            .clearAndSetSemantics {
                contentDescription = buildContentDescription(entry, requireContext())
            },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = alignmentType
        ) {

            // Central jump entries get a leading 40dp image column, and the trailing icon chosen
            // below depends on this flag.
            val isCentralJumpEntry = entry is CentralJumpEntry
            if (isCentralJumpEntry) {
                Column(modifier = Modifier
                    .fillMaxHeight()
                    .padding(4.dp)
                    .defaultMinSize(minWidth = 48.dp),
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top) {
                    Image(
                        modifier = Modifier.size(40.dp),
                        painter = painterResource(id = R.drawable.mychart_central_pink_circle),
                        contentDescription = null,
                    )
                    // The weighted spacer pushes the image to the top of the column, which fills
                    // the row's height.
                    Spacer(modifier = Modifier.weight(1f))
                }
            }

            // The text column takes all the width left after the optional leading column and the
            // trailing column.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                MyChartText(
                    listOf(MyChartTextSegment(
                        text = entry.title().value,
                        fontRamp = FontRamp.Body,
                        colorArgb = if (entry.isLocked()) Color.Gray.toArgb() else null))
                )

                // A highlighted detail is drawn bold and above the plain detail, and locked
                // entries gray out both.
                entry.highlightedDetail().value?.let { detailText ->
                    MyChartText(
                        segments = listOf(MyChartTextSegment(
                                text = detailText,
                                fontRamp = FontRamp.Subtle,
                                attributes = listOf(MyChartTextSegmentAttribute.BOLD),
                                colorArgb = if (entry.isLocked()) Color.Gray.toArgb() else null
                        )),
                        modifier = Modifier.padding(top = 8.dp)
                    )
                }

                entry.detail().value?.let { detailText ->
                    MyChartText(
                        segments = listOf(MyChartTextSegment(
                            text = detailText,
                            fontRamp = FontRamp.Subtle,
                            colorArgb = if (entry.isLocked()) Color.Gray.toArgb() else null
                        )),
                        modifier = Modifier.padding(top = 8.dp)
                    )
                }
            }

            // The trailing column is at least 48dp wide and right-aligned. CentralJumpEntry is
            // checked before JumpSettingsEntry, so it gets the outward-arrow icon rather than the
            // chevron. Entries of any other type get an empty column.
            Column(modifier = Modifier
                .fillMaxHeight()
                .padding(start = 16.dp, end = 4.dp)
                .defaultMinSize(minWidth = 48.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.End
            ) {
                if (isCentralJumpEntry) {
                    ShowJumpDetailEntry(entry as JumpSettingsEntry)
                } else if (entry is JumpSettingsEntry) {
                    ShowButtonDetailEntry(entry)
                } else if (entry is ToggleSettingsEntry) {
                    ShowToggleDetailEntry(entry)
                }
            }
        }
    }

    /**
     * Builds the spoken text in a fixed order: title, locked notice, on/off state, highlighted
     * detail, detail, external-jump notice, then central-jump notice, joined by newlines. Example:
     * a locked toggle that is on, with detail "X", gives title, locked string, on string, "X" on
     * four lines.
     */
    private fun buildContentDescription(entry: SettingsEntry, context: Context): String {
        val contentDescription = StringBuilder()
        contentDescription.append(entry.title().value)

        if (entry.isLocked()) {
            contentDescription.append("\n").append(context.getString(R.string.wp_account_settings_locked))
        }

        if (entry is ToggleSettingsEntry) {
            contentDescription.append("\n")
                .append(
                    if (entry.isOn().value) {
                        context.getString(R.string.wp_account_settings_toggle_on_ax)
                    } else {
                        context.getString(R.string.wp_account_settings_toggle_off_ax)
                    }
                )
        }

        entry.highlightedDetail().value?.let { detailText ->
            contentDescription.append("\n").append(detailText)
        }

        entry.detail().value?.let { detailText ->
            contentDescription.append("\n").append(detailText)
        }

        // Only toggle entries that open externally add the notice, which is formatted with the
        // app's display name.
        if (entry is ToggleSettingsEntry && entry.opensExternally().value) {
            contentDescription.append("\n")
                .append(
                    context.getString(
                        R.string.wp_account_settings_toggle_external_jump_ax,
                        getApplicationApi()?.getAppDisplayName(context)
                    )
                )
        }

        if (entry is CentralJumpEntry) {
            contentDescription.append("\n")
                .append(context.getString(R.string.wp_account_settings_mychart_central_jump_button_ax_description))
        }

        return contentDescription.toString()
    }

    @Composable
    private fun ColumnScope.ShowToggleDetailEntry(entry: ToggleSettingsEntry) {
        // An inline toggle shows a switch. With no detail text a weighted spacer goes above it, so
        // it is centered vertically; with detail text it sits at the top next to the title.
        if (entry.isInline().value) {
            if (entry.detail().value == null && entry.highlightedDetail().value == null) {
                Spacer(modifier = Modifier.weight(1f))
            }

            MyChartToggleSwitch(LocalContext.current, entry.isOn().value, PEThemeProvider.currentTheme)
            // This spacer takes up the space below the switch in both cases.
            Spacer(modifier = Modifier.weight(1f))
        } else {
            // A non-inline toggle shows its state as text: a check mark and bold "on" text in the
            // positive color when on, or plain subtle text when off, with gray replacing the color
            // for locked entries.
            if (entry.isOn().value) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    Image(
                        modifier = Modifier
                            .size(28.dp)
                            .padding(4.dp)
                            .background(
                                shape = CircleShape,
                                color = Color(PEThemeProvider.currentTheme.getBrandedColor(LocalContext.current, IPETheme.BrandedColor.POSITIVE_SEMANTIC_COLOR))
                            ),
                        painter = painterResource(R.drawable.wp_checkmark),
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(color = Color.White)
                    )
                    MyChartText(
                        listOf(MyChartTextSegment(
                            text = LocalContext.current.getString(R.string.wp_account_settings_toggle_on),
                            fontRamp = FontRamp.Subtle,
                            attributes = listOf(MyChartTextSegmentAttribute.BOLD),
                            colorArgb = if (entry.isLocked()) {
                                Color.Gray.toArgb()
                            } else {
                                PEThemeProvider.currentTheme.getBrandedColor(LocalContext.current, IPETheme.BrandedColor.POSITIVE_SEMANTIC_COLOR)
                            }
                        ))
                    )
                }
            } else {
                MyChartText(
                    listOf(MyChartTextSegment(
                        text = LocalContext.current.getString(R.string.wp_account_settings_toggle_off),
                        fontRamp = FontRamp.Subtle,
                        colorArgb = if (entry.isLocked()) Color.Gray.toArgb() else null
                    )),
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
            // The weighted spacers before and after the arrow center it vertically in the space
            // below the state text.
            Spacer(modifier = Modifier.weight(1f))

            Image(
                modifier = Modifier.size(28.dp),
                painter = painterResource(if (entry.opensExternally().value) {
                    R.drawable.box_with_outward_arrow
                } else {
                    R.drawable.arrowrightsmall
                }),
                contentDescription = null,
                colorFilter = ColorFilter.tint(color = Color.Gray),
                alpha = if (entry.isLocked()) 0.0f else 1.0f
            )
            Spacer(modifier = Modifier.weight(1f))
        }
    }

    @Composable
    private fun ColumnScope.ShowJumpDetailEntry(entry: JumpSettingsEntry) {
        // Weighted spacers on both sides center the 28dp icon vertically in the full-height
        // trailing column.
        Spacer(modifier = Modifier.weight(1f))
        Image(
            modifier = Modifier.size(28.dp),
            painter = painterResource(R.drawable.box_with_outward_arrow),
            contentDescription = null,
            colorFilter = ColorFilter.tint(color = Color.Gray),
            alpha = if (entry.isLocked()) 0.0f else 1.0f
        )
        Spacer(modifier = Modifier.weight(1f))
    }

    @Composable
    private fun ColumnScope.ShowButtonDetailEntry(entry: JumpSettingsEntry) {
        // Same layout as the jump icon, but with the chevron used for in-app navigation.
        Spacer(modifier = Modifier.weight(1f))
        Image(
            modifier = Modifier.size(28.dp),
            painter = painterResource(R.drawable.arrowrightsmall),
            contentDescription = null,
            colorFilter = ColorFilter.tint(color = Color.Gray),
            alpha = if (entry.isLocked()) 0.0f else 1.0f
        )
        Spacer(modifier = Modifier.weight(1f))
    }

    override fun shouldShowCloseButton(): Boolean {
        // This screen never shows a close button in the host.
        return false
    }

    override fun shouldShowUserInfoInNavBar(): Boolean {
        // The host's nav bar shows the signed-in user's info on this screen.
        return true
    }

    /**
     * Returns null when the fragment is not yet attached to a context. Because of the lazy
     * delegate, whichever result comes from the first access is kept.
     */
    private fun createViewModel(): AccountSettingsViewModel? {
        context?.let { context ->
            return AccountSettingsViewModel(false, context)
        }

        return null
    }

    companion object {
        /**
         * Used for the list's top and bottom padding, in dp.
         */
        private const val DEFAULT_SPACING = 8

        /**
         * Creates and returns an intent which will navigate the user to Account Settings
         */
        @JvmStatic
        fun makeIntent(context: Context): Intent {
            // Same as passing a null password, so the fragment gets an empty arguments bundle.
            return makeIntentWithPassword(context = context, password = null)
        }

        /**
         * Creates and returns an intent which will navigate the user to Account Settings
         * and immediately start the flow for editing the passcode
         */
        @JvmStatic
        fun makePasscodeIntent(context: Context): Intent {
            // The flag is put in the fragment's arguments, so it is present when the fragment is
            // created inside ComponentActivity.
            val accountSettingsFragment = AccountSettingsFragment().apply {
                val bundle = Bundle().apply {
                    putBoolean("EXTRA_OPEN_PASSCODE_IMMEDIATELY", true)
                }
                arguments = bundle
            }
            return ComponentActivity.makeIntent(context, accountSettingsFragment)
        }

        fun makeIntentWithPassword(context: Context, password: String?): Intent {
            val accountSettingsFragment = AccountSettingsFragment().apply {
                val bundle = Bundle().apply {
                    password?.let {
                        putString("EXTRA_VERIFIED_PASSWORD", it)
                    }
                }
                arguments = bundle
            }
            return ComponentActivity.makeIntent(context, accountSettingsFragment)
        }
    }
}
