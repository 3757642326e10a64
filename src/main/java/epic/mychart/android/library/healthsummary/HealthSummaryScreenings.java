/*
 * Gson model whose Screenings JSON field fills the screenings list. The list stays null when the
 * field is absent.
 */
package epic.mychart.android.library.healthsummary;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds the health summary screenings.
 */
public class HealthSummaryScreenings {

    @SerializedName("Screenings")
    private List<Screening> screenings;

    public List<Screening> getScreenings() {
        return screenings;
    }
}
