/*
 * A feed item for a section header in the personalized home content list. It binds to the
 * section-title layout, holds a SectionTitle, a style string and a background flag, and turns off
 * the side bar for this row.
 */
package com.brivitra.patientengagement.homepage.content.webservice.personalizedcontent;

import com.brivitra.patientengagement.homepage.R;
import com.brivitra.patientengagement.homepage.content.webservice.BaseFeedItem;

public class PersonalizedContentSectionItem extends BaseFeedItem {

    String style;
    Boolean applyBackground;

    /**
     * Leaves all three fields null, so applyBackground must be assigned before
     * shouldApplyBackground is called.
     */
    public PersonalizedContentSectionItem() {}

    public SectionTitle getStyle() {
        return title;
    }

    @Override
    public int getViewHolderLayoutId() {
            return R.layout.wp_hmp_personalized_section_title;
    }

    public String getTitle() {
        return style;
    }


    /**
     * Unboxes the Boolean field, so a null applyBackground throws NullPointerException here
     * instead of returning false.
     */
    public boolean shouldApplyBackground(){
        return applyBackground;
    }

    SectionTitle title;

    public PersonalizedContentSectionItem(String _style, SectionTitle _title, Boolean _applyBackground) {
        this.style = _style;
        this.title = _title;
        this.applyBackground = _applyBackground;
    }

    @Override
    public boolean shouldShowSideBar() {
        return false;
    }
}
