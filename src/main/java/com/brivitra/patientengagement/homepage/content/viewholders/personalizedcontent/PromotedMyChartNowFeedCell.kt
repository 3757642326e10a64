/*
 * Shows a promoted feed card for a MyChartNowFeedItem and sends its link taps through either the
 * parent handler or the shared menu flow. findViews resolves the lateinit views, so it must run
 * before bind or window attachment touches them. bind records the item's nowContextId, fills the
 * embedded shared details cell and the reason text, and picks the icon and swoop tint from that
 * id. The accessibility helper is attached and detached with the window lifecycle. onLinkClick
 * copies the stored id onto the patient before dispatching, so a tap before any bind passes null.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.personalizedcontent

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.session.IPEPatient
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.ui.MyChartCardView
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import com.brivitra.patientengagement.core.utilities.color.ColorUtil
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.auxiliary.FeedCellCallback
import com.brivitra.patientengagement.homepage.auxiliary.MyChartNowAccessibilityHelper
import com.brivitra.patientengagement.homepage.auxiliary.MyChartNowCardProvider
import com.brivitra.patientengagement.homepage.content.viewholders.feedcells.MyChartNowDetailsViewFeedCell
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.MyChartNowFeedItem
import com.brivitra.patientengagement.homepage.FeedImageHelper

class PromotedMyChartNowFeedCell : PromotedFeedCell, MyChartNowCardProvider {

    /**
     * Owns the accessibility behaviour for this card; it is attached in onAttachedToWindow and
     * released in onDetachedFromWindow.
     */
    private val controller = MyChartNowAccessibilityHelper()
    private lateinit var _detailsView: LinearLayout
    private lateinit var _primaryProblemTextView: MyChartTextView
    /**
     * Null until a MyChartNowFeedItem is bound, and overwritten on each such bind; onLinkClick
     * reads it later.
     */
    private var nowContextId: String? = null

    private lateinit var _myChartNowDetailsViewFeedCell: MyChartNowDetailsViewFeedCell

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun bind(item: BaseFeedItem) {
        // The base class binds first, so an item of another type still gets the shared
        // promoted-cell fields before this method returns.
        super.bind(item)
        if (item !is MyChartNowFeedItem) {
            return
        }
        nowContextId = item.nowContextId
        // The container view holder may be absent, in which case the details cell receives a null
        // content view.
        _myChartNowDetailsViewFeedCell.bind(item, containerViewHolder?.itemView)
        _primaryProblemTextView.text = item.encounterReasonDisplayText

        val imageSource: IImageDataSource
        val swoopBackgroundTintColor: Int
        // Only the exact string "1" takes this branch; any other id, including null, gets the
        // second image and the Sunflower tint.
        if (nowContextId == "1") {
            imageSource = FeedImageHelper.getImageDataSourceFromImageDescriptor(context, "healthfeed_bedside_ip")
            swoopBackgroundTintColor = ColorUtil.getPrairieColor(ColorUtil.PrairiePalette.Flamingo)
        } else {
            imageSource = FeedImageHelper.getImageDataSourceFromImageDescriptor(context, "healthfeed_bedside_ed")
            swoopBackgroundTintColor = ColorUtil.getPrairieColor(ColorUtil.PrairiePalette.Sunflower)
        }

        _feedIconImageView.setImage(imageSource, null, null, null, null)
        _swoopContainer.background.setTint(swoopBackgroundTintColor)
    }

    override fun findViews() {
        super.findViews()
        _detailsView = findViewById(R.id.wp_promoted_feed_mychart_now_details)
        _primaryProblemTextView = findViewById(R.id.wp_promoted_feed_mychart_now_primary_problem_text)
        _myChartNowDetailsViewFeedCell = findViewById(R.id.wp_feed_mychart_now_shared_details)
    }

    /**
     * Exposes the base class's card view so a MyChartNowCardProvider consumer can reach it, and
     * the result may be null.
     */
    override fun getMyChartNowCardView(): MyChartCardView? {
        return _cardView
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // findViews must already have run, since the helper receives the primary problem text, the
        // details layout and the action button.
        controller.attach(context, _primaryProblemTextView, _detailsView, _actionButtonControl)
    }

    override fun onDetachedFromWindow() {
        // The helper is released before the base class tears down, mirroring the order used on
        // attach.
        controller.detach(context)
        super.onDetachedFromWindow()
    }

    override fun onLinkClick(context: Context, person: IPEPerson?, link: String, orgId: String?) {
        if (person is IPEPatient) {
            // The id is set before either dispatch path runs, so whatever opens from the link sees
            // the context of this card.
            person.setNowContextId(nowContextId)
        }
        if (AccessibilityUtil.isTalkBackEnabled(this.context)) {
            //Passes through to parent if TB is enabled
            super.onLinkClick(context, person, link, orgId)
        } else {
            // Without TalkBack the tap opens the menu feature, with a FeedCellCallback wrapping
            // this cell to receive the result.
            onMenuFeature(context, person, FeedCellCallback(this))
        }
    }
}
