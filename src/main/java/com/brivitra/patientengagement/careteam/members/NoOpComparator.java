package com.brivitra.patientengagement.careteam.members;

import java.util.Comparator;

/**
 * Treats every pair as equal, so a stable sort keeps the incoming order.
 */
class NoOpComparator implements Comparator<CareTeamListItem>
{
    NoOpComparator(OptionMenu parent)
    {
    }

    @Override
    public int compare(CareTeamListItem o1, CareTeamListItem o2)
    {
        return 0;
    }
}
