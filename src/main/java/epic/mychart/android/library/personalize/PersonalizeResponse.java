package epic.mychart.android.library.personalize;

import com.google.gson.annotations.SerializedName;

/**
 * Represents a parsed response from a call to Personalize's SavePersonalPreferences endpoint.
 */
public class PersonalizeResponse {
    /**
     * Maps the JSON field "Success"; when the field is absent it stays false.
     */
    @SerializedName("Success")
    private boolean success;

    /**
     * @return True if the server indicated the call was successful, false otherwise.
     */
    public boolean isSuccess() {
        return success;
    }
}
