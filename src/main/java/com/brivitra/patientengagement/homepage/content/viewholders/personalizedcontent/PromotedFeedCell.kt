/*
 * Renders one promoted feed card: it picks a normal or compact layout, binds a feed item's text,
 * icon, swoop tint, accessibility label, action buttons and background, and can wrap the content
 * in a labeled outline. onFinishInflate inflates the content stub and captures the outline views,
 * findViews resolves the other children, and bind fills them in. Listener callbacks pass menu
 * features and links on to the containing view holder, and action-button taps are audited.
 * setOutlineText adjusts the outline's padding, tint and label, and a posted updateTopMargin sets
 * the content's top margin once the label has been measured.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.personalizedcontent

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isVisible

import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEPatient
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.core.ui.MyChartCardView
import com.brivitra.patientengagement.core.utilities.UiUtil
import com.brivitra.patientengagement.core.utilities.color.ColorUtil
import com.brivitra.patientengagement.homepage.HomepageDimens
import com.brivitra.patientengagement.homepage.FeatureSelectionListener
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.content.viewholders.BaseViewHolder
import com.brivitra.patientengagement.homepage.content.views.FeedActionButtonsControl
import com.brivitra.patientengagement.homepage.content.views.PromotedFeedDisplayTextControl
import com.brivitra.patientengagement.homepage.content.webservice.AuditFeedItemRequest
import com.brivitra.patientengagement.homepage.content.webservice.AuditService
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.Action
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.ErrorFeedItem
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.FeedItem
import com.brivitra.patientengagement.homepage.menu.MenuFeature

import kotlin.math.roundToInt

/**
 * A cell for a Feed
 */
open class PromotedFeedCell : BaseViewHolder, FeatureSelectionListener {

    //region Properties
    protected lateinit var _actionButtonControl: FeedActionButtonsControl
    /**
     * Text control that draws the item's display text and sets the top-right icon for the bound
     * item.
     */
    protected lateinit var _displayTextControl: PromotedFeedDisplayTextControl
    protected lateinit var _feedIconImageView: ImageLoaderImageView
    protected lateinit var _iconContainer: View
    protected lateinit var _topRightIcon: ImageView
    protected lateinit var _swoopContainer : ViewGroup
    /**
     * Nullable and open, so a subclass layout without this card view still binds; every use goes
     * through safe calls.
     */
    protected open var _cardView: MyChartCardView? = null
    /**
     * The view inflated from the outline stub, or null if the layout has no stub; its top margin
     * is moved so the content sits below the outline label.
     */
    protected var contentRoot: View? = null
    /**
     * Label drawn on the outline's top edge; hidden whenever setOutlineText gets blank text.
     */
    protected var timeSensitiveOutlineDisplayText: TextView? = null
    protected var timeSensitiveOutline: FrameLayout? = null

    /**
     * Last FeedItem passed to bind; a BaseFeedItem that isn't a FeedItem leaves it unchanged.
     */
    private var feedItem: FeedItem? = null
    //endregion

    protected val strokePx: Int =
        (HomepageDimens.getOutlineStrokeDp() * resources.displayMetrics.density).roundToInt()
    //region Constructor Methods
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private fun layoutResource(): Int {
        // The large-font content mode selects the compact promoted layout; any other mode uses the
        // standard one. onFinishInflate calls this before inflating the stub.
        return if (UiUtil.getUIContentLayoutMode() == UiUtil.UIContentLayoutMode.LARGE_FONT_LAYOUT) R.layout.wp_hmp_feed_promoted_compact
        else R.layout.wp_hmp_feed_promoted
    }
    //endregion

    //region Properties
    /**
     * If true, actions should be bound in the base logic.
     * If false, the inheriting class's implementation of bind() will handle action binding
     */
    protected open val bindActionsInBase: Boolean
        get() = true
    //endregion

    //region Private Methods
    /**
     * Sets the icon of the feed item
     *
     */
    private fun setFeedIconImageView(iconSource: IImageDataSource?) {
        // A null source hides both the image and its container, so no empty icon space is left;
        // the image is cleared so a recycled cell drops its old picture.
        if (iconSource == null) {
            _feedIconImageView.setImage(null as IImageDataSource?, null, null, null, null)
            _feedIconImageView.visibility = GONE
            _iconContainer.visibility = GONE
        } else {
            _feedIconImageView.setImage(iconSource, null, null, null, null)
            _feedIconImageView.visibility = VISIBLE
            _iconContainer.visibility = VISIBLE
        }
    }

