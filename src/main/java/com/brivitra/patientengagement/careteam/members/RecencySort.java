/*
 * Orders care team providers by feature priority, then puts current providers before non-current
 * ones, then sorts by most recent lastInRoom time and finally by name. Pairs that are not both
 * providers compare as equal.
 */
package com.brivitra.patientengagement.careteam.members;

import java.util.Comparator;
import java.util.Date;

class RecencySort implements Comparator<CareTeamListItem>
{
    final CareTeamProvider parent;

    RecencySort(CareTeamProvider parent)
    {
        this.parent = parent;
    }

    @Override
    public int compare(CareTeamListItem i1, CareTeamListItem i2)
    {
        CareTeamProvider i1CT, i2CT;
        if(i1 instanceof CareTeamProvider && i2 instanceof CareTeamProvider)
        {
            i1CT = (CareTeamProvider) i1;
            i2CT = (CareTeamProvider) i2;
        }
        else
        {
            return 0;
        }
        int ret = CareTeamProvider.compareFeaturePriority(i1CT, i2CT);
        if(ret != 0)
        {
            return ret;
        }
        // Current status outranks dates. For example, a current provider with no visit date sorts
        // before a non-current one seen an hour ago.
        if(i1CT.isCurrent() && !i2CT.isCurrent())
        {
            return -1;
        }
        else if(!i1CT.isCurrent() && i2CT.isCurrent())
        {
            return 1;
        }
        // A missing date becomes the earliest possible Date, so undated providers come last within
        // their current or non-current group.
        Date d1 = i1CT.getLastInRoom() != null ? i1CT.getLastInRoom() : new Date(Long.MIN_VALUE);
        Date d2 = i2CT.getLastInRoom() != null ? i2CT.getLastInRoom() : new Date(Long.MIN_VALUE);
        // The arguments are reversed so that newer dates come first.
        ret = d2.compareTo(d1);
        if(ret != 0)
        {
            return ret;
        }
        return i1CT.getName().compareTo(i2CT.getName());
    }
}
