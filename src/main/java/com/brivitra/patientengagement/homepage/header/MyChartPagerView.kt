/*
 * Shows one caller-supplied composable per page in a horizontal pager and draws a row of circular
 * dots over it, inside the same Box, that follow pagerState.currentPage. Neither composable
 * scrolls the pager itself. Taps on the dot area, or on single dots when locked, only pass a
 * target index to onClick, so the page changes only if that callback moves pagerState. When
 * pagerLocked is true, swiping is turned off and each dot becomes clickable, focusable and
 * labelled for screen readers.
 */
package com.brivitra.patientengagement.homepage.header

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.traversalIndex
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
internal fun MyChartPagerView(pagerState: PagerState, pagerLocked: Boolean, views: List<@Composable () -> Unit>, numPages: Int, selectedColor: Color, unselectedColor: Color, indicatorHeight: Dp, onClick: (index: Int) -> Unit, labelForAccessibility: String) {
    Box(modifier = Modifier.fillMaxWidth()) {
        // The pager takes its page count from pagerState, so views must have at least that many
        // entries; numPages only sizes the indicator.
        HorizontalPager(
            state = pagerState,
            userScrollEnabled = !pagerLocked,
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalAlignment = Alignment.Top
        ) { index ->
            views[index]()
        }
        PageIndicator(
            numPages = numPages,
            selectedPage = pagerState.currentPage,
            selectedColor = selectedColor,
            unselectedColor = unselectedColor,
            height = indicatorHeight,
            onClick = onClick,
            pagerLocked = pagerLocked,
            labelForAccessibility = labelForAccessibility
        )
    }
}

@Composable
fun PageIndicator(
    numPages: Int,
    selectedPage: Int,
    selectedColor: Color,
    unselectedColor: Color,
    height: Dp,
    onClick: (index: Int) -> Unit,
    pagerLocked: Boolean,
    labelForAccessibility: String
) {
    val indicatorSize = 7.dp
    val spaceBetweenIndicators = 8.dp
    // This is the dot row's full width, including an outer gap on each side. For 3 pages it is 7*3
    // + 8*4 = 53.dp.
    val indicatorStartTotalPadding = indicatorSize * numPages + spaceBetweenIndicators * (numPages + 1)
    // The width is turned into pixels so it can be compared with tap offsets. At density 2.0 the
    // 53.dp row is 106 px, and taps split left and right at 53 px.
    val widthPx = indicatorStartTotalPadding.value * LocalDensity.current.density
    // These state holders let the remembered tap handler and the dot lambdas read the latest page
    // and lock flag, not the values from when they were built.
    val selectedIndex = rememberUpdatedState(newValue = selectedPage)
    val pagerWasLocked = rememberUpdatedState(newValue = pagerLocked)

    Box(modifier = Modifier
        .fillMaxWidth()
        .height(height)
        .wrapContentHeight(Alignment.Bottom)) {
        // A tap on the right half of the dot area moves to the next page, on the left half to the previous one
        val pointerHandler: suspend PointerInputScope.() -> Unit = remember(widthPx, numPages, onClick, selectedIndex) {
            {
                // A tap exactly on the midpoint counts as right. A left tap on the first page or a
                // right tap on the last page does nothing. With 3 pages, a right tap on index 2 is
                // ignored.
                detectTapGestures(onTap = { tap ->
                    if (tap.x >= widthPx / 2 && selectedIndex.value < numPages - 1) {
                        onClick(selectedIndex.value + 1)
                    } else if (tap.x < widthPx / 2 && selectedIndex.value > 0) {
                        onClick(selectedIndex.value - 1)
                    }
                })
            }
        }
        // The tap target is 28.dp tall, much taller than the 7.dp dots. It wraps the row's width,
        // so tap x is measured from the row's left edge.
        Box(
            modifier = Modifier
                .height(28.dp)
                .wrapContentWidth()
                .align(Alignment.Center)
                .pointerInput(Unit, pointerHandler)
        ) {
            LazyRow(modifier = Modifier.align(Alignment.Center)) {
                items(numPages) { index ->
                    Spacer(modifier = Modifier.padding(horizontal = spaceBetweenIndicators / 2))
                    var finalModifier = Modifier
                        .size(indicatorSize)
                        .clip(CircleShape)
                        .background(
                            if (index == selectedPage) selectedColor
                            else unselectedColor
                        )
                    // Only in locked mode do dots get click, focus and accessibility semantics.
                    // Otherwise only the half-area tap rule applies.
                    if (pagerWasLocked.value) {
                        // The callback is keyed on onClick and index, so the clickable gets the
                        // same lambda across recompositions.
                        val callback = remember(onClick, index) { { onClick(index) } }
                        finalModifier = finalModifier.clickable(onClick = callback).focusable()

                        val semanticsModifier: SemanticsPropertyReceiver.() -> Unit = remember(index, selectedPage, labelForAccessibility) {{
                            // Labels are one-based. With the label "page", index 0 selected reads
                            // "Current page 1 selected." and index 1 reads "page 2.".
                            this.contentDescription = if (index == selectedPage) "Current "+labelForAccessibility+" ${index + 1} selected." else "$labelForAccessibility ${index + 1}."
                            // traversalIndex 2f places the dots after sibling nodes that have
                            // lower traversal indices when a screen reader moves through them.
                            traversalIndex = 2f
                        }}
                        finalModifier = finalModifier.semantics(mergeDescendants = false, semanticsModifier)
                    }
                    Box(modifier = finalModifier)
                    // A trailing gap after the last dot gives numPages + 1 gaps, which matches the
                    // width computed above.
                    if (index == numPages - 1) {
                        Spacer(modifier = Modifier.padding(horizontal = spaceBetweenIndicators / 2))
                    }
                }
            }
        }
    }
}