    /**
     * Sets the icon of the feed item
     *
     */
    private fun setFeedIconImageView(iconDrawable: Drawable?) {
        // Same hide-or-show rule as the data-source overload, used for drawables built locally
        // such as the decoded payer logo.
        if (iconDrawable == null) {
            _feedIconImageView.setImage(null as IImageDataSource?, null, null, null, null)
            _feedIconImageView.visibility = GONE
            _iconContainer.visibility = GONE
        } else {
            _feedIconImageView.setImage(iconDrawable)
            _feedIconImageView.visibility = VISIBLE
            _iconContainer.visibility = VISIBLE
        }
    }

    /**
     * If the feed item isnt an error feed item, sets up its view and icons
     * Then, depending on if the feed item should use promoted layout or not, configures the display
     */
    override fun bind(item: BaseFeedItem) {
        // Only FeedItem instances are bound below; for any other BaseFeedItem, only the superclass
        // binding runs.
        super.bind(item)
        if (item is FeedItem) {
            feedItem = item
            if (item !is ErrorFeedItem) {
                _displayTextControl.bindFeedItem(item)
            }

            // The top-right icon is reset first so a reused cell never keeps the previous item's
            // icon; bindFeedItemIcon further down can set it again.
            _topRightIcon.setImageDrawable(null)
            _topRightIcon.visibility = View.GONE

            // Topic 34 gets the Emerald swoop tint and an outline label from a string resource;
            // every other topic gets a palette color picked at random on each bind.
            if(item.topicId == 34) {
                _swoopContainer.background.setTint(ColorUtil.getPrairieColor(ColorUtil.PrairiePalette.Emerald))
                val displayText = context.resources.getString(R.string.wp_home_visit_starting_soon_display_text)
                setOutlineText(displayText)
            }
            else {
                val color = ColorUtil.getPrairieColor(ColorUtil.PrairiePalette.entries.random())
                _swoopContainer.background.setTint(color)
                setOutlineText("")
            }

            val careEverywhereInformation = item.careEverywhereInformation

            // The payer logo is decoded only when care-everywhere info asks for payer display;
            // BitmapFactory returns null for bytes it can't decode, which later hides the icon.
            val payerBitmap =
                if (careEverywhereInformation != null && careEverywhereInformation.shouldShowPayerInfo()) {
                    val byteArray = careEverywhereInformation.payerLogoData
                    BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                } else {
                    null
                }

            val icon = item.getIcon(context)

            // Topic 99 with payer display uses the decoded logo, never the item's own icon, so an
            // undecodable logo leaves no icon at all. All other cases use getIcon.
            if (item.topicId == 99 && careEverywhereInformation != null && careEverywhereInformation.shouldShowPayerInfo()) {
                val drawable =
                    payerBitmap?.let { bitmap -> BitmapDrawable(resources,bitmap) }
                setFeedIconImageView(drawable)
            }
            else {
                setFeedIconImageView(icon)
            }

            // With care everywhere information, the organization (or payer) name is added to the content description
            val orgName = careEverywhereInformation?.run {
                // Uses the payer name when payer info is shown and the organization name
                // otherwise; this is null when there is no care-everywhere info.
                var displayText: String? = organizationName
                if (shouldShowPayerInfo()) {
                    displayText = payerName
                }
                return@run displayText
            }

            // With care-everywhere info, the accessibility label joins the display text and that
            // name through a format string; without it, the label is the display text alone.
            if (careEverywhereInformation != null) {
                _cardView?.contentDescription =
                    resources.getString(
                        R.string.wp_feed_organization_name_hint,
                        item.displayText,
                        orgName
                    )
            } else {
                _cardView?.contentDescription = item.displayText
            }
            _cardView?.isFocusable = true

            _displayTextControl.bindFeedItemIcon(item, _topRightIcon)

            // When a subclass returns false, it binds actions itself, and no binding happens here
            // when there is no containing view holder.
            if (bindActionsInBase) {
                containerViewHolder?.let { containerViewHolder ->
                    _actionButtonControl.bindActions(
                        item,
                        careEverywhereInformation?._organizationId,
                        containerViewHolder.getPerson(),
                        this,
                        item
                    )
                }
            }
            // The background is tinted only for promoted items that also apply a background and
            // whose organization theme yields a bar tint. If any of these is missing, color stays
            // null and the container keeps its current background.
            var color: Int? = null
            if (item.shouldUsePromotedLayout()) {
                if (item.shouldApplyBackground()) {
                    color =
                        ContextProvider.getThemeForCurrentOrganization()
                            ?.getBrandedColor(
                                context,
                                IPETheme.BrandedColor.BAR_TINT_COLOR
                            )
                }
                // The branded color is blended toward white with a 0.10 factor, then saturated by
                // 1.5, before it fills the container row.
                color?.let {
                    val desaturatedColor = ColorUtil.applyTransparency(
                        it,
                        Color.WHITE,
                        0.10f
                    )
                    val saturatedColor = ColorUtil.saturate(desaturatedColor, 1.5f)
                    containerViewHolder?.itemView?.setBackgroundColor(
                        saturatedColor
                    )
                }
            } else {
                // Items that aren't promoted always clear the container's background, so a tint
                // from an earlier promoted item doesn't stay on a reused row.
                containerViewHolder?.itemView?.setBackgroundColor(Color.TRANSPARENT)
            }
            // The icon is hidden from accessibility and focus because the card's content
            // description already covers the item. Tapping it only plays the wobble.
            _feedIconImageView.importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
            _feedIconImageView.isFocusable = false
            _feedIconImageView.setOnClickListener() { wobble(it) }

        }
    }

