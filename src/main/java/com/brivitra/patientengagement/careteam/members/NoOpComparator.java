/*
 * A comparator that reports every pair as equal; because Collections.sort is stable, sorting with
 * it keeps the list's existing order. OptionMenu uses it as a fallback when no sort options exist.
 */
package com.brivitra.patientengagement.careteam.members;

import java.util.Comparator;

class NoOpComparator implements Comparator<CareTeamListItem>
{
    final OutpatientCareTeamProvider owner;

    /**
     * Built by OptionMenu, which passes itself; the owner field stays null in that case.
     */
    NoOpComparator(OptionMenu parent)
    {
        this.owner = null;
    }

    NoOpComparator(OutpatientCareTeamProvider owner)
    {
        this.owner = owner;
    }

    @Override
    public int compare(CareTeamListItem o1, CareTeamListItem o2)
    {
        return 0;
    }
}
