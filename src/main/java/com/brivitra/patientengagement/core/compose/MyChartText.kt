package com.brivitra.patientengagement.core.compose

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp

/**
 * The colour a font ramp draws in: links take the organisation's link colour, subtle text is
 * dimmed, everything else takes the surrounding content colour.
 */
@Composable
private fun fontRampColor(fontRamp: FontRamp): Color {
    val contentColor = LocalContentColor.current
    return when (fontRamp) {
        FontRamp.Link -> {
            val theme = if (LocalInspectionMode.current) PreviewTheme else ContextProvider.getThemeForCurrentOrganization()
            theme?.let { Color(it.getBrandedColor(LocalContext.current, IPETheme.BrandedColor.LINK_COLOR)) } ?: contentColor
        }
        FontRamp.Subtle -> contentColor.copy(alpha = 0.7f)
        else -> contentColor
    }
}

/**
 * Plain text in one font ramp. colorArgb, when given, overrides the ramp's colour.
 */
@Composable
fun MyChartText(
    text: String,
    modifier: Modifier = Modifier,
    fontRamp: FontRamp = FontRamp.Body,
    textAlign: TextAlign? = null,
    colorArgb: Int? = null,
    maxLines: Int = Int.MAX_VALUE
) {
    Text(
        text = text,
        modifier = modifier,
        color = colorArgb?.let { Color(it) } ?: fontRampColor(fontRamp),
        textAlign = textAlign,
        maxLines = maxLines,
        style = fontRamp.textStyle
    )
}

/**
 * Text made of segments, each drawn in its own font ramp, weight and colour.
 */
@Composable
fun MyChartText(
    segments: List<MyChartTextSegment>,
    modifier: Modifier = Modifier,
    textAlign: TextAlign? = null,
    maxLines: Int = Int.MAX_VALUE
) {
    val spanStyles = segments.map { segment ->
        val style = segment.fontRamp.textStyle
        SpanStyle(
            color = segment.colorArgb?.let { Color(it) } ?: fontRampColor(segment.fontRamp),
            fontSize = style.fontSize,
            fontWeight = if (segment.attributes.contains(MyChartTextSegmentAttribute.BOLD)) FontWeight.Bold else style.fontWeight
        )
    }
    val annotated = buildAnnotatedString {
        segments.forEachIndexed { index, segment ->
            withStyle(spanStyles[index]) { append(segment.text) }
        }
    }
    Text(text = annotated, modifier = modifier, textAlign = textAlign, maxLines = maxLines)
}

/**
 * The same segmented text, for callers that name the segments textSegments.
 */
@Composable
fun MyChartText(
    textSegments: List<MyChartTextSegment>,
    modifier: Modifier = Modifier
) {
    MyChartText(segments = textSegments, modifier = modifier)
}
