/*
 * Builds a full-screen, multi-step workflow screen. It has a patterned header band with a curved
 * edge, and a content area below or beside it that holds progress dots, a caller-supplied body and
 * buttons. CapturedWorkflowView reads its size from BoxWithConstraints and chooses a side-by-side
 * Row when width exceeds height, or a stacked Column otherwise. It passes the same
 * CapturedWorkflowDetails and orientation flag to HeaderView and ContentView. The header
 * background comes from HeaderBackgroundImage, which strokes the curve and tiles a bitmap clipped
 * to the path from calculateNegativeSpace. Orientation and the presence of header image content
 * decide whether the title and the back and cancel links sit in the header or in the content row.
 */
package com.brivitra.patientengagement.core.compose.capturedworkflow

import android.graphics.BitmapFactory
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.AndroidPath
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.core.view.WindowInsetsCompat
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.util.getApplicationApi
import com.brivitra.patientengagement.core.compose.MyChartText
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.buttons.ButtonPriority
import com.brivitra.patientengagement.core.ui.buttons.ButtonTone
import com.brivitra.patientengagement.core.utilities.SystemBarsUtils
import kotlin.math.max

/**
 * Design-time preview with header image content, two buttons and the first of four steps, with
 * both back and cancel links shown.
 */
@Preview
@Composable
private fun PreviewCapturedWorkflowView() {
    // Both ButtonDetail entries receive this same state object.
    val isLoading = remember { mutableStateOf(false) }
    CapturedWorkflowView(
        CapturedWorkflowDetails(
            activityTitle = "Activity Title",
            headerImageContent = {
                Box(Modifier.size(64.dp).background(Color.Gray))
            },
            bodyContent = {
                Box(Modifier.fillMaxWidth().height(200.dp).background(Color.White))
            },
            buttonContent = {
                BasicButtonView(
                    listOf(
                        ButtonDetail("Positive Action", {}, isLoading = isLoading),
                        ButtonDetail(
                            "Neutral Action",
                            {},
                            priority = ButtonPriority.TERTIARY,
                            tone = ButtonTone.NEUTRAL,
                            isLoading = isLoading
                        )
                    )
                )
            },
            progressDots = ProgressDotDetails(0, 4),
            showBackButton = true,
            showCancelButton = true,
        )
    )
}

/**
 * Its arguments match the first preview, so any difference in output comes only from the size the
 * preview host supplies.
 */
@Preview
@Composable
private fun PreviewCapturedWorkflowViewClipped() {
    val isLoading = remember { mutableStateOf(false) }
    CapturedWorkflowView(
        CapturedWorkflowDetails(
            activityTitle = "Activity Title",
            headerImageContent = {
                Box(Modifier.size(64.dp).background(Color.Gray))
            },
            bodyContent = {
                Box(Modifier.fillMaxWidth().height(200.dp).background(Color.White))
            },
            buttonContent = {
                BasicButtonView(
                    listOf(
                        ButtonDetail("Positive Action", {}, isLoading = isLoading),
                        ButtonDetail(
                            "Neutral Action",
                            {},
                            priority = ButtonPriority.TERTIARY,
                            tone = ButtonTone.NEUTRAL,
                            isLoading = isLoading
                        )
                    )
                )
            },
            progressDots = ProgressDotDetails(0, 4),
            showBackButton = true,
            showCancelButton = true,
        )
    )
}

/**
 * Orientation is never passed in; the landscape branch runs only when the preview host makes the
 * width larger than the height.
 */
@Preview
@Composable
private fun PreviewLandscapeCapturedWorkflowView() {
    val isLoading = remember { mutableStateOf(false) }
    CapturedWorkflowView(
        CapturedWorkflowDetails(
            activityTitle = "Activity Title",
            headerImageContent = {
                Box(Modifier.size(64.dp).background(Color.Gray))
            },
            bodyContent = {
                Box(Modifier.fillMaxWidth().height(200.dp).background(Color.White))
            },
            buttonContent = {
                BasicButtonView(
                    listOf(
                        ButtonDetail("Positive Action", {}, isLoading = isLoading),
                        ButtonDetail(
                            "Neutral Action",
                            {},
                            priority = ButtonPriority.TERTIARY,
                            tone = ButtonTone.NEUTRAL,
                            isLoading = isLoading
                        )
                    )
                )
            },
            progressDots = ProgressDotDetails(0, 4),
            showBackButton = true,
            showCancelButton = true,
        )
    )
}