    /**
     * Finds the child views of the cell
     */
    override fun findViews() {
        // The buttons control is looked up only when the base binds actions, so a subclass that
        // returns false must never read _actionButtonControl, because the lateinit field stays
        // unassigned.
        if (bindActionsInBase) {
            _actionButtonControl = findViewById(R.id.wp_feed_buttons_control)
        }
        _displayTextControl = findViewById(R.id.wp_feed_display_text_control)
        _feedIconImageView = findViewById(R.id.wp_feed_icon)
        _iconContainer = findViewById(R.id.wp_feed_icon_container)
        _swoopContainer = findViewById(R.id.wp_swoop_container)
        _topRightIcon = findViewById(R.id.wp_feed_top_right)
        _cardView = findViewById(R.id.wp_promoted_feed_card)
    }
    //endregion

    override fun onFinishInflate() {
        // The stub is inflated before the superclass callback so views inside the chosen layout
        // already exist when that callback runs. Lookups go through the cell because the inflated
        // views replace the stub in the hierarchy.
        val contentRootStub = findViewById<ViewStub>(R.id.wp_outline_content_stub)
        contentRootStub?.apply {
            layoutResource = layoutResource()
            contentRoot = inflate()
            timeSensitiveOutlineDisplayText = this@PromotedFeedCell.findViewById(R.id.wp_labeled_border_label)
            timeSensitiveOutline = this@PromotedFeedCell.findViewById(R.id.wp_time_sensitive_outline)
        }
        super.onFinishInflate()
    }
    //region Public Methods
    /**
     * Handles the event when the user selects a menu feature
     *
     */
    override fun onMenuFeature(context: Context, person: IPEPerson?, feature: MenuFeature) {
        // Action events matter here only for invisible posts, which go to the banner action
        // listener; other action event types are dropped. Non-action features go to the
        // container's feature selection listener.
        if (feature is FeedActionButtonsControl.ActionEvent) {
            if (feature.uriType === Action.ActionUriType.INVISIBLE_POST) {
                containerViewHolder?.getInvisiblePostHandler()?.performInvisiblePost(feature.feedItem, feature.launchUri)
            }
        } else {
            containerViewHolder?.getFeatureSelectionListener()?.onMenuFeature(context, person, feature)
        }
    }

    /**
     * Handles the event when the user selects a link
     *
     */
    override fun onLinkClick(
        context: Context,
        person: IPEPerson?,
        link: String,
        orgId: String?
    ) {
        // Link taps are passed unchanged to the container's listener, and nothing happens if there
        // is no container or listener.
        containerViewHolder?.getFeatureSelectionListener()?.onLinkClick(context, person, link, orgId)
    }

    /**
     * Handles the event when the user clicks an action button
     */
    override fun onFeedAction(buttons: FeedActionButtonsControl.ActionButtons, action: Action) {
        // Only a FeedItem can be audited, so taps from other ActionButtons implementations produce
        // no audit.
        if (buttons is FeedItem) {
            auditAction(buttons, action)
        }
    }

