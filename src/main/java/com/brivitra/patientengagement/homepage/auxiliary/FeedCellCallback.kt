package com.brivitra.patientengagement.homepage.auxiliary

import android.content.Context
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.homepage.menu.MenuFeature

/**
 * The current-visit feature ("mychartnowhome") chosen from a feed card, carrying the card so that
 * the screen it opens can start from it.
 */
class FeedCellCallback(val cardProvider: MyChartNowCardProvider) : MenuFeature {

    override fun getId(): String = FEATURE_ID

    override fun getDisplayText(): CharSequence? = null

    override fun getIcon(context: Context?): IImageDataSource? = null

    override fun getLaunchUri(): String? = null

    override fun getSynonyms(): Array<String> = emptyArray()

    companion object {
        const val FEATURE_ID = "mychartnowhome"
    }
}