/**
 * Without header image content, the header shrinks to the 15 percent branch in
 * CapturedWorkflowView.
 */
@Preview
@Composable
private fun PreviewCapturedWorkflowNoHeaderView() {
    val isLoading = remember { mutableStateOf(false) }
    CapturedWorkflowView(
        CapturedWorkflowDetails(
            activityTitle = "Activity Title",
            headerImageContent = null,
            bodyContent = {
                Box(Modifier.fillMaxWidth().height(200.dp).background(Color.White))
            },
            buttonContent = {
                BasicButtonView(
                    listOf(
                        ButtonDetail("Positive Action", {}, isLoading = isLoading),
                        ButtonDetail(
                            "Neutral Action",
                            {},
                            priority = ButtonPriority.TERTIARY,
                            tone = ButtonTone.NEUTRAL,
                            isLoading = isLoading
                        )
                    )
                )
            },
            progressDots = ProgressDotDetails(0, 4),
            showBackButton = true,
            showCancelButton = true,
        )
    )
}

/**
 * Combines the no-header case with the landscape branch, where the title moves into the content
 * row.
 */
@Preview
@Composable
private fun PreviewLandscapeCapturedWorkflowNoHeaderView() {
    val isLoading = remember { mutableStateOf(false) }
    CapturedWorkflowView(
        CapturedWorkflowDetails(
            activityTitle = "Activity Title",
            headerImageContent = null,
            bodyContent = {
                Box(Modifier.fillMaxWidth().height(200.dp).background(Color.White))
            },
            buttonContent = {
                BasicButtonView(
                    listOf(
                        ButtonDetail("Positive Action", {}, isLoading = isLoading),
                        ButtonDetail(
                            "Neutral Action",
                            {},
                            priority = ButtonPriority.TERTIARY,
                            tone = ButtonTone.NEUTRAL,
                            isLoading = isLoading
                        )
                    )
                )
            },
            progressDots = ProgressDotDetails(0, 4),
            showBackButton = true,
            showCancelButton = true,
        )
    )
}

/**
 * Composes the whole screen from details; windowInsets is passed through to the SystemBarsUtils
 * padding helpers in the header and content, and useCompatInsets is only read to decide whether a
 * system back handler is installed.
 */
@Composable
fun CapturedWorkflowView(
    details: CapturedWorkflowDetails,
    windowInsets: WindowInsetsCompat? = null,
    useCompatInsets: Boolean = true,
    enableCustomZoom: Boolean = true,
) {
    details.htmlString?.let { html ->
        HtmlWorkflowView(details, html, windowInsets, enableCustomZoom)
        return
    }
    // When neither flag is set, no handler is installed here, so system back is left to whatever
    // handles it further up.
    if (details.showBackButton || useCompatInsets) {
        // Keyed on details, so a new details instance rebuilds the lambda with its current
        // callbacks.
        val systemBackHandler = remember(details) {
            {
                // The system-back callback always runs first. The back-button callback follows
                // only when the back link is shown. Because the handler is always enabled, a back
                // press is consumed even when both callbacks are null.
                details.onSystemBackButtonPressed?.invoke()

                if (details.showBackButton) {
                    details.onBackButtonPressed?.invoke()
                }
            }
        }

        BackHandler(enabled = true, onBack = systemBackHandler)
    }

    // Configure the system bars for edge-to-edge or themed display
    if (SystemBarsUtils.isEdgeToEdgeEnabled()) {
        // Edge-to-edge windows get plain white bars; otherwise the app theme colours them.
        SystemBarsUtils.ApplyColorToSystemBars(color = Color.White)
    } else {
        SystemBarsUtils.ApplyThemeToSystemBars()
    }

    BoxWithConstraints(
        Modifier.background(colorResource(R.color.wp_ExtremelyLightGrey))
    ) {
        // Reassigned on every pass over the constraints. For example, 800 by 400 dp gives
        // landscape, and a square gives portrait.
        val isLandscape = remember { mutableStateOf(false) }
        isLandscape.value = maxWidth > maxHeight

        if (isLandscape.value) {
            // With header image content the Row splits evenly (0.5 and 0.5); without it the header
            // gets 0.15 and the content 0.85.
            val headerWeight = details.headerImageContent?.let { 0.5f } ?: 0.15f

            Row(Modifier.fillMaxSize()) {
                HeaderView(
                    details,
                    isLandscape.value,
                    Modifier.weight(headerWeight),
                    windowInsets
                )
                ContentView(
                    details,
                    isLandscape.value,
                    Modifier.weight(1f - headerWeight),
                    windowInsets
                )
            }
        } else {
            // For example, with a maxHeight of 800 dp the header is 320 dp with image content and
            // 120 dp without; the content column takes the rest.
            val headerHeight =
                details.headerImageContent?.let { maxHeight / 2.5f } ?: (maxHeight * 0.15f)
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The zIndex of 2 against the content's 1 makes the header draw over the content
                // wherever the two overlap.
                HeaderView(
                    details,
                    isLandscape.value,
                    Modifier
                        .zIndex(2f)
                        .height(headerHeight),
                    windowInsets
                )
                ContentView(
                    details,
                    isLandscape.value,
                    Modifier.zIndex(1f),
                    windowInsets
                )
            }
        }
    }
}

