package epic.mychart.android.library.healthsummary;

import com.google.gson.annotations.SerializedName;

/**
 * One health screening of the patient, read by Gson from an item of "Screenings".
 */
public class Screening {

    @SerializedName("Name")
    private String name;

    public String getName() {
        return name;
    }
}
