/*
 * Renders a promoted upcoming-visit card on the home feed, using a compact layout in large-font
 * mode. After the base lookup, bindViews fetches the visit details, the main and tertiary button
 * controls, the divider and the top-right icon, and bindItem fills them from an
 * UpcomingVisitFeedItem. Binding hands the cell's own tertiary button and divider to the main
 * buttons control before its actions are bound. It shows an animated, brand-tinted monitoring icon
 * whose tap raises a long toast, and tints the swoop Emerald for telehealth visits and Cherry
 * otherwise.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.personalizedcontent

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.view.View
import android.widget.Toast
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.buttons.CoreButton
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.ToastUtil
import com.brivitra.patientengagement.core.utilities.UiUtil
import com.brivitra.patientengagement.core.utilities.color.ColorUtil
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.content.views.FeedActionButtonsControl
import com.brivitra.patientengagement.homepage.content.views.FeedVisitDetailsControl
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.FeedItem
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.UpcomingVisitFeedItem
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.VisitDisplayDetails

class PromotedUpcomingVisitFeedCell : BaseFeedCell {

    private var visitDetailsControl: FeedVisitDetailsControl? = null
    private var mainButtonsControl: FeedActionButtonsControl? = null
    private var tertiaryButtonControl: FeedActionButtonsControl? = null
    /**
     * Passed to mainButtonsControl.setTertiaryButton so that control binds the tertiary action
     * onto this button instead of its own; when it is null, the control falls back to its own
     * tertiary button.
     */
    private var tertiaryButton: CoreButton? = null
    private var divider: View? = null

    override fun getLayoutResId(): Int {
        // Large-font mode maps to the compact layout; every other mode uses the standard one.
        return when (UiUtil.getUIContentLayoutMode()) {
            UiUtil.UIContentLayoutMode.LARGE_FONT_LAYOUT -> R.layout.wp_hmp_feed_promoted_upcoming_visit_compact
            else -> R.layout.wp_hmp_feed_promoted_upcoming_visit
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    /**
     * Runs the base lookup first, then fetches this layout's views, including _topRightIcon, which
     * bindStatus and the monitoring icon later use.
     */
    override fun bindViews() {
        super.bindViews()
        mainButtonsControl = findViewById(R.id.wp_feed_promoted_main_buttons_control)
        tertiaryButtonControl = findViewById(R.id.wp_feed_promoted_tertiary_button_control)
        visitDetailsControl = findViewById(R.id.wp_hmp_feed_promoted_visit_display)
        tertiaryButton = findViewById(R.id.wp_feed_promoted_tertiary_button)
        divider = findViewById(R.id.wp_promoted_divider)
        _topRightIcon = findViewById(R.id.wp_feed_top_right)
    }

    /**
     * Passes the item both as the action source and as the model, and the cell itself as the click
     * listener. The organization id from careEverywhereInformation is passed too, and is null when
     * that information is absent, so REDIRECT and FDI taps can carry it.
     */
    private fun bindActionButtons(ctrl: FeedActionButtonsControl?, item: UpcomingVisitFeedItem) {
        if (ctrl != null) {
            val orgId: String? = if (item.careEverywhereInformation != null) item.careEverywhereInformation?._organizationId else null
            // actions are only bound once the cell is attached to a container
            if (containerViewHolder != null) {
                ctrl.bindActions(
                    item,
                    orgId,
                    containerViewHolder?.getPerson()
                        ?: null,
                    this,
                    item
                )
            }
        }
    }

    override fun bindItem(item: BaseFeedItem) {
        super.bindItem(item)
        if (item is UpcomingVisitFeedItem) {
            val upcomingVisitFeedItem = item as UpcomingVisitFeedItem
            _displayTextControl.setSemiBoldText(upcomingVisitFeedItem.visitTypeDisplayText)

            _displayTextControl.bindFeedItemIcon(upcomingVisitFeedItem, _topRightIcon)

            val visitBeingMonitoredDisplayText = upcomingVisitFeedItem.visitBeingMonitoredDisplayText
            // The monitoring icon appears only when the item has non-blank monitoring text, and a
            // tap shows that same text as a toast.
            if (!StringUtils.isNullOrWhiteSpace(visitBeingMonitoredDisplayText)) {
                _displayTextControl.setTopRightIcon(
                    R.drawable.wp_icon_geo_monitored_active_animated,
                    {
                        showVisitToast(this, visitBeingMonitoredDisplayText, it);
                    })
                // Tints the icon with the organization's branded tint color, or with transparent
                // when the context, organization or theme is missing, then starts it if the
                // drawable is animatable.
                UiUtil.colorifyDrawable(_displayTextControl.topRightDrawable, ContextProvider.get()
                    .context?.organization?.theme?.getBrandedColor(context, IPETheme.BrandedColor.TINT_COLOR) ?: Color.TRANSPARENT)
                if(_displayTextControl.topRightDrawable is Animatable) {
                        (_displayTextControl.topRightDrawable as Animatable).start()
                }
            }

            visitDetailsControl?.setVisitDetails(upcomingVisitFeedItem.visitDetails)
            // setTertiaryButton must come before bindActionButtons, because bindActions reads the
            // external button and divider at call time. In the reverse order, the tertiary action
            // would be bound onto the control's own button.
            mainButtonsControl?.let { ctrl ->
                ctrl.setTertiaryButton(tertiaryButton, divider)
                bindActionButtons(ctrl, upcomingVisitFeedItem)
            }
            // Example: a visit whose visitDetails is null, or whose isTelehealth is false, gets
            // Cherry; a visit with isTelehealth true gets Emerald.
            val swoopColor: Int
            if (isTelehealthVisit(item)) {
                swoopColor =
                    ColorUtil.getPrairieColor(ColorUtil.PrairiePalette.Emerald)
            } else {
                swoopColor =
                    ColorUtil.getPrairieColor(ColorUtil.PrairiePalette.Cherry)
            }
            _swoopContainer.background.setTint(swoopColor)
            bindFeedItem(item as FeedItem)
        }
    }

    /**
     * Returns the visit details, or null when the item is not an UpcomingVisitFeedItem.
     */
    override fun extractVisitDetails(item: BaseFeedItem): VisitDisplayDetails? {
        return (item as? UpcomingVisitFeedItem)?.visitDetails
    }

    /**
     * True only for an UpcomingVisitFeedItem whose visitDetails is non-null with isTelehealth set;
     * the null check runs first, so the !! that follows never throws.
     */
    override fun isTelehealthVisit(item: BaseFeedItem): Boolean {
        return (item as? UpcomingVisitFeedItem)?.visitDetails != null &&
                (item as? UpcomingVisitFeedItem)?.visitDetails!!.isTelehealth
    }

    /**
     * Returns false, because this cell binds its own action buttons through bindActionButtons in
     * bindItem.
     */
    override val bindActionsInBase: Boolean
        get() = false

    companion object {
        /**
         * Shows the monitoring text as a long toast using the cell's context.
         */
        private fun showVisitToast(cell: PromotedUpcomingVisitFeedCell, visitBeingMonitoredDisplayText: String?, it: View) {
            ToastUtil.makeText(cell.context, visitBeingMonitoredDisplayText, Toast.LENGTH_LONG).show()
        }
    }
}