/**
 * The HTML form: the top bar, then the intro, the page (pinch zoom only when enableCustomZoom is
 * set) and the outro in one scrolling column; system back asks to leave the workflow.
 */
@Composable
private fun HtmlWorkflowView(
    details: CapturedWorkflowDetails,
    html: String,
    windowInsets: WindowInsetsCompat?,
    enableCustomZoom: Boolean
) {
    BackHandler(enabled = details.onExitWorkflowRequested != null) {
        details.onExitWorkflowRequested?.invoke()
    }
    Column(
        SystemBarsUtils.addEdgeToEdgePadding(
            Modifier.fillMaxSize().background(colorResource(R.color.wp_ExtremelyLightGrey)),
            windowInsets, true, true, true, true
        )
    ) {
        details.topBarComposable?.invoke()
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            details.htmlIntroComposable?.invoke()
            if (html.isNotEmpty()) {
                AndroidView(
                    factory = { context ->
                        WebView(context).apply {
                            settings.setSupportZoom(enableCustomZoom)
                            settings.builtInZoomControls = enableCustomZoom
                            settings.displayZoomControls = false
                        }
                    },
                    update = { it.loadDataWithBaseURL(null, html, "text/html", "utf-8", null) },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp)
                )
            }
            details.htmlOutroComposable?.invoke()
        }
    }
}

/**
 * Renders the top banner for the workflow.
 *
 * The banner includes the blurred background image, activity title, optional custom image content,
 * and cancellation & back buttons (when applicable) for both orientations.
 *
 * @param details The configuration for the workflow.
 * @param isLandscape Whether to show horizontal (landscape) or vertical layout.
 * @param modifier A modifier for layout reserving (can be size or weight) based on orientation.
 */
@Composable
private fun HeaderView(
    details: CapturedWorkflowDetails,
    isLandscape: Boolean,
    modifier: Modifier,
    windowInsets: WindowInsetsCompat?
) {
    // The background is drawn first. The column is stacked over it, and only the column's modifier
    // goes through addEdgeToEdgePaddingTop, so any padding that helper adds moves the title and
    // image but not the pattern.
    Box(modifier, Alignment.TopStart) {
        Box(modifier, Alignment.TopStart) {
            HeaderBackgroundImage(Modifier.fillMaxSize(), isLandscape)

            Box(
                SystemBarsUtils
                    .addEdgeToEdgePaddingTop(modifier.fillMaxSize(), windowInsets),
                Alignment.TopStart
            ) {
                Column(
                    Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Portrait top gap totals 20 dp: this 4 dp plus a Spacer of zero size padded 8
                    // dp above and below. Landscape gets 32 dp from the next line alone.
                    if (!isLandscape) {
                        Spacer(Modifier.height(4.dp))
                    }
                    Spacer(Modifier.padding(vertical = if (isLandscape) 16.dp else 8.dp))

                    // In landscape the title appears here only when header image content exists;
                    // the back and cancel links are never drawn here in that mode.
                    if (isLandscape) {
                        LandscapeActivityHeaderView(details, isLandscape)
                    } else {
                        PortraitActivityHeaderView(details = details, isLandscape = isLandscape)
                    }

                    // The 20 dp end padding in landscape keeps the image away from the curved
                    // right edge of the background.
                    Box(Modifier.padding(end = if (isLandscape) 20.dp else 0.dp), Alignment.TopStart) {
                        // The caller's image content receives the orientation flag so it can size
                        // itself; when null, the Box stays empty.
                        details.headerImageContent?.invoke(isLandscape)
                    }
                    // Landscape fills a small weighted share below the image; portrait adds 64 dp,
                    // which is 32 dp above and below a zero-size Spacer.
                    Spacer(if (isLandscape) Modifier.weight(0.08f) else Modifier.padding(vertical = 32.dp))
                }
            }
        }
    }
}

