package com.brivitra.patientengagement.homepage.auxiliary

import com.brivitra.patientengagement.core.ui.MyChartCardView

/**
 * A feed card of the patient's current visit: the screen it opens can start from the card's view.
 */
interface MyChartNowCardProvider {

    /** @return the card, or null before its views have been looked up */
    fun getMyChartNowCardView(): MyChartCardView?
}
