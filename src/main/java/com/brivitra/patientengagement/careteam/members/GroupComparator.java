package com.brivitra.patientengagement.careteam.members;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.Comparator;

/**
 * Sorts items with a specialty before those without, then by specialty, then by name.
 */

class GroupComparator implements Comparator<CareTeamListItem> {

    final OutpatientCareTeamProvider owner;

    GroupComparator(OutpatientCareTeamProvider owner) {
        this.owner = owner;
    }

    @Override
    public int compare(CareTeamListItem o1, CareTeamListItem o2) {
        // Only when both items are OutpatientCareTeamProvider is the specialty compared. A mixed pair is
        // compared by name alone.
        if (o1 instanceof OutpatientCareTeamProvider && o2 instanceof OutpatientCareTeamProvider) {
            OutpatientCareTeamProvider m1 = (OutpatientCareTeamProvider) o1;
            OutpatientCareTeamProvider m2 = (OutpatientCareTeamProvider) o2;
            String s1 = m1.getSpecialty();
            String s2 = m2.getSpecialty();

            // Items with a non-blank specialty sort before items without one.
            if (!StringUtils.isNullOrWhiteSpace(s1) && StringUtils.isNullOrWhiteSpace(s2)) {
                return -1;
            } else if (StringUtils.isNullOrWhiteSpace(s1) && !StringUtils.isNullOrWhiteSpace(s2)) {
                return 1;
            }
            int compareResult = owner.collator.compare(s1, s2);
            if (compareResult != 0) {
                return compareResult;
            }
        }
        // This is also the tie-break when the specialties compare equal.
        return owner.collator.compare(o1.getName(), o2.getName());
    }
}
