/*
 * Role text is built with the stored context, so the order follows its localized labels. The
 * owner's collator compares both role text and names.
 */
package com.brivitra.patientengagement.careteam.members;

import android.content.Context;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.Comparator;

/**
 * Sorts items with roles before those without, then by roles, then by name.
 */

class RoleComparator implements Comparator<CareTeamListItem> {

    final OutpatientCareTeamProvider owner;
    final Context context;

    RoleComparator(OutpatientCareTeamProvider owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public int compare(CareTeamListItem o1, CareTeamListItem o2) {
        String s1 = o1.getRolesText(context);
        String s2 = o2.getRolesText(context);

        // Blank means null or whitespace only. When both items are blank, or neither is, the
        // collator compares the role texts, and a tie falls through to name order.
        if (!StringUtils.isNullOrWhiteSpace(s1) && StringUtils.isNullOrWhiteSpace(s2)) {
            return -1;
        } else if (StringUtils.isNullOrWhiteSpace(s1) && !StringUtils.isNullOrWhiteSpace(s2)) {
            return 1;
        }
        int compareResult = owner.collator.compare(s1, s2);
        if (compareResult == 0) {
            return owner.collator.compare(o1.getName(), o2.getName());
        } else {
            return compareResult;
        }
    }
}
