/*
 * Draws a branded top app bar that morphs from a two-row expanded form to a single compact row as
 * a caller-supplied fraction falls from 1 to 0. CoreTopBar and CompactCoreTopBar both delegate to
 * BaseCoreTopBar. BaseCoreTopBar tints the system bars, reserves a spacer for the top gesture
 * inset when edge-to-edge is on, and then stacks two rows in a Box. Row1 holds either the
 * organization logo or a small title, plus the caller's actions. Row2 holds the large title with
 * the person's photo and is positioned by a custom measure policy driven by the fraction. The
 * previews render the bar at several fractions.
 */
package com.brivitra.patientengagement.core.compose.bar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemGestures
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat

import com.brivitra.patientengagement.core.component.util.applicationApi
import com.brivitra.patientengagement.core.component.util.refApi
import com.brivitra.patientengagement.core.compose.MyChartActivityTitleText
import com.brivitra.patientengagement.core.compose.image.EpicOrgBarLogo
import com.brivitra.patientengagement.core.compose.image.PersonPhoto
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils

/**
 * A base Top App Bar interface.
 *
 * @param [modifier] The modifier to be applied to the top bar.
 * @param [title] The title to display. Defaults to user's nickname if not specified.
 * @param [expandedFraction] A percent away from completely expanded to fully collapsed. 1 means fully expanded, 0 means fully collapsed.
 * @param [actions] A RowScope Composable function for adding options to the right of the title.
 * @param [person] The person object used for default title and user photo. If null, use current patient/user context.
 * @param [theme] The theme to refer to. If null, use static provider.
 * @param [windowInsets] The Window Insets of the app area.
 */
@Composable
fun CoreTopBar(
    modifier: Modifier = Modifier,
    title: String? = null,
    expandedFraction: Float = 1f,
    actions: @Composable (RowScope.() -> Unit),
    person: IPEPerson? = null,
    theme: IPETheme? = null,
    windowInsets: WindowInsetsCompat? = null,
) = BaseCoreTopBar(
    modifier = modifier,
    title = title,
    isExpanded = true,
    expandedFraction = expandedFraction,
    actions = actions,
    person = person,
    theme = theme,
    windowInsets = windowInsets
)

/**
 * A base Top App Bar interface.
 *
 * This is the same as [CoreTopBar] except it always stays as a compacted version and doesn't expand on scroll.
 */
@Composable
fun CompactCoreTopBar(
    modifier: Modifier = Modifier,
    title: String? = null,
    actions: @Composable (RowScope.() -> Unit),
    person: IPEPerson? = null,
    theme: IPETheme? = null,
    windowInsets: WindowInsetsCompat? = null,
) = BaseCoreTopBar(
    modifier = modifier,
    title = title,
    isExpanded = false,
    expandedFraction = 0f,
    actions = actions,
    person = person,
    theme = theme,
    windowInsets = windowInsets
)

/**
 * Shared implementation behind both public bars. isExpanded picks whether Row2 and the logo may
 * appear at all, while expandedFraction controls how far along the fade and slide they are.
 */