    /**
     * Audits the action
     */
    private fun auditAction(feedItem: FeedItem, action: Action) {
        // The audit request carries the topic, the care-everywhere organization id (or null), the
        // action id and the item's audit fields.
        val person = containerViewHolder?.getPerson()
        val topicId = feedItem.topicId
        val organizationId = feedItem.careEverywhereInformation?._organizationId
        val originalContext = ContextProvider.get().context
        // Auditing happens only when the current context has a first user; the context is rebuilt
        // from that organization and that user.
        if (originalContext?.users != null && originalContext.users?.get(0) != null) {
            val context = ContextProvider.get()
                .getContext(originalContext.organization, originalContext.users?.get(0))
            // A patient person yields a patient-scoped context when the organization and user are
            // known; otherwise the user-level context, which may be null, is used.
            val patientContext =
                if (person is IPEPatient && context != null && context.organization != null && context.user != null) ContextProvider.get()
                    .getContext(
                        context.organization,
                        context.user,
                        person
                    ) else context
            // The audit task is built and run right away, on each action tap.
            AuditService.getInstance()
                .auditFeedItem(
                    patientContext,
                    AuditFeedItemRequest(
                        topicId,
                        organizationId,
                        action.id,
                        feedItem.identifier,
                        feedItem.actionAuditId,
                        feedItem.actionAuditExtras
                    )
                ).run()
        }
    }
    //endregion


    fun setOutlineText(displayString: String) {
        // Whitespace-only text counts as empty, so the outline is removed for it.
        val isEmptyDisplayString = displayString.isBlank()

        timeSensitiveOutlineDisplayText?.apply {
            text = displayString
            isVisible = !isEmptyDisplayString
        }

        // Empty text removes the outline drawable, its padding and the content's top margin, so
        // the content fills the cell again.
        if (isEmptyDisplayString) {
            timeSensitiveOutline?.background = null
            timeSensitiveOutline?.setPaddingRelative(0, 0, 0, 0)
            (contentRoot?.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = 0
            contentRoot?.requestLayout()
        } else {
            // The padding equals the stroke width on every side, so the content sits inside the
            // border. For example, 2 dp at density 2.75 gives 5.5, which rounds to 6 px.
            timeSensitiveOutline?.setPaddingRelative(strokePx, strokePx, strokePx, strokePx)
            // The person's color drives both the outline tint and the label background, with black
            // when no person or container is available. The label text is always white.
            val baseColor = containerViewHolder?.getPerson()?.getColor(context) ?: Color.BLACK
            timeSensitiveOutline?.background = AppCompatResources.getDrawable(context, R.drawable.wp_promoted_time_sensitive_outline)
            timeSensitiveOutline?.let {
                DrawableCompat.setTint(
                    it.background,
                    baseColor
                )
            }
            timeSensitiveOutlineDisplayText?.setBackgroundColor(baseColor)
            timeSensitiveOutlineDisplayText?.setTextColor(Color.WHITE)

            // Posted because the label's height is known only after layout; the margin can't be
            // worked out in this pass.
            timeSensitiveOutlineDisplayText?.post {
                this.updateTopMargin()
            }
        }
    }

    //region Private Methods
    private fun updateTopMargin() {
        // An unmeasured or missing label counts as 0 height, which clamps the margin to 0.
        val labelHeight = timeSensitiveOutlineDisplayText?.height ?: 0
        (contentRoot?.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            // The content starts at the label's bottom minus the stroke, so it overlaps the
            // outline by one stroke width. For example, a 40 px label with a 6 px stroke gives a
            // margin of 34, and a label shorter than the stroke gives 0.
            topMargin = (labelHeight - strokePx).coerceAtLeast(0)
            contentRoot?.layoutParams = this
        }
        contentRoot?.requestLayout()
    }

    private fun wobble(view: View) {
        // The pivot is set to the centre so the rotation swings the view in place rather than
        // around its corner.
        view.pivotX = view.width / 2f
        view.pivotY = view.height / 2f

        // Create a ObjectAnimator for rotation
        val rotationAnimator = ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofKeyframe(
                "rotation",
                Keyframe.ofFloat(0f, 0f),
                Keyframe.ofFloat(0.25f, 5f),
                Keyframe.ofFloat(0.5f, -5f),
                Keyframe.ofFloat(0.75f, 5f),
                Keyframe.ofFloat(1f, 0f)
            )
        ).apply {
            // Each pass rotates through 0, +5, −5, +5 and back to 0 degrees over one second.
            duration = 1000L
            interpolator = AccelerateDecelerateInterpolator()
            // One repeat in restart mode plays the pass twice, so a tap wobbles for two seconds
            // and ends at 0 degrees.
            repeatCount = 1
            repeatMode = ValueAnimator.RESTART
        }

        rotationAnimator.start()
    }
}