/**
 * Processes the provided dimensions of the drawn header space in order to produce the path of the
 * curved header region in which the background image is drawn.
 */
fun calculateNegativeSpace(
    horizOffset: Float = 0f,
    len: Float,
    wid: Float,
    curveAmt: Float,
    isLandscape: Boolean
): AndroidPath {
    // Portrait traces the left edge down, a curve across the bottom and the right edge up. For wid
    // 400, len 300 and curveAmt 32, the sides end at y 268, the control point sits at y 310, and
    // the curve's lowest point is 0.25·268 + 0.5·310 + 0.25·268 = 289. Landscape mirrors this on
    // the right edge: for wid 400 the curve runs from x 368 and bulges out to 389. horizOffset
    // pushes the straight sides outward past the bounds.
    val path = AndroidPath().apply {
        moveTo(-horizOffset, 0f)

        if (isLandscape) {
            lineTo(wid - curveAmt, 0f)
            quadraticBezierTo(wid + curveAmt / 2 - 6, len / 2, wid - curveAmt, len)
            lineTo(-horizOffset, len)
        } else {
            lineTo(-horizOffset, len - curveAmt)
            quadraticBezierTo(wid / 2, len + curveAmt / 2 - 6, wid + horizOffset, len - curveAmt)
            lineTo(wid + horizOffset, 0f)
        }

        // Closing adds the last straight edge back to the start, which is the top edge in portrait
        // and the left edge in landscape, giving a filled region to clip against.
        close()
    }

    return path
}

/**
 * Renders the header row with the back button, activity title and cancel button (when applicable).
 *
 * @param modifier A modifier for layout reserving (can be size or weight)
 * @param details The configuration for the workflow.
 * @param isLandscape Whether to show horizontal (landscape) or vertical layout.
 */
@Composable
private fun PortraitActivityHeaderView(
    modifier: Modifier = Modifier,
    details: CapturedWorkflowDetails,
    isLandscape: Boolean
) {
    // Weights split the row 1:2:1 for back, title and cancel. When only one link shows, a Spacer
    // of weight 1 stands in for the missing one so the title stays centred.
    Row(modifier.fillMaxWidth()) {
        // The orientation check matters because LandscapeActivityHeaderView reuses this function
        // with isLandscape true. In that case no link or spacer is drawn and only the title
        // remains.
        if (details.showBackButton && !isLandscape) {
            val backText = LocalContext.current.getString(R.string.wp_core_onboarding_back)
            // Keyed on details so the click lambda calls the callback of the current details
            // instance.
            val clickEvent: () -> Unit = remember(details) {
                { details.onBackButtonPressed?.invoke() }
            }
            MyChartText(
                text = backText,
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 16.dp)
                    .clickable(onClick = clickEvent),
                fontRamp = FontRamp.Link,
                textAlign = TextAlign.Start,
            )
        } else if (details.showCancelButton && !isLandscape) {
            Spacer(Modifier.weight(1f))
        }

        // An empty title is replaced by a weight-1 Spacer, so the links keep their positions at
        // the outer edges.
        if (details.activityTitle.isNotEmpty()) {
            // Marks the title as a heading for accessibility services and, when an accessibility
            // label is supplied, announces that label instead of the visible text.
            val accessibilityLabel: SemanticsPropertyReceiver.() -> Unit = remember(details) {
                {
                    this.heading()

                    details.activityTitleAccessibilityLabel?.let { label ->
                        this.contentDescription = label
                    }
                }
            }
            MyChartText(
                details.activityTitle, Modifier
                    .padding(bottom = 8.dp)
                    .semantics(properties = accessibilityLabel)
                    .weight(2f), FontRamp.Subtle, TextAlign.Center
            )
        } else {
            Spacer(Modifier.weight(1f))
        }

        // Mirrors the back-link branch on the right side. The two else branches together keep the
        // row symmetric whenever just one of the links is shown.
        if (details.showCancelButton && !isLandscape) {
            val cancelText = LocalContext.current.getString(R.string.wp_captured_workflow_cancel)
            val clickEvent: () -> Unit = remember(details) {
                { details.onCancelButtonPressed?.invoke() }
            }
            MyChartText(
                text = cancelText,
                modifier = Modifier
                    .weight(1f)
                    .padding(end = 16.dp)
                    .clickable(onClick = clickEvent),
                fontRamp = FontRamp.Link,
                textAlign = TextAlign.End,
            )
        } else if (details.showBackButton && !isLandscape) {
            Spacer(Modifier.weight(1f))
        }
    }
}

