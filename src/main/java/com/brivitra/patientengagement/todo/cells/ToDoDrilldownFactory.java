package com.brivitra.patientengagement.todo.cells;

import android.content.Intent;

import com.brivitra.patientengagement.todo.models.MedsBucketItem;

/**
 * Reads what a To Do drilldown hands back to the To Do screen.
 */
class ToDoDrilldownFactory {
    static final String EXTRA_MEDS_BUCKET = "ToDoDrilldownFactory#MEDS_BUCKET";

    private ToDoDrilldownFactory() {
    }

    /**
     * The medication group the meds drilldown returned, or null when the result carries none.
     */
    static MedsBucketItem fromIntent(Intent data) {
        return data != null ? data.getParcelableExtra(EXTRA_MEDS_BUCKET) : null;
    }
}
