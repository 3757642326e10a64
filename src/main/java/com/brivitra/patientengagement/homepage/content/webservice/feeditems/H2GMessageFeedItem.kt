/*
 * A home feed item about health information from linked organizations. Its constructor collects
 * the loaded organization names from all subjects into an ordered set without duplicates, then
 * maps how many there are to a Status. The companion factory builds the item only when some
 * subject has a non-empty linked-account list. Gson serializes the Status values as the strings
 * "0" to "3".
 */
package com.brivitra.patientengagement.homepage.content.webservice.feeditems

import com.brivitra.patientengagement.homepage.R
import com.brivitra.patientengagement.homepage.content.webservice.Subject
import com.google.gson.annotations.SerializedName

/**
 * Feed item class that populates the Health Information from message
 */
class H2GMessageFeedItem(subjects: List<Subject>? = null) : FeedItem() {

    enum class Status {
        @SerializedName("0")
        NoSuccessfulOrg,
        @SerializedName("1")
        LessThanTwoSuccessfulOrgs,
        @SerializedName("2")
        MoreThanTwoSuccessfulOrgs,
        @SerializedName("3")
        OldServer
    }

    /**
     * Stays NoSuccessfulOrg when no subjects are given; init can read loadedOrgNames only because
     * property initializers and init blocks run in declaration order.
     */
    var orgStatus: Status = Status.NoSuccessfulOrg
    /**
     * Null both when subjects is null and when no subject reported a loaded-names list.
     */
    val loadedOrgNames: Set<String>? = subjects?.let { getLoadedOrgNames(it) }

    init {
        if (subjects != null) {
            orgStatus = determineOrgStatus()
        }
    }

    /**
     * @return orgStatus based on how many loaded orgNames in subjects
     */
    private fun determineOrgStatus(): Status {
        // Null means no subject reported loaded names at all, which is read as OldServer.
        if (loadedOrgNames == null) {
            return Status.OldServer
        }

        return when {
            loadedOrgNames.isEmpty() -> {
                Status.NoSuccessfulOrg
            }
            // The bound is inclusive: {"A","B"} gives LessThanTwoSuccessfulOrgs, and three or more
            // names give MoreThanTwoSuccessfulOrgs.
            loadedOrgNames.size <= 2 -> {
                Status.LessThanTwoSuccessfulOrgs
            }
            else -> {
                Status.MoreThanTwoSuccessfulOrgs
            }
        }
    }

    override fun getStandardViewHolderLayoutId(): Int {
        return R.layout.wp_hmp_feed_h2g_message
    }

    private fun getLoadedOrgNames(subjects: List<Subject>): Set<String>? {
        // LinkedHashSet keeps first-seen order and drops duplicates, so an organization named by
        // two subjects counts once.
        val orgNames: MutableSet<String> = LinkedHashSet()
        var hasLoadedSubject = false

        for (subject in subjects) {
            val subjectOrgNames = subject.linkedAccountsResponse?.loadedOrgNames
            // An empty list still counts as loaded, so all-empty lists give an empty set and
            // NoSuccessfulOrg rather than OldServer.
            if (subjectOrgNames != null) {
                hasLoadedSubject = true

                for (name in subjectOrgNames) {
                    orgNames.add(name)
                }
            }
        }

        return if (hasLoadedSubject) orgNames else null
    }

    override fun shouldShowSideBar(): Boolean {
        return false
    }

    companion object {

        /**
         * only return h2g message feed item if there are successful subjects
         */
        fun getH2GMessageItem(subjects: List<Subject>): H2GMessageFeedItem? {
            // One subject with linked accounts is enough; the loop still visits every subject.
            var hasH2gMessage = false

            for (subject in subjects) {
                val linkedAccounts = subject.linkedAccountsResponse?.linkedAccounts
                if (linkedAccounts != null && linkedAccounts.isNotEmpty()) {
                    hasH2gMessage = true
                }
            }

            // The item's status depends on loaded names, not linked accounts, so a returned item
            // can still be NoSuccessfulOrg or OldServer.
            return if (hasH2gMessage) H2GMessageFeedItem(subjects) else null
        }
    }
}
