package com.brivitra.patientengagement.core.alerts;

import java.util.List;

/**
 * An alert shown for the patient, of one alert type and counting one or more items.
 */
public interface IPEAlert {

    PEAlertType getAlertType();

    int getCount();

    enum PEAlertType {
        ;

        /**
         * Adds up the counts of the encounter alerts whose type is one of the given types.
         */
        public static int getEncounterBadgeCountForAlertTypes(List<? extends IPEEncounterAlert> alerts,
                List<PEAlertType> alertTypes) {
            int count = 0;
            if (alerts == null || alertTypes == null) {
                return count;
            }
            for (IPEEncounterAlert alert : alerts) {
                if (alertTypes.contains(alert.getAlertType())) {
                    count += alert.getCount();
                }
            }
            return count;
        }
    }
}
