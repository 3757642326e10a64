package com.brivitra.patientengagement.homepage.content.viewholders.linkedaccounts

import android.view.View
import android.widget.TextView
import com.brivitra.patientengagement.core.session.IPEPerson
import com.brivitra.patientengagement.core.ui.ImageLoaderImageView
import com.brivitra.patientengagement.homepage.FeatureSelectionListener
import com.brivitra.patientengagement.homepage.FeedImageHelper
import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.content.viewholders.viewpager.ViewPagerFeedCell
import com.brivitra.patientengagement.homepage.content.views.FeedActionButtonsControl
import com.brivitra.patientengagement.homepage.content.webservice.linkedaccounts.LinkedAccountsItem

/**
 * One page of the linked-accounts card: the organization's logo and name, whose account it is, and
 * the account's links, which carry the organization's id to the listener.
 */
class LinkedAccountViewHolder(view: View, private val listener: FeatureSelectionListener) :
    ViewPagerFeedCell.ViewPagerViewHolder(view) {

    private val logo: ImageLoaderImageView = view.findViewById(R.id.wp_linked_account_logo)
    private val organizationName: TextView = view.findViewById(R.id.wp_linked_account_organization)
    private val accountName: TextView = view.findViewById(R.id.wp_linked_account_name)
    private val buttons: FeedActionButtonsControl = view.findViewById(R.id.wp_feed_buttons_control)

    fun bind(item: ViewPagerFeedCell.PagerItem, person: IPEPerson?) {
        val account = item as? LinkedAccountsItem ?: return
        organizationName.text = account.organizationName
        accountName.text = account.accountDisplayName
        logo.setImage(FeedImageHelper.getImageDataSource(itemView.context, account.logoUrl), null, null, null, null)
        buttons.bindActions(account, account.organizationId, person, listener, account)
    }
}
