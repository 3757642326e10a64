/*
 * Orders care team providers by feature priority, then by the text of their roles, then by name.
 * The stored context is passed to getRolesText to build that text; pairs that are not both
 * providers compare as equal.
 */
package com.brivitra.patientengagement.careteam.members;

import android.content.Context;

import java.util.Comparator;

class RoleSort implements Comparator<CareTeamListItem>
{
    final CareTeamProvider parent;
    final Context context;

    RoleSort(CareTeamProvider parent, Context context)
    {
        this.parent = parent;
        this.context = context;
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
        // Compares the role text with case-sensitive String.compareTo, so an uppercase initial
        // sorts before a lowercase one.
        ret = i1CT.getRolesText(context).compareTo(i2CT.getRolesText(context));
        if(ret != 0)
        {
            return ret;
        }
        return i1CT.getName().compareTo(i2CT.getName());
    }
}
