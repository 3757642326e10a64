package epic.mychart.android.library.billing;

class BillSummaryTypeSwitchMap {
        /**
         * Maps BillSummaryType ordinals to case numbers 1 to 3; any other type stays 0.
         */
        static final int[] TYPES = new int[BillSummary.BillSummaryType.values().length];

        static {
            try {
                TYPES[BillSummary.BillSummaryType.PB.ordinal()] = 1;
            } catch(NoSuchFieldError e) {
                // Do nothing, field is already initialized to 0
            }
            try {
                TYPES[BillSummary.BillSummaryType.HB.ordinal()] = 2;
            } catch(NoSuchFieldError e) {
                // Do nothing, field is already initialized to 0
            }
            try {
                TYPES[BillSummary.BillSummaryType.SBO.ordinal()] = 3;
            } catch(NoSuchFieldError e) {
                // Do nothing, field is already initialized to 0
            }
        }
    }