@Composable
private fun BaseCoreTopBar(
    modifier: Modifier = Modifier,
    title: String? = null,
    isExpanded: Boolean,
    expandedFraction: Float = 1f,
    actions: @Composable (RowScope.() -> Unit),
    person: IPEPerson? = null,
    theme: IPETheme? = null,
    windowInsets: WindowInsetsCompat? = null,
) {
    // A caller-supplied theme wins over the static provider, and every row below reads its colors
    // from this one resolved theme.
    val theme = theme ?: PEThemeProvider.currentTheme
    // A host request to hide the toolbar forces the compact form even for CoreTopBar. A null
    // refApi leaves the passed value unchanged.
    val isExpanded = if (refApi?.shouldHideToolBar() == true) false else isExpanded
    val statusBarColor = theme.getBrandedColor(IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR)
    // Colors the system bars with the same tint that fills the spacer below, so the status area
    // and the spacer match.
    SystemBarsUtils.ApplyColorToSystemBars(statusBarColor)
    Column() {
        // The spacer height is only nonzero under edge-to-edge. For example, a 150 px top gesture
        // inset at density 2 becomes 75 dp.
        val statusBarHeight = if (SystemBarsUtils.isEdgeToEdgeEnabled()) {
            val localDensity = LocalDensity.current
            // Pixel insets from the passed WindowInsetsCompat are converted to dp with the current
            // density. When no insets are passed, the Compose systemGestures insets supply the top
            // padding instead.
            windowInsets?.getInsets(WindowInsetsCompat.Type.systemGestures())?.let {
                with(localDensity) { it.top.toDp() }
            }
                ?: WindowInsets.systemGestures.asPaddingValues().calculateTopPadding()
            } else {
            0.dp
        }
        // The caller's modifier is chained here and again on the Box below, so anything it adds
        // applies to both the spacer and the bar.
        Spacer(modifier.run {
            this.background(statusBarColor)
                .fillMaxWidth()
                .height(statusBarHeight)
        })

        // Row1 and Row2 are both children of this Box, so they share its top-left origin and Row2
        // overlaps Row1 unless it is offset.
        Box(
            modifier = SystemBarsUtils.addEdgeToEdgePadding(
                modifier,
                windowInsets,
                addStartPadding = false,
                addTopPadding = false,
                addEndPadding = false,
                addBottomPadding = false
            )
                .background(Color.Transparent)
        ) {

            // Row 1: TopAppBar always exists to hold the action icons and the height of the top bar.
            CoreTopBarRow1(
                title = title,
                isExpanded = isExpanded,
                expandedFraction = expandedFraction,
                actions = actions,
                person = person,
                theme = theme,
                windowInsets = windowInsets
            )

            // Row 2: If TopAppBar is expanded, Row2 would be below Row1, containing title and user image.
            if (isExpanded && expandedFraction > 0f) {
                // Keyed on expandedFraction so the placement lambda is rebuilt with the current
                // value; a policy kept from an earlier fraction would place Row2 at a stale
                // offset.
                val expandingHeightPolicy2 = remember(expandedFraction) {
                    MeasurePolicy { measurables, constraints ->
                        val placeable = measurables[0].measure(constraints)
                        val offsetY = (placeable.height * expandedFraction).toInt()
                        // The reported height is the child's own height plus its offset, so the
                        // Box grows as Row2 slides down and the whole row stays inside the bar.
                        layout(
                            width = constraints.maxWidth,
                            height = placeable.height + offsetY
                        ) {
                            // Row2 is pushed down by a share of its height. For example, a 56 px
                            // row at fraction 0.5 sits 28 px down, and at fraction 1 it sits a
                            // full row lower. The result is truncated toward zero by toInt.
                            placeable.placeRelative(IntOffset(0, offsetY))
                        }
                    }
                }
                Layout(
                    content = {
                        CoreTopBarRow2(
                            title = title,
                            expandedFraction = expandedFraction,
                            person = person,
                            theme = theme,
                            windowInsets = windowInsets
                        )
                    },
                    measurePolicy = expandingHeightPolicy2
                )
            }
        }
    }
}


/**
 * The always-present row that fixes the bar's height. It shows the fading logo while expanded past
 * 0.3 and the small title otherwise, with the caller's actions on the right.
 */
@Composable
private fun CoreTopBarRow1(
    modifier: Modifier = Modifier,
    title: String?,
    isExpanded: Boolean,
    expandedFraction: Float,
    actions: @Composable (RowScope.() -> Unit),
    person: IPEPerson?,
    theme: IPETheme,
    windowInsets: WindowInsetsCompat? = null
) {
    val barColor = theme.getBrandedColor(IPETheme.BrandedColor.BAR_TINT_COLOR)
    // Horizontal content padding is zeroed so the only side padding comes from the edge-to-edge
    // helper on the inner Row.
    TopAppBar(
        modifier = modifier,
        backgroundColor = barColor,
        contentPadding = PaddingValues(start = 0.dp, end = 0.dp)
    ) {
        Row(
            modifier = SystemBarsUtils.addEdgeToEdgePadding(
                Modifier,
                windowInsets,
                addStartPadding = true,
                addTopPadding = false,
                addEndPadding = true,
                addBottomPadding = false
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            // This spacer's weight of 1 mirrors the actions Row's weight of 1, keeping the
            // weight-2 center slot centered. On a 400 dp row, that gives 100, 200 and 100 dp.
            Spacer(Modifier.weight(1f))

            // Organization logo
            if (isExpanded && expandedFraction > 0.3f) {
                // Alpha maps fractions 0.3 through 1 onto 0 through 1. For example, 0.65 gives
                // 0.5. At 0.3 or below, this branch is skipped and the small title takes the slot.
                Box(
                    modifier = Modifier
                        .alpha((expandedFraction - 0.3f) / (1f - 0.3f))
                        .padding(6.dp)
                        .align(Alignment.CenterVertically)
                        .weight(2f)
                ) {
                    // The logo fills the weight-2 center slot inside 6 dp of padding.
                    EpicOrgBarLogo()
                }
            }
            else {
                // Small title
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .weight(2f)
                ) {
                    // The compact title shares the same center slot, so switching between logo and
                    // title never moves the actions.
                    TitleWithUserPhoto(
                        modifier = Modifier
                            .align(Alignment.Center),
                        title = title,
                        person = person,
                        theme = theme,
                    )
                }
            }

            // Right side of Row 1: optional actions
            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .align(Alignment.CenterVertically)
                    .weight(1f),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The caller's actions run in this RowScope and are end-aligned and vertically
                // centered in the right-hand slot.
                actions()
            }
        }
    }
}