/**
 * Renders the landscape specific header view configuration, which shows the activity title
 * when header image content is present.
 *
 * @param details The configuration for the workflow.
 * @param isLandscape Whether to show horizontal (landscape) or vertical layout.
 */
@Composable
private fun LandscapeActivityHeaderView(details: CapturedWorkflowDetails, isLandscape: Boolean) {
    // The activity title shows next to the header icon if present; without an icon
    // it is shown in the content view instead.
    if (details.headerImageContent != null) {
        // isLandscape is true here, so only the title is drawn, with 20 dp of end padding; the
        // links appear in ContentView's row instead.
        PortraitActivityHeaderView(Modifier.padding(end = 20.dp), details, isLandscape)
    }

}

/**
 * Renders the tiled background image of the header, bordered by a blurred curve.
 *
 * @param modifier The modifier applied to the background.
 * @param isLandscape Whether the landscape layout is used.
 */
@Composable
private fun HeaderBackgroundImage(modifier: Modifier, isLandscape: Boolean) {
    // Decoded inside composition, so the resource is read again on every recomposition of this
    // function.
    val context = LocalContext.current
    val imageResource =
        BitmapFactory.decodeResource(context.resources, R.drawable.captured_workflow_icon_background)
    val bitmap = imageResource.asImageBitmap()
    // Converts 32 dp to pixels for the drawing code. For example, at density 2.0 it is 64 px.
    val curveAmt = 32 * context.resources.displayMetrics.density // 32.dp

    Box(modifier, Alignment.TopStart) {
        // Draw the curved edge of the header region
        val backgroundVisuals: DrawScope.() -> Unit = remember(isLandscape, curveAmt) {
            {
                // Only the curved edge is built and left open, so the stroke draws a single line
                // and not a closed outline.
                val width = size.width
                val height = size.height
                val path = AndroidPath()

                // The curve uses the same endpoints and control point as calculateNegativeSpace,
                // so the grey line follows the edge of the clipped pattern: the right edge in
                // landscape, the bottom edge in portrait.
                if (isLandscape) {
                    path.apply {
                        moveTo(width - curveAmt, 0f)
                        quadraticBezierTo(width + curveAmt / 2 - 6, height / 2, width - curveAmt, height)
                    }
                } else {
                    path.apply {
                        moveTo(0f, height - curveAmt)
                        quadraticBezierTo(width / 2, height + curveAmt / 2 - 6, width, height - curveAmt)
                    }
                }

                // Draw the path outline in gray.
                drawPath(
                    path = path, color = Color.Gray, style = Stroke(
                        width = max((2.dp.toPx()), 4f)
                    )
                )
            }
        }

        // Draw the curve outline blurred
        Canvas(
            modifier.blur(4.dp),
            backgroundVisuals
        )

        // Draw the tiled pattern image separately so that it is not blurred.
        val backgroundImage: DrawScope.() -> Unit = remember(curveAmt, isLandscape, bitmap) {
            {
                val width = size.width
                val height = size.height

                // Define the area that the background image shall be drawn on
                val path = calculateNegativeSpace(
                    len = height, wid = width, curveAmt = curveAmt, isLandscape = isLandscape
                )

                // The size is saved and the canvas state pushed so that the clip set below can be
                // undone in the finally block, even if drawing throws.
                val previousSize = drawContext.size
                drawContext.canvas.save()

                try {
                    // Intersect limits every tile to the curved region, so copies that run past
                    // the curve or the bounds are cut off.
                    drawContext.transform.clipPath(path, clipOp = ClipOp.Intersect)

                    val bitmapWidth = bitmap.width.toFloat()
                    val bitmapHeight = bitmap.height.toFloat()
                    // The extra column covers the partial tile at the right. For example, a width
                    // of 1080 with 256-pixel tiles gives 4 + 1 = 5 columns spanning 1280, and the
                    // clip trims the excess.
                    val numCols = (width / bitmapWidth).toInt() + 1

                    for (col in 0 until numCols) {
                        // Computed inside the column loop but always gives the same value: height
                        // divided by tile height, plus one for the partial row.
                        val numRows = (height / bitmapHeight).toInt() + 1

                        for (row in 0 until numRows) {
                            // Offsets are truncated to whole pixels. Tiles abut exactly only when
                            // the bitmap's dimensions are already integral, which they are for a
                            // decoded bitmap.
                            drawImage(
                                image = bitmap,
                                dstOffset = IntOffset(
                                    x = (col * bitmapWidth).toInt(),
                                    y = (row * bitmapHeight).toInt()
                                ),
                            )
                        }
                    }
                } finally {
                    // Clean up the values that we just applied so they don't impact the drawing for other areas of the screen
                    drawContext.canvas.restore()
                    // Restores the size saved before the clip. The restore above has already
                    // popped the clip, so later drawing on this canvas is not affected.
                    drawContext.size = previousSize
                }
            }
        }

        // Draw the actual background image onto the canvas
        Canvas(
            modifier,
            backgroundImage
        )
    }
}

