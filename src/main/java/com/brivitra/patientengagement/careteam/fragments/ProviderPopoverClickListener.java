/*
 * Opens a provider's bio popover when a row in the encounter provider widget is tapped, building a
 * ProviderBioFragment and launching it through the widget's component host.
 */
package com.brivitra.patientengagement.careteam.fragments;

import android.view.View;

import com.brivitra.patientengagement.careteam.members.CareTeamBioData;
import com.brivitra.patientengagement.careteam.members.CareTeamMemberBio;
import com.brivitra.patientengagement.careteam.members.CareTeamProvider;
import com.brivitra.patientengagement.core.component.NavigationType;

class ProviderPopoverClickListener implements View.OnClickListener {
    
    final EncounterSpecificProviderWidgetFragment widget;
    final CareTeamProvider provider;
    
    ProviderPopoverClickListener(EncounterSpecificProviderWidgetFragment widget, CareTeamProvider provider) {
        this.widget = widget;
        this.provider = provider;
    }
    
    @Override
    public void onClick(View v) {
        // The click does nothing without an encounter context or a component host.
        if (widget.encounterContext != null && widget.getComponentHost() != null) {
            ProviderBioFragment fragment;
            // Providers that carry bio data are wrapped in a CareTeamMemberBio and passed whole;
            // any other provider is passed by its ID.
            if (provider instanceof CareTeamBioData) {
                CareTeamMemberBio bioData = new CareTeamMemberBio((CareTeamBioData) provider);
                fragment = ProviderBioFragment.newInstance(widget.encounterContext, bioData, provider.isFeatured());
            } else {
                fragment = ProviderBioFragment.newInstance(widget.encounterContext, provider.getProviderID(), provider.isFeatured());
            }
            widget.getComponentHost().launchComponentFragment(fragment, NavigationType.INFORMATION_POPOVER);
        }
    }
}
