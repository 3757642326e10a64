package com.brivitra.patientengagement.careteam.members;

import java.util.Comparator;

/**
 * Treats every pair as equal, so a stable sort keeps the incoming order.
 */
class NoOpComparator implements Comparator<CareTeamListItem>
{
    /**
     * The owner is stored but not used by compare.
     */
    final CareTeamProvider2 owner;

    NoOpComparator(OptionMenu parent)
    {
        this.owner = null;
    }

    NoOpComparator(CareTeamProvider2 owner)
    {
        this.owner = owner;
    }

    @Override
    public int compare(CareTeamListItem o1, CareTeamListItem o2)
    {
        return 0;
    }
}
