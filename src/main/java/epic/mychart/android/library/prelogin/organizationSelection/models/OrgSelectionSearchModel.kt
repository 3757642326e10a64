package epic.mychart.android.library.prelogin.organizationSelection.models

import com.brivitra.patientengagement.core.search.SearchConfiguration
import epic.mychart.android.library.prelogin.WebServer

/**
 * Finds the organizations of the search configuration that match a search text, best matches
 * first (exact, then whole-word, then partial).
 */
class OrgSelectionSearchModel {
    private var searchConfiguration = SearchConfiguration()

    fun setSearchConfiguration(configuration: SearchConfiguration) {
        searchConfiguration = configuration
    }

    fun search(query: String): List<WebServer> {
        val servers = searchConfiguration.getSearchableObjects().filterIsInstance<WebServer>()
        return listOf(WebServer.MatchLevel.EXACT_MATCH, WebServer.MatchLevel.FULL_WORD_MATCH, WebServer.MatchLevel.PARTIAL_WORD_MATCH)
            .flatMap { level -> servers.filter { it.findMatch(query.trim()) == level } }
    }
}
