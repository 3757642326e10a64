/*
 * Orders care team providers by feature priority, then by most recent lastInRoom time, newest
 * first, and then by name. Any pair where either item is not a CareTeamProvider compares as equal.
 */
package com.brivitra.patientengagement.careteam.members;

import java.util.Comparator;
import java.util.Date;

class MostRecentlyVisitedSort implements Comparator<CareTeamListItem>
{
    final CareTeamProvider parent;

    MostRecentlyVisitedSort(CareTeamProvider parent)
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
        // A missing date becomes the earliest possible Date, so providers never seen in the room
        // sort after every dated one.
        Date d1 = i1CT.getLastInRoom() != null ? i1CT.getLastInRoom() : new Date(Long.MIN_VALUE);
        Date d2 = i2CT.getLastInRoom() != null ? i2CT.getLastInRoom() : new Date(Long.MIN_VALUE);
        // d2 is compared against d1 to reverse the order: a 10:00 visit sorts before a 09:00
        // visit.
        ret = d2.compareTo(d1);
        if(ret != 0)
        {
            return ret;
        }
        // getName turns null into "", so this comparison does not hit a null; it is
        // case-sensitive.
        return i1CT.getName().compareTo(i2CT.getName());
    }
}
