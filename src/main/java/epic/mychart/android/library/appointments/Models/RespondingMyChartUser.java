package epic.mychart.android.library.appointments.Models;

import android.os.Bundle;

/**
 * The account holder who answered a wait-list offer.
 */
public class RespondingMyChartUser {
    private final Bundle values;

    RespondingMyChartUser(Bundle values) {
        this.values = values;
    }

    public String getName() {
        return values.getString("Name");
    }
}
