/*
 * Orders care-team list items by name with the collator held by the owning
 * OutpatientCareTeamProvider.
 */
package com.brivitra.patientengagement.careteam.members;

import java.util.Comparator;

class NameComparator implements Comparator<CareTeamListItem> {

    final OutpatientCareTeamProvider owner;

    NameComparator(OutpatientCareTeamProvider owner) {
        this.owner = owner;
    }

    @Override
    public int compare(CareTeamListItem o1, CareTeamListItem o2) {
        return owner.collator.compare(o1.getName(), o2.getName());
    }
}
