/*
 * Renders a pregnancy progress card. bind copies gestational age, due date and size comparison
 * text into views found by bindViews, resolves a fruit-size image key, and records whether the
 * patient self-enrolled in a care plan. launchFeature reads that flag when it puts a confirmation
 * dialog in front of an unenroll action, which launches only after the user confirms; other
 * features launch straight through. Week-numbered icon keys are rewritten into fruit-name keys
 * using a fixed 42-entry table.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.feedcells

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.app.AlertDialog
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.homepage.FeedImageHelper
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.PregnancyHubProgressFeedItem
import com.brivitra.patientengagement.homepage.menu.MenuFeature

class LegacyPregnancyHubProgressFeedCell : FeedCell {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttrs: Int) : super(
        context,
        attrs,
        defStyleAttrs
    )

    private var head_icon: ImageLoaderImageView? = null
    private var gestationAge: MyChartTextView? = null
    private var dueDate: MyChartTextView? = null
    /**
     * Set on each bind and read when the unenroll dialog is built, so the dialog text matches the
     * most recently bound item.
     */
    private var hasSelfEnrolledInCarePlan: Boolean = false;

    /**
     * Calls the base launch directly, so a confirmed unenroll does not pass back through this
     * class's launchFeature and raise the dialog again.
     */
    private fun performFeature(context: Context?, person: IPEPerson?, feature: MenuFeature) {
        super.launchFeature(context, person, feature)
    }

    companion object {
        /**
         * Indexed by week minus one, covering weeks 1 through 42; weeks 1 to 3 share the same
         * entry.
         */
        private final val sizeNames: Array<out String> = arrayOf(
            "smallerthanpoppyseed", "smallerthanpoppyseed", "smallerthanpoppyseed",
            "poppyseed", "sunflowerseed",
            "pea", "blueberry", "raspberry", "cherry", "strawberry", "lime", "plum",
            "peach", "lemon", "apple", "pear", "avocado", "bellpepper",
            "mango", "artichoke", "pomegranate", "grapefruit", "papaya",
            "rutabaga", "cauliflower", "lettuce", "acornsquash", "cabbage", "durian",
            "coconut", "jicama", "pineapple", "cantaloupe",
            "butternutsquash", "honeydewmelon", "celery", "wintermelon", "leek", "rhubarb",
            "pumpkin", "watermelon", "jackfruit"
        )
    }

    override fun bind(baseFeedItem: BaseFeedItem?) {
        // Unlike the sibling cells, any other item type returns before the base binding runs, so
        // the cell is left untouched.
        if (baseFeedItem !is PregnancyHubProgressFeedItem) {
            return
        }
        super.bind(baseFeedItem)

        gestationAge?.text = baseFeedItem.gestationAgeDisplayText
        dueDate?.text = baseFeedItem.dueDateFormattedDisplayText
        displayTextControl.setDisplayText(baseFeedItem.sizeComparisonDisplayText, null)
        val imageDataSource: IImageDataSource? =
            FeedImageHelper.getImageDataSource(
                context,
                mapSizeIconKey(baseFeedItem)
            )
        head_icon?.setImage(imageDataSource, null, null, null, null)
        hasSelfEnrolledInCarePlan = baseFeedItem.hasSelfEnrolledInCarePlan
    }

    /**
     * Gets the key to be used for the image descriptor for the size icon of the pregnancy fruit.
     * Keys containing "pregnancyhub_progresssizew" carry a week number after the "w" that is mapped manually.
     * The "size" part of the key is obtained by querying the name from the `sizeNames` array.
     * So, since 7w is "blueberry", its key would be "pregnancyhub_blueberry"
     *
     * @param feedItem The pregnancy progress feed item
     * @return The key to be used for the image descriptor for the size icon of the pregnancy fruit.
     */
    private fun mapSizeIconKey(feedItem: PregnancyHubProgressFeedItem): String {
        // A null key throws here, outside the try block, so the empty-key fallback does not apply
        // to it.
        val originalIconKey: String = feedItem.sizeComparisonIconKey!!
        val firstTwoWeeksPrefix = "pregnancyhub_progresssizew"
        // Keys without the prefix pass through unchanged. Otherwise the text after "w" is parsed
        // as the week: "pregnancyhub_progresssizew12" splits into "pregnancyhub_progresssize" and
        // "12", week 12 maps to index 11, and the result is "pregnancyhub_plum". A week of 0 or
        // above 42 indexes outside the array and, like a non-numeric week, is caught and becomes
        // an empty key.
        return if (!originalIconKey.contains(firstTwoWeeksPrefix)) {
            // Doesn't need mapping, return the original icon key
            originalIconKey
        } else try {
            // Parse out the week number that follows the "w"
            val gestationAge = Integer.parseInt(
                originalIconKey.split("w".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray() [1]
            )

            // Week numbers start at 1, so week 1 is the 0th index of `sizeNames`.
            "pregnancyhub_" + sizeNames[gestationAge - 1]
        } catch (e: Exception) {
            // Suppress any parsing errors and fall back onto a blank icon.
            ""
        }
    }

    override fun findViews() {
        super.findViews()
        head_icon = findViewById(R.id.wp_pregnancy_hub_progress_size_icon)
        gestationAge = findViewById(R.id.wp_pregnancy_hub_progress_gestation_age)
        dueDate = findViewById(R.id.wp_pregnancy_hub_progress_due_date_formatted)
    }

    /**
     * Only launch URIs containing "UnenrollFromPregnancyHub" are intercepted; every other feature
     * goes straight to the base launch.
     */
    override fun launchFeature(context: Context?, person: IPEPerson?, feature: MenuFeature) {

        val launchUri: String = feature.getLaunchUri()

        if (launchUri.contains("UnenrollFromPregnancyHub")) {

            val builder: AlertDialog.Builder = AlertDialog.Builder(getContext())
            builder.setTitle(R.string.wp_home_feed_pregnancyhub_stopalert_title)
            val messageId: Int
            // A patient who self-enrolled in a care plan gets the standard message; everyone else
            // gets the nocareplan variant.
            messageId = if (hasSelfEnrolledInCarePlan) {
                R.string.wp_home_feed_pregnancyhub_stopalert_msg
            } else {
                R.string.wp_home_feed_pregnancyhub_stopalert_msg_nocareplan
            }
            builder.setMessage(messageId)
            builder.setPositiveButton(
                R.string.wp_home_feed_pregnancyhub_stopalert_confirm
            ) { dialog, which -> performFeature(context, person, feature) }
            // The negative button has no listener, so cancelling only dismisses the dialog and
            // launches nothing.
            builder.setNegativeButton(
                R.string.wp_home_feed_pregnancyhub_stopalert_cancel,
                null
            )

            val dialog = builder.create()
            dialog.show()
        } else {
            super.launchFeature(context, person, feature)
        }
    }
}
