/*
 * Gson-mapped feed item that groups Explore More entries under a header. Its getters normalize the
 * raw data: a null list comes back empty and the header text is stripped of HTML. The item never
 * shows a side bar and always uses the explore-more group layout.
 */
package com.brivitra.patientengagement.homepage.content.webservice.exploremore;

import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for the Explore More group
 */
public class ExploreMoreGroupItem extends BaseFeedItem {

    @SerializedName("ExploreMoreItems")
    private List<ExploreMoreItem> _exploreMoreItems;

    @SerializedName("HeaderIconKey")
    private String _headerIconKey;

    @SerializedName("HeaderDisplayText")
    private String _headerDisplayText;

    /**
     * List of inner ExploreMore group items
     */
    public List<ExploreMoreItem> getExploreMoreItems() {
        // When the list is null, a new empty list is returned on every call, so anything added to
        // it is not kept on the item.
        return (_exploreMoreItems == null) ? new ArrayList<ExploreMoreItem>() : _exploreMoreItems;
    }

    /**
     * String representation of the name of the header icon image
     */
    public String getHeaderIconKey() {
        return _headerIconKey;
    }

    /**
     * De-HTML'd display text
     */
    public String getHeaderDisplayText() {
        // Stripping happens on each call; the stored text keeps its markup.
        return StringUtils.removeHtml(_headerDisplayText);
    }

    /**
     * Side bars are always hidden for this item.
     */
    @Override
    public boolean shouldShowSideBar(){
        return false;
    }

    @Override
    public int getViewHolderLayoutId() {
        return R.layout.wp_hmp_feed_explore_more_group;
    }
}
