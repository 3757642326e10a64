package com.brivitra.patientengagement.core.compose

/**
 * Extra styling a MyChartTextSegment can carry on top of its font ramp.
 */
enum class MyChartTextSegmentAttribute {
    BOLD
}