/**
 * The expanded second row, showing the large title with the person's photo.
 */
@Composable
private fun CoreTopBarRow2(
    modifier: Modifier = Modifier,
    title: String?,
    expandedFraction: Float,
    person: IPEPerson?,
    theme: IPETheme,
    windowInsets: WindowInsetsCompat? = null,
) {
    val barColor = theme.getBrandedColor(IPETheme.BrandedColor.BAR_TINT_COLOR)
    // The whole row fades with expandedFraction, so it is fully opaque only at 1. Elevation is
    // zero.
    TopAppBar(
        modifier = modifier.alpha(expandedFraction),
        backgroundColor = barColor,
        elevation = 0.dp
    ) {
        // The side padding for edge-to-edge insets is added here, matching Row1 so both rows line
        // up horizontally.
        Row(
            modifier = SystemBarsUtils.addEdgeToEdgePadding(
                Modifier,
                windowInsets,
                addStartPadding = true,
                addTopPadding = false,
                addEndPadding = true,
                addBottomPadding = false
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Large title
            Box(
                modifier = modifier.fillMaxSize(),
            ) {
                // The same modifier parameter is applied to the TopAppBar, the Box and the title.
                // BaseCoreTopBar passes none, so each of them gets the empty Modifier.
                TitleWithUserPhoto(
                    modifier = modifier
                        .align(Alignment.Center),
                    title = title,
                    person = person,
                    theme = theme
                )
            }
        }
    }
}

/**
 * Draws a 30 dp person photo followed by the title text, centered vertically in a full-height Row.
 */
@Composable
private fun TitleWithUserPhoto(
    modifier: Modifier = Modifier,
    title: String?,
    person: IPEPerson?,
    theme: IPETheme,
) {
    // An explicit person wins, then the current patient context, then the current user context.
    // The result is null when applicationApi is null or neither context has a person.
    val person = person ?: (applicationApi?.currentPatientContext?.patient
        ?: applicationApi?.currentUserContext?.user)

    Row(
        modifier = modifier
            .fillMaxHeight(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        PersonPhoto(
            modifier = Modifier.size(30.dp),
            person = person,
        )

        // The title falls back to the resolved person's nickname and then to an empty string, so
        // the text call never receives null.
        MyChartActivityTitleText(
            title = title ?: person?.nickname ?: "",
            theme = theme,
        )
    }
}

@PreviewLightDark
@Composable
private fun CoreTopBarExpandedPreview() {
    // Supplies 150 px gesture insets on every side, so the edge-to-edge spacer and padding paths
    // run with known numbers.
    CoreTopBar(
        title = "Title",
        expandedFraction = 1f,
        actions = {},
        windowInsets = WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.systemGestures(), Insets.of(150, 150, 150, 150)).build()
    )
}

@PreviewLightDark
@Composable
private fun CoreTopBarPartial75Preview() {
    // At 0.75, the logo alpha is about 0.64, and Row2 is drawn at alpha 0.75 and offset by 75
    // percent of its height.
    CoreTopBar(
        title = "Title",
        expandedFraction = .75f,
        actions = {},
    )
}


@PreviewLightDark
@Composable
private fun CoreTopBar50Preview() {
    // At 0.5, the logo alpha is about 0.29, and Row2 sits halfway down.
    CoreTopBar(
        title = "Title",
        expandedFraction = .50f,
        actions = {},
    )
}

@PreviewLightDark
@Composable
private fun CoreTopBarSwitched25Preview() {
    // At 0.25, which is below 0.3, Row1 switches to the small title while Row2 is still drawn
    // faintly at alpha 0.25.
    CoreTopBar(
        title = "Title",
        expandedFraction = .25f,
        actions = {},
    )
}

@PreviewLightDark
@Composable
private fun CoreTopBarLongTitleExpandedPreview() {
    // Renders a long title with the default fraction of 1.
    CoreTopBar(
        title = "Title, Long Title, Very Long Title, Very Very Long Title",
        actions = {},
    )
}

@PreviewLightDark
@Composable
private fun CoreTopBarCollapsedPreview() {
    // At fraction 0, the Row2 condition fails, so only Row1 with the small title is composed.
    CoreTopBar(
        title = "Title",
        expandedFraction = 0f,
        actions = {},
    )
}

@PreviewLightDark
@Composable
private fun CoreTopBarLongTitleCollapsedPreview() {
    // Renders the long title without a fraction argument, so the default of 1 applies here.
    CoreTopBar(
        title = "Title, Long Title, Very Long Title, Very Very Long Title",
        actions = {},
    )
}
