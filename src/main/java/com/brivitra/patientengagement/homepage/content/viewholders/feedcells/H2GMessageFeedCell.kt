/*
 * Renders a home feed cell that tells the user which organizations have loaded, based on an
 * H2GMessageFeedItem's status and its set of loaded organization names. bind looks up the child
 * views and copies the status and names into fields. It then picks the message text for the
 * status, wires the info dialog, applies theme colors and sets accessibility, in that order,
 * because the later steps read the text and fields set earlier. The info popup is built from the
 * same names and is attached only when the status is not OldServer. For OldServer the container is
 * disabled and the cell itself carries the spoken text.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.feedcells

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat

import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.PEThemeProvider
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.core.utilities.UiUtil
import com.brivitra.patientengagement.core.utilities.color.ColorUtils
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.H2GMessageFeedItem

/**
 * A view holder capable of representing an H2GMessageFeedItem in the feed
 */
class H2GMessageFeedCell : FeedCell {
    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    private lateinit var _container: LinearLayout
    private lateinit var _infoBubbleIcon: ImageView
    private lateinit var _displayTextView: MyChartTextView

    /**
     * Stays NoSuccessfulOrg until bind copies the item's status, and updateAccessibility reads it
     * to decide which view takes focus.
     */
    private var orgStatus: H2GMessageFeedItem.Status = H2GMessageFeedItem.Status.NoSuccessfulOrg
    /**
     * Null when no item has been bound or the item carries no names, and every reader treats null
     * the same as an empty set.
     */
    private var loadedOrgNames: Set<String>? = null

    companion object {
        /**
         * Shows a modal alert with a fixed title and the given text, and the OK button needs no
         * listener because it only dismisses the dialog.
         */
        private fun showInfoDialog(cell: H2GMessageFeedCell, descriptionText: String, clickedView: View) {
            AlertDialog
                .Builder(cell.context)
                .setTitle(cell.resources.getString(R.string.wp_home_feed_h2g_message_popup_title))
                .setMessage(descriptionText)
                .setPositiveButton(R.string.wp_generic_ok, null)
                .show()
        }
    }

    /**
     * The guard only matters for calls made before initViews, since bind always looks up the views
     * first. With no names the popup uses the first text. With one or more names it lists all of
     * them, sorted and joined, and adds a second paragraph after a blank line. The text is fixed
     * when the listener is created, so each bind replaces the previous listener.
     */
    private fun setupPopupClick() {
        if (!::_container.isInitialized)
            return

        val orgCount = loadedOrgNames?.size ?: 0

        val descriptionText = if (orgCount == 0) {
            resources.getString(R.string.wp_home_feed_h2g_message_popup_content_case_one)
        } else {
            resources.getString(R.string.wp_home_feed_h2g_message_popup_content_case_two, formatOrgNames(loadedOrgNames, 2))
        }

        val finalDescriptionText = if (orgCount != 0) {
            descriptionText + "\n\n" + resources.getString(R.string.wp_home_feed_h2g_message_popup_button_additional_content)
        } else {
            descriptionText
        }

        _container.setOnClickListener { view ->
            showInfoDialog(this, finalDescriptionText, view)
        }
    }

    /**
     * For OldServer the container is disabled and hidden from accessibility, and the whole cell
     * becomes one focusable item that reads the message text. In every other status the cell steps
     * aside, so the container is the single focusable element and is announced with the message
     * text.
     */
    private fun updateAccessibility() {
        if (H2GMessageFeedItem.Status.OldServer == orgStatus) {
            _container.isEnabled = false
            _container.isClickable = false
            _container.isFocusable = false
            _container.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
            contentDescription = _displayTextView.text
            isFocusable = true
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
        } else {
            // Handle the accessibility of the cell itself
            isFocusable = false
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO

            // Handle the accessibility of the dialog toggle
            _container.isEnabled = true
            _container.isClickable = true
            _container.isFocusable = true
            _container.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES

            val infoButtonFocusableText = _displayTextView.text
            _container.contentDescription = infoButtonFocusableText
            ViewCompat.setAccessibilityDelegate(_container, ContainerAccessibilityDelegate())
        }
    }

