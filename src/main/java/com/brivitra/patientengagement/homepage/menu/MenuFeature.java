package com.brivitra.patientengagement.homepage.menu;

import com.brivitra.patientengagement.homepage.feed.FeedAction;

/**
 * A feature of the homepage menus; besides its feed action it has synonyms to match searches.
 */
public interface MenuFeature extends FeedAction {

    String[] getSynonyms();
}
