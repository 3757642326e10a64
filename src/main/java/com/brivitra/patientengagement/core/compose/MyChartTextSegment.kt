package com.brivitra.patientengagement.core.compose

import com.brivitra.patientengagement.core.session.theme.styles.FontRamp

/**
 * One run of text in a MyChartText, with its own font ramp, attributes and an optional colour
 * (ARGB) that overrides the ramp's colour. annotationKey, when set, marks the run (e.g. a link)
 * with the ramp of the text around it.
 */
data class MyChartTextSegment(
    val text: String,
    val fontRamp: FontRamp,
    val attributes: List<MyChartTextSegmentAttribute> = emptyList(),
    val colorArgb: Int? = null,
    val annotationKey: FontRamp? = null
) {
    companion object {
        /**
         * Splits text around the first occurrence of substring. The surrounding parts take the
         * style of textSegment and the matched part the style of substringSegment (the segments'
         * own text is ignored). When substring is not found, the whole text takes textSegment's style.
         */
        @JvmStatic
        fun styleSubstringInText(
            text: String,
            substring: String,
            textSegment: MyChartTextSegment,
            substringSegment: MyChartTextSegment
        ): List<MyChartTextSegment> {
            val start = if (substring.isEmpty()) -1 else text.indexOf(substring)
            if (start < 0) {
                return listOf(textSegment.copy(text = text))
            }
            val end = start + substring.length
            val segments = ArrayList<MyChartTextSegment>()
            if (start > 0) {
                segments.add(textSegment.copy(text = text.substring(0, start)))
            }
            segments.add(substringSegment.copy(text = substring))
            if (end < text.length) {
                segments.add(textSegment.copy(text = text.substring(end)))
            }
            return segments
        }
    }
}