    /**
     * The text color is overridden only when the active organization supplies a branded
     * background. In that case the theme's subtle color is shifted for contrast against that
     * background and used for both the text and the icon. Without a branded background only the
     * icon is tinted, and the text keeps the color set by its font ramp.
     */
    private fun applyThemeColors() {
        _displayTextView.setFontRamp(FontRamp.Subtle)
        val activeOrg = ContextProvider.get().context
        val theme = PEThemeProvider.getCurrentPETheme()
        val textColor = theme.getTextStyle(FontRamp.Subtle).fontColor(false)
        val backgroundColor = activeOrg?.organization?.theme?.getBrandedColor(context, IPETheme.BrandedColor.BACKGROUND_COLOR)
        if (activeOrg != null && backgroundColor != null) {
            val compliantTextColor = ColorUtils.getContrastCompliantColor(context, textColor, backgroundColor, false)
            _displayTextView.setTextColor(compliantTextColor)
            UiUtil.colorifyDrawable(_infoBubbleIcon.drawable, compliantTextColor)
        } else {
            UiUtil.colorifyDrawable(_infoBubbleIcon.drawable, textColor)
        }
    }

    override fun bind(feedItem: BaseFeedItem) {
        findViews()
        // A non-matching item leaves the cell's earlier text, colors and listener in place.
        val h2gMessageFeedItem = feedItem as? H2GMessageFeedItem ?: return
        orgStatus = h2gMessageFeedItem.orgStatus
        loadedOrgNames = h2gMessageFeedItem.loadedOrgNames
        when(orgStatus) {
            H2GMessageFeedItem.Status.NoSuccessfulOrg -> {
                _displayTextView.text = resources.getString(R.string.wp_home_feed_h2g_message_no_orgs)
            }
            H2GMessageFeedItem.Status.LessThanTwoSuccessfulOrgs -> {
                _displayTextView.text = resources.getString(
                    R.string.wp_home_feed_h2g_message_orgs_case_one,
                    formatOrgNames(loadedOrgNames, 1)
                )
            }
            H2GMessageFeedItem.Status.MoreThanTwoSuccessfulOrgs -> {
                // Two names are shown and the rest are counted, so 5 names give the first two
                // sorted names and "3". Fewer than two names clamp the count to "0".
                val otherOrgs = (loadedOrgNames?.size ?: 0) - 2
                _displayTextView.text = resources.getString(
                    R.string.wp_home_feed_h2g_message_orgs_case_two,
                    formatOrgNames(loadedOrgNames, 1),
                    otherOrgs.coerceAtLeast(0).toString()
                )
            }
            H2GMessageFeedItem.Status.OldServer -> {
                _displayTextView.text = resources.getString(R.string.wp_home_feed_h2g_toast_error)
            }
        }
        if (orgStatus != H2GMessageFeedItem.Status.OldServer)
            setupPopupClick()
        applyThemeColors()
        updateAccessibility()
    }

    override fun findViews() {
        _container = findViewById(R.id.wp_feed_h2g_message_container)
        _infoBubbleIcon = findViewById(R.id.wp_feed_h2g_message_icon)
        _displayTextView = findViewById(R.id.wp_feed_h2g_message_content)
    }


    /**
     * Turns the given set of organization names into a sorted string list joined by the localized separator
     * @param names - the set of org names to format
     * @param maxCount - the format mode: 1 uses only the first 2 sorted names, 2 uses all of them, any other value gives an empty string
     */
    private fun formatOrgNames(names: Set<String>?, maxCount: Int): String {
        // A null or empty set gives an empty string, whatever maxCount is.
        if (names.isNullOrEmpty()) {
            return ""
        }

        val separator = "${context.getString(R.string.wp_generic_separator)} "

        // Sorting uses case-sensitive String order, so the result does not depend on set iteration
        // order. With a comma separator, {Zeta, Alpha, Mid} and maxCount 1 give "Alpha, Mid".
        val sortedNames = names.toList().sorted()
        return when (maxCount) {
            1 -> sortedNames.take(2).joinToString(separator)
            2 -> sortedNames.joinToString(separator)
            else -> ""
        }
    }
}
