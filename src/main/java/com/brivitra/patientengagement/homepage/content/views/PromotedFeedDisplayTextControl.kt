/*
 * A LinearLayout that shows a feed item's main text, an optional sub text that is hidden when
 * blank, and a clickable icon. bindFeedItem finds the child views on first use and sets the main
 * text in the Body ramp. It then clears the sub text and chooses an icon from the item's Care
 * Everywhere data: a circular payer logo, an organization logo, a gray placeholder, or nothing.
 * Clicking any of these icons opens a data-source dialog for that organization through the hosting
 * FragmentActivity. initViews must run before the icon members are used.
 */
package com.brivitra.patientengagement.homepage.content.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.brivitra.patientengagement.core.images.ImageLoader
import com.brivitra.patientengagement.core.model.PEOrganizationInfo
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPETheme
import com.brivitra.patientengagement.core.session.theme.styles.FontRamp
import com.brivitra.patientengagement.core.ui.CircularBitmapDrawable
import com.brivitra.patientengagement.core.ui.H2GDataSourceFragment
import com.brivitra.patientengagement.core.ui.MyChartTextView
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.UiUtil
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.CareEverywhereInformation
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.FeedItem

/**
 * A control showing the display text of a promoted feed item, with an optional sub text
 * and an optional top-right icon.
 */
class PromotedFeedDisplayTextControl : LinearLayout {
    /**
     * Null until initViews runs; the text setters use safe calls, so before binding they do
     * nothing at all.
     */
    private var displayStringView: MyChartTextView? = null

    private var subDisplayStringView: MyChartTextView? = null

    /**
     * Being lateinit, topRightDrawable, setTopRightIcon, setTopRightBitmap and bindFeedItemIcon
     * throw if called before initViews has assigned it.
     */
    private lateinit var topRightIconView: ImageView

    /**
     * Looks the children up by id inside this layout's own hierarchy; bindFeedItem calls it lazily
     * on first bind.
     */
    private fun initViews() {
        displayStringView = this.findViewById(R.id.wp_feed_display_string)
        subDisplayStringView = this.findViewById(R.id.wp_feed_sub_display_string)
        topRightIconView = this.findViewById(R.id.wp_feed_top_right)
    }

    /**
     *  Sets the string in the subDisplayStringView. If subtext is null or blank, hides the view.
     *  @param subtext String containing the subdisplay text or null if hidden
     */
    private fun setSubDisplayText(subtext: String?) {
        // Blank covers null, empty and whitespace-only text; the text is also cleared so no stale
        // sub text remains behind the hidden view.
        if (StringUtils.isNullOrWhiteSpace(subtext)) {
            subDisplayStringView?.text = ""
            subDisplayStringView?.visibility = GONE
        } else {
            subDisplayStringView?.text = subtext
            subDisplayStringView?.visibility = VISIBLE
        }
    }

    enum class DisplayStyle {
        NEUTRAL,

        SUCCESS,

        WARNING
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    companion object {
        // Wraps the Care Everywhere data in a PEOrganizationInfo and opens the dialog with the
        // control's own context rather than the clicked view's.
        private fun onLogoClicked(
            control: PromotedFeedDisplayTextControl,
            information: CareEverywhereInformation,
            view: View
        ) {
            val context: Context = control.context
            control.showOrganizationDialog(context, PEOrganizationInfo(information))
        }

    }

    /**
     * Null until the views have been bound.
     */
    val displayStringTextView: MyChartTextView?
        get() = displayStringView

    val topRightDrawable: Drawable?
        get() = topRightIconView.drawable

    /**
     * Uses the Body ramp, while setTexts and setSemiBoldText use H4; the sub text is left as it
     * is.
     */
    fun setDisplayText(text: String?) {
        setDisplayTextWithRamp(text, FontRamp.Body)
    }

    /**
     * Sets the title content of the Card
     */
    fun setSemiBoldText(text: String?) {
        // A null sub text hides the sub text view.
        setTexts(text, null)
    }

    fun setStyle(style: DisplayStyle) {
        // The theme comes from the current session's organization; with no theme, SUCCESS and
        // WARNING leave the background unchanged, while NEUTRAL always clears it.
        val context = ContextProvider.get().context
        val theme = context?.organization?.theme

        when (style) {
            DisplayStyle.SUCCESS -> {
                if (theme != null) {
                    setBackgroundColor(
                        theme.getBrandedColor(
                            getContext(),
                            IPETheme.BrandedColor.POSITIVE_BACKGROUND_COLOR,
                        )
                    )
                }
            }
            DisplayStyle.WARNING -> {
                if (theme != null) {
                    setBackgroundColor(
                        theme.getBrandedColor(
                            getContext(),
                            IPETheme.BrandedColor.WARNING_BACKGROUND_COLOR,
                        )
                    )
                }
            }
            else -> setBackground(null)
        }

        // Applied for every style and equally on all four sides, so calling setStyle replaces any
        // padding set earlier.
        val padding = getContext().resources.getDimensionPixelSize(R.dimen.wp_general_margin)
        setPadding(padding, padding, padding, padding)
    }

    fun bindFeedItem(item: FeedItem) {
        // Views are looked up only on the first bind; later binds reuse them.
        if (displayStringView == null) this.initViews()
        this.setDisplayText(item.displayText)
        // Clears any sub text left by an earlier setTexts call.
        this.setSubDisplayText(null)
        this.bindFeedItemIcon(item, null)
    }

