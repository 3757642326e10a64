package com.brivitra.patientengagement.todo.cells;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.todo.models.MedsBucketItem;

/**
 * Reads what a To Do drilldown hands back to the To Do screen.
 */
class ToDoDrilldownFactory {
    static final String EXTRA_MEDS_BUCKET = "ToDoDrilldownFactory#MEDS_BUCKET";

    private ToDoDrilldownFactory() {
    }

    /**
     * The drilldown of a medication group: its doses, with the group in its arguments.
     */
    static Fragment createMedsDrilldown(PatientContext patientContext, MedsBucketItem item, boolean showOverdue) {
        Fragment fragment = MedsBucketHostFragment.newInstance(patientContext, showOverdue);
        fragment.getArguments().putParcelable(EXTRA_MEDS_BUCKET, item);
        return fragment;
    }

    /**
     * The medication group the meds drilldown returned, or null when the result carries none.
     */
    static MedsBucketItem fromIntent(Intent data) {
        return data != null ? data.getParcelableExtra(EXTRA_MEDS_BUCKET) : null;
    }
}
