/*
 * Shows a group of linked accounts as a paged card. The pager base class asks this cell for the
 * item count, the pages, the icon, the title and the item layout, and binds each page through a
 * LinkedAccountViewHolder that gets this cell as its listener. Link taps come back to onLinkClick,
 * which either starts a login or sign-up workflow or passes the tap to the container holder's
 * listener. Feed actions run the listener's default handling and are then logged as feature usage.
 */
package com.brivitra.patientengagement.homepage.content.viewholders.linkedaccounts

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import com.brivitra.patientengagement.core.component.util.authenticationApi
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.LocalImageDataSource
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.session.SupportedFeature
import com.brivitra.patientengagement.core.utilities.AuditUtil
import com.brivitra.patientengagement.core.utilities.AuditUtil.FeatureTrackingMetric
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.guard
import com.brivitra.patientengagement.homepage.FeatureSelectionListener
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.content.viewholders.viewpager.ViewPagerFeedCell
import com.brivitra.patientengagement.homepage.content.views.FeedActionButtonsControl
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem
import com.brivitra.patientengagement.homepage.content.webservice.feeditems.Action
import com.brivitra.patientengagement.homepage.content.webservice.linkedaccounts.LinkedAccountsGroupItem
import com.brivitra.patientengagement.homepage.content.webservice.linkedaccounts.LinkedAccountsItem
import com.brivitra.patientengagement.homepage.menu.MenuFeature
import java.lang.ref.WeakReference
import java.net.URI

/**
 * The feed cell view for displaying Linked Accounts card.
 */
class LinkedAccountGroupFeedCell : ViewPagerFeedCell, FeatureSelectionListener {
    override fun createViewHolder(view: View): ViewPagerViewHolder {
        // The holder receives this cell, so its link and menu taps route through the overrides
        // below.
        return LinkedAccountViewHolder(view, this)
    }

    override fun getItemCount(item: BaseFeedItem?): Int {
        // Page count equals the number of accounts; a null or non-group item makes the cast throw.
        return (item as LinkedAccountsGroupItem).accounts.size
    }

    override fun getPagerItems(item: BaseFeedItem?): List<PagerItem> {
        return (item as LinkedAccountsGroupItem).accounts
    }

    override fun getImageDataSource(item: BaseFeedItem?): IImageDataSource {
        // The icon and the title are fixed resources and do not depend on the item.
        return LocalImageDataSource(context, R.drawable.wp_switch_org_icon)
    }

    override fun getTitle(item: BaseFeedItem?): String {
        return context.resources.getString(R.string.wp_switch_accounts_title)
    }

    override fun getItemLayoutId(): Int {
        return R.layout.wp_hmp_linked_account_item
    }

    override fun bindItem(viewHolder: ViewPagerViewHolder, pagerItem: PagerItem) {
        if (pagerItem is LinkedAccountsItem) {
            // Only the most recently bound account is kept, and only weakly, so the cell does not
            // keep it alive.
            itemRef = WeakReference(pagerItem)
        }
        (viewHolder as LinkedAccountViewHolder).bind(pagerItem, containerViewHolder?.person)
    }

    override fun onMenuFeature(context: Context?, ownerView: IPEPerson?, menuFeature: MenuFeature?) {
        containerViewHolder?.featureSelectionListener?.onMenuFeature(context, ownerView, menuFeature)
    }

    override fun onLinkClick(context: Context?, ownerView: IPEPerson?, linkUrl: String?, orgId: String?) {
        // Compare the link without its query and fragment
        val uri = Uri.parse(linkUrl)
        val schemeViaURI = URI(uri.scheme, uri.host, uri.path, null, null).toString()
        if (StringUtils.schemeInsensitiveCompare(schemeViaURI, DeepLinkFeatureIdentifier.LOGOUT.featureString, true)) {
            // Logout links start the login workflow even when orgId is null.
            authenticationApi?.launchLoginWorkflow(getContext(), orgId)
        } else if (StringUtils.schemeInsensitiveCompare(schemeViaURI, DeepLinkFeatureIdentifier.GOTO_SIGNUP.featureString, true)) {
            // Sign-up needs an organization, so the tap is ignored when orgId is null.
            orgId?.apply {
                authenticationApi?.launchSignUpWorkflow(getContext(), orgId)
            }
        } else if (StringUtils.schemeInsensitiveCompare(schemeViaURI, DeepLinkFeatureIdentifier.MYCHART_HOME.featureString, true)
                || StringUtils.schemeInsensitiveCompare(schemeViaURI, DeepLinkFeatureIdentifier.COMMUNITY_MANAGE_LINKED.featureString, true)) {
            // The original linkUrl, query included, is forwarded; links matching none of the
            // identifiers are dropped silently.
            containerViewHolder?.featureSelectionListener?.onLinkClick(context, ownerView, linkUrl, orgId)
        }
    }
    override fun onFeedAction(buttonsType: FeedActionButtonsControl.ActionButtons?, clickedAction: Action?) {
        // The listener's default handling runs before the usage logging below.
        super<FeatureSelectionListener>.onFeedAction(buttonsType, clickedAction)
        // Looks up the session context for the current organization and its first user.
        ContextProvider.get().getContext(
                ContextProvider.get().context?.organization,
                ContextProvider.get().context?.users?.get(0))
                .run {
                    // Logging goes ahead only when guard returns null for two conditions: an
                    // action was clicked, and the organization supports usage logging (a null
                    // context counts as false).
                    if (guard(
                            clickedAction != null,
                            this?.organization?.isFeatureAvailable(SupportedFeature.FEATURE_USAGE_LOGGING) ?: false
                    ) == null) {
                        var featureToLog = FeatureTrackingMetric.UNKNOWN
                        // This compares the full action URI, not a stripped one; manage-linked and
                        // other unmatched links stay UNKNOWN.
                        featureToLog = when {
                            StringUtils.schemeInsensitiveCompare(clickedAction?.uri, DeepLinkFeatureIdentifier.LOGOUT.featureString, true) ->
                                FeatureTrackingMetric.MOBILE_GO_TO_LOGIN_PAGE
                            StringUtils.schemeInsensitiveCompare(clickedAction?.uri, DeepLinkFeatureIdentifier.GOTO_SIGNUP.featureString, true) ->
                                FeatureTrackingMetric.MOBILE_GO_TO_SIGNUP
                            StringUtils.schemeInsensitiveCompare(clickedAction?.uri, DeepLinkFeatureIdentifier.MYCHART_HOME.featureString, true) ->
                                FeatureTrackingMetric.MOBILE_JUMP_TO_ACCOUNT
                            else -> featureToLog
                        }

                        // UNKNOWN is never logged, so unmatched actions leave no audit entry.
                        if (featureToLog != FeatureTrackingMetric.UNKNOWN) {
                            AuditUtil.logFeatureUse(featureToLog)
                        }
                    }
                }
    }

    private var itemRef: WeakReference<PagerItem>? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