    /**
     * Chooses the icon: with no Care Everywhere data it is hidden; with org logos off it shows the
     * gray drawable; with them on, topic 99 hides it, payer info shows the payer logo, and
     * otherwise the organization logo is shown. Example: data present, logos on, topicId 5, no
     * payer info makes the target clickable and loads the logo into the target.
     */
    fun bindFeedItemIcon(item: FeedItem, target: ImageView?) {
        // A null target means the control's own top-right icon.
        val targetView = target ?: this.topRightIconView

        // With a separate target, the top-right icon is hidden, loses its listener and loses its
        // image.
        if (target != null) {
            //hide top right icon when another target is given
            topRightIconView.visibility = GONE
            topRightIconView.setOnClickListener(null)
            topRightIconView.setImageDrawable(null)
        }

        val careInfo = item.careEverywhereInformation
        // Decoded only when payer info is shown; BitmapFactory returns null for undecodable bytes,
        // and that null is passed on to the circular drawable.
        val bitmap = if (careInfo != null && careInfo.shouldShowPayerInfo()) {
            val data: ByteArray = careInfo.payerLogoData
            BitmapFactory.decodeByteArray(data, 0, data.size)
        } else null

        if (careInfo != null) {
            val info = PEOrganizationInfo(careInfo)
            val clickListener = View.OnClickListener { onLogoClicked(this, careInfo, it) }
            if (ImageLoader.shouldUseOrgLogoCE(ContextProvider.get().context)) {
                // topic 99 shows no icon
                if (item.topicId == 99) {
                    hideIcon(targetView)
                } else if (careInfo.shouldShowPayerInfo()) {
                    // Draws on the target and makes it visible.
                    setBitmapOnTarget(bitmap, clickListener, targetView)
                } else {
                    // Resource id 0 leaves the target visible and clickable with no image; the
                    // logo call below writes into the target.
                    setIconOnTarget(0, clickListener, targetView)
                    ImageLoader.displayOrganizationLogo(this.context, info, targetView)
                }
            } else {
                this.setIconOnTarget(R.drawable.care_everywhere_gray, clickListener, targetView)
            }
        } else {
            this.hideIcon(targetView)
        }
    }

    /**
     * A null listener removes the click handler; the icon is made visible in every case.
     */
    fun setTopRightIcon(
        drawableId: Int,
        listener: OnClickListener?
    ) {
        topRightIconView.visibility = VISIBLE
        topRightIconView.setImageResource(drawableId)
        topRightIconView.setOnClickListener(listener)
    }

    /**
     * Shows the given icon and click listener on the target, if there is one.
     */
    fun setIconOnTarget(
        drawableId: Int, listener: OnClickListener?,
        target: ImageView?
    ) {
        // With a null target every step is skipped.
        target?.visibility = VISIBLE
        target?.setImageResource(drawableId)
        target?.setOnClickListener(listener)
    }

    /**
     * Show the supplied bitmap as a circular icon in the top-right corner
     */
    fun setTopRightBitmap(iconBitmap: Bitmap?, listener: OnClickListener?) =
        setBitmapOnTarget(iconBitmap, listener, topRightIconView)

    private fun setBitmapOnTarget(iconBitmap: Bitmap?, listener: OnClickListener?, target: ImageView) {
        // The bitmap may be null when decoding failed; the drawable uses the core portrait default
        // background color.
        val iconDrawable = CircularBitmapDrawable(
            context,
            iconBitmap, ' ', context.resources.getColor(com.brivitra.patientengagement.core.R.color.wp_portrait_default_background),
            1.0f
        )
        target.visibility = VISIBLE
        target.setImageDrawable(iconDrawable)
        target.setOnClickListener(listener)
    }

    /**
     * Only visibility and the listener are cleared; the current image stays on the view.
     */
    private fun hideIcon(target: ImageView?) {
        target?.visibility = GONE
        target?.setOnClickListener(null)
    }

    /**
     * Show H2G2 dialog for provided PEOrganizationInfo
     */
    fun showOrganizationDialog(context: Context, info: PEOrganizationInfo?) {
        // The dialog takes a list, so the single organization is wrapped in a one-element list,
        // and a null info is added as well.
        val organizationInfoList: MutableList<PEOrganizationInfo?> = ArrayList()
        organizationInfoList.add(info)
        val h2gDataSourceDialog = H2GDataSourceFragment.newInstance(
            organizationInfoList,
            context.resources.getString(R.string.wp_home_information_from), true, false
        )
        // If the context is not a FragmentActivity, no dialog is shown and no error is reported.
        val fragmentActivity = context as? FragmentActivity
        val fragmentManager = fragmentActivity?.supportFragmentManager

        fragmentManager?.let {
            h2gDataSourceDialog.show(it, "h2g2_pop_up")
        }
    }

    fun setTexts(text: String?, subtext: String?) {
        setDisplayTextWithRamp(text, FontRamp.H4)
        setSubDisplayText(subtext)
    }

    private fun setDisplayTextWithRamp(text: String?, newFontRamp: FontRamp?) {
        // A null ramp falls back to Body.
        this.displayStringView?.setFontRamp(newFontRamp ?: FontRamp.Body)
        // Centering is only ever switched on; nothing in this class sets the alignment back when
        // the layout mode changes.
        if (UiUtil.getUIContentLayoutMode() == UiUtil.UIContentLayoutMode.LARGE_FONT_LAYOUT) {
            this.displayStringView?.textAlignment = TEXT_ALIGNMENT_CENTER
        }
        if (StringUtils.isNullOrWhiteSpace(text)) {
            this.displayStringView?.text = ""
            this.displayStringView?.visibility = GONE
        } else {
            this.displayStringView?.text = text
            this.displayStringView?.visibility = VISIBLE
        }
    }
}
