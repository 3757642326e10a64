/*
 * Orders care team providers by feature priority and then by name, using case-sensitive
 * String.compareTo.
 */
package com.brivitra.patientengagement.careteam.members;

import java.util.Comparator;

class NameSort implements Comparator<CareTeamListItem>
{
    final CareTeamProvider parent;

    NameSort(CareTeamProvider parent)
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
            // Treats mixed pairs as equal, so a stable sort leaves non-provider items where they
            // were relative to each other.
            return 0;
        }
        int ret = CareTeamProvider.compareFeaturePriority(i1CT, i2CT);
        if(ret != 0)
        {
            return ret;
        }
        return i1CT.getName().compareTo(i2CT.getName());
    }
}