/**
 * Renders the content view portion of the captured workflow
 *
 * @param details The configuration for the workflow.
 * @param isLandscape Whether to show horizontal (landscape) or vertical layout.
 * @param modifier A modifier for layout reserving (can be size or weight) based on orientation.
 */
@Composable
private fun ContentView(
    details: CapturedWorkflowDetails,
    isLandscape: Boolean,
    modifier: Modifier,
    windowInsets: WindowInsetsCompat?
) {
    // The outer Column stacks a weighted content part over the button box. Weight 1 on the inner
    // Column pushes the buttons to the bottom of the available height.
    Column(modifier = SystemBarsUtils.addEdgeToEdgePaddingBottom(modifier.fillMaxSize(), windowInsets)) {
        Column(Modifier.weight(1f, fill = true)) {
            // Landscape order is back link, spacer, optional title, dots, spacer, cancel link.
            // Portrait holds only the centred dots, because its links and title live in the
            // header.
            Row(
                modifier = Modifier
                    .padding(horizontal = 20.dp)
                    .padding(top = if (isLandscape) 32.dp else 8.dp)
                    .fillMaxWidth(),
                horizontalArrangement = if (isLandscape) Arrangement.spacedBy(8.dp) else Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (isLandscape) {
                    if (details.showBackButton) {
                        val backText = LocalContext.current.getString(R.string.wp_core_onboarding_back)
                        val clickEvent: () -> Unit = remember(details) {
                            { details.onBackButtonPressed?.invoke() }
                        }
                        MyChartText(
                            text = backText,
                            modifier = Modifier.clickable(onClick = clickEvent),
                            fontRamp = FontRamp.Link,
                            textAlign = TextAlign.Start
                        )
                    }
                    // This spacer pairs with the one after the dots, so the title and dots sit
                    // centred between the links.
                    Spacer(Modifier.weight(1f))
                }

                // This is the counterpart of LandscapeActivityHeaderView: in landscape the title
                // appears here only when the header has no image content, so it is shown exactly
                // once.
                if (isLandscape && details.headerImageContent == null && details.activityTitle.isNotEmpty()) {
                    val accessibilityLabel: SemanticsPropertyReceiver.() -> Unit = remember(details) {
                        {
                            this.heading()

                            details.activityTitleAccessibilityLabel?.let { label ->
                                this.contentDescription = label
                            }
                        }
                    }

                    MyChartText(
                        text = details.activityTitle,
                        modifier = Modifier.semantics(properties = accessibilityLabel),
                        fontRamp = FontRamp.Subtle,
                        textAlign = TextAlign.Center,
                    )
                }

                // The dots start at the left of their box in landscape and are centred in
                // portrait.
                val dotContainerAlignment = if (isLandscape) Alignment.CenterStart else Alignment.Center
                Box(
                    modifier = Modifier
                        .padding(top = 8.dp, bottom = 8.dp),
                    contentAlignment = dotContainerAlignment,
                ) {
                    // With no progressDots the Box still keeps its 8 dp top and bottom padding and
                    // stays in the row.
                    details.progressDots?.let { ProgressDotsView(it, isLandscape) }
                }

                if (isLandscape) {
                    Spacer(Modifier.weight(1f))

                    if (details.showCancelButton) {
                        val cancelText =
                            LocalContext.current.getString(R.string.wp_captured_workflow_cancel)
                        val clickEvent: () -> Unit = remember(details) {
                            { details.onCancelButtonPressed?.invoke() }
                        }
                        MyChartText(
                            text = cancelText,
                            modifier = Modifier.clickable(onClick = clickEvent),
                            fontRamp = FontRamp.Link,
                            textAlign = TextAlign.End,
                        )
                    }
                }
            }

            // The 8 dp gap below the dots row is added only when dots were requested.
            if (details.progressDots != null) {
                Spacer(modifier = Modifier.height(8.dp))
            }

            // applyBodyPadding chooses 20 dp or no horizontal inset for the caller's body, so
            // full-width content can opt out.
            Column(
                modifier = Modifier
                    .padding(horizontal = if (details.applyBodyPadding) 20.dp else 0.dp)
            ) {
                // Draw the workflow content passed in through the details
                details.bodyContent()
            }
        }

        // Render the action buttons passed in through the details
        Box(
            modifier = Modifier
                .padding(horizontal = 20.dp)
                .background(colorResource(R.color.wp_ExtremelyLightGrey))
                .padding(top = 4.dp)
                .padding(bottom = if (details.applyButtonPadding) 16.dp else 0.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // Buttons sit inside a 20 dp side inset with a 4 dp top gap, plus a 16 dp bottom gap
            // only when applyButtonPadding is set.
            details.buttonContent()
        }
    }
}

/**
 * Draws the progress dots based on the [details] and configuration
 *
 * @param details The values to use for determining progress
 * @param isLandscapeMode Whether the view is currently in landscape mode
 */
@Composable
private fun ProgressDotsView(details: ProgressDotDetails, isLandscapeMode: Boolean) {
    // Converts the zero-based currentStep to a one-based count for the spoken label. For example,
    // currentStep 0 of totalSteps 4 passes "1" and "4" to the format string.
    val currentStep = details.currentStep + 1
    val currentStepStr = currentStep.toString()
    val totalStepStr = details.totalSteps.toString()
    val progressLabel = LocalContext.current.getString(
        R.string.wp_captured_workflow_progress_dots,
        currentStepStr,
        totalStepStr
    )

    // With 0 or 1 total steps nothing is drawn, although the label string above is still built.
    if (details.totalSteps > 1) {
        // Passing true to semantics merges the dots into one node, so a screen reader reads the
        // single progress label with an image role instead of each dot separately.
        val accessibilityDetails: SemanticsPropertyReceiver.() -> Unit = remember(progressLabel) {
            {
                this.contentDescription = progressLabel
                this.role = Role.Image
            }
        }

        val rootNodeModifier = Modifier
            .padding(start = if (isLandscapeMode) 8.dp else 0.dp)
            .semantics(true, accessibilityDetails)

        LazyRow(
            modifier = rootNodeModifier,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // One dot per step, and the dot whose index equals currentStep is selected. If
            // currentStep is outside 0 until totalSteps, every dot is drawn unselected.
            items(details.totalSteps) { index ->
                val isSelected = index == details.currentStep
                ProgressDot(isSelected)
            }
        }
    }
}

/**
 * Draws a singular progress dot to represent the current step and state of the captured workflow
 */
@Composable
fun ProgressDot(isSelected: Boolean) {
    // A 50 percent corner radius rounds the full height, giving a circle at 8 by 8 dp and a pill
    // at 32 by 8 dp.
    val shape = RoundedCornerShape(50)
    val size: Dp = 8.dp

    // Any null along this chain, including a missing application API or theme, falls back to the
    // fixed colour parsed below.
    val colorByInt = getApplicationApi()?.getDefaultTheme()?.getBrandedColor(
        LocalContext.current, IPETheme.BrandedColor.TINT_COLOR
    )
    val color = Color(colorByInt ?: android.graphics.Color.parseColor("#246fb5"))

    // A selected dot is a 32 by 8 dp pill in the tint colour; all other dots are 8 dp grey
    // circles.
    Box(
        modifier = Modifier
            .size(width = if (isSelected) size * 4 else size, height = size)
            .clip(shape)
            .background(if (isSelected) color else Color.Gray),
    )
}
