package epic.mychart.android.library.appointments;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Lays out the appointment list's rows in one vertical column.
 */
class AppointmentListLayoutManager extends LinearLayoutManager {

    AppointmentListLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }
}
