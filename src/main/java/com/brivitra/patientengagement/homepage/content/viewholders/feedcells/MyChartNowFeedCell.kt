/*
 * Renders a card for a MyChartNowFeedItem. bind stores the item's now-context id, passes the item
 * to a shared details view, shows the encounter reason, and picks one of two bedside icons. While
 * the view is attached to a window, an accessibility helper is wired to the reason text, the
 * details layout and the action button. Opening a feature first writes the stored id onto the
 * patient. The feature then launches directly unless TalkBack is on, in which case the base
 * handling runs.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.feedcells

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.session.IPEPatient
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.ui.MyChartCardView
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.core.utilities.AccessibilityUtil
import com.brivitra.patientengagement.homepage.FeedImageHelper
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.auxiliary.FeedCellCallback
import com.brivitra.patientengagement.homepage.auxiliary.MyChartNowAccessibilityHelper
import com.brivitra.patientengagement.homepage.auxiliary.MyChartNowCardProvider
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.MyChartNowFeedItem

class MyChartNowFeedCell : FeedCell, MyChartNowCardProvider {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttrs: Int) : super(
        context,
        attrs,
        defStyleAttrs
    )

    private lateinit var _primaryProblemTextView: MyChartTextView
    /**
     * Carries the id from the last bound item through to openFeature; it stays null until a
     * MyChartNowFeedItem is bound.
     */
    private var nowContextId: String? = null
    private lateinit var _detailsView: LinearLayout
    private lateinit var _myChartNowDetailsViewFeedCell: MyChartNowDetailsViewFeedCell
    private lateinit var _healthFeedIconImageView : ImageLoaderImageView
    private lateinit var _cardView: MyChartCardView

    private val accessibilityHelper = MyChartNowAccessibilityHelper()

    override fun bind(item: BaseFeedItem) {
        super.bind(item)

        if (item !is MyChartNowFeedItem) {
            return
        }

        nowContextId = item.nowContextId

        // The container view is read through the holder with a safe call, so the details view
        // receives null when there is no holder.
        _myChartNowDetailsViewFeedCell.bind(item, containerViewHolder?.itemView)
        _primaryProblemTextView.text = item.encounterReasonDisplayText

        var imageDataSource: IImageDataSource

        // Only the exact string "1" selects "healthfeed_bedside_ip"; null or any other id falls
        // back to "healthfeed_bedside_ed".
        if(nowContextId == "1") {
            imageDataSource = FeedImageHelper.getImageDataSourceFromImageDescriptor(context,"healthfeed_bedside_ip")
        } else {
            imageDataSource = FeedImageHelper.getImageDataSourceFromImageDescriptor(context,"healthfeed_bedside_ed")
        }

        _healthFeedIconImageView.setImage(imageDataSource, null, null, null, null);

    }

    override fun findViews() {
        super.findViews()
        _cardView = findViewById(R.id.wp_promoted_mychart_now_card)
        _detailsView = findViewById(R.id.wp_promoted_feed_mychart_now_details)
        _primaryProblemTextView = findViewById(R.id.wp_promoted_feed_mychart_now_primary_problem_text)
        _myChartNowDetailsViewFeedCell = findViewById(R.id.wp_feed_mychart_now_shared_details)
        _healthFeedIconImageView = findViewById(R.id.wp_feed_icon)
    }

    override fun getMyChartNowCardView(): MyChartCardView? {
        // Returns null until bindViews has run, so callers may ask for the card before the layout
        // is bound.
        return if (::_cardView.isInitialized) _cardView else null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Reads lateinit fields, so bindViews must have run before the view is attached.
        accessibilityHelper.attach(context, _primaryProblemTextView, _detailsView, actionButtonsControl)
    }

    override fun onDetachedFromWindow() {
        // Detaches before the base teardown, mirroring attach, which runs after the base setup.
        accessibilityHelper.detach(context)
        super.onDetachedFromWindow()
    }

    override fun onLinkClick(context: Context, person: IPEPerson?, link: String, orgId: String?) {

        // Writing the id before either launch path means the launched feature sees the context of
        // the most recently bound item.
        if (person is IPEPatient) {
            (person as IPEPatient).setNowContextId(nowContextId)
        }

        if (!AccessibilityUtil.isTalkBackEnabled(getContext())) {
            // If TalkBack is not enabled, launch the feature directly
            launchFeature(context, person, FeedCellCallback(this))
        } else {
            // TalkBack is enabled, use the default feature handling
            super.onLinkClick(context, person, link, orgId)
        }
    }
}
