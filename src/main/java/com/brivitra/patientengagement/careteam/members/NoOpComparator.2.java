package com.brivitra.patientengagement.careteam.members;

import java.util.Comparator;

/**
 * Treats all items as equal, so the current order is kept.
 */

class NoOpComparator implements Comparator<CareTeamListItem> {

    /**
     * The owner is stored but not used by compare.
     */
    final CareTeamProvider2 owner;

    NoOpComparator(CareTeamProvider2 owner) {
        this.owner = owner;
    }

    @Override
    public int compare(CareTeamListItem o1, CareTeamListItem o2) {
        return 0;
    }
}
