package epic.mychart.android.library.prelogin.organizationSelection.models;

import java.util.List;

/**
 * A country of the location picker; the United States option also lists the states its
 * organizations are in, one of which may be selected.
 */
public class LocationOption {
    private final String mName;
    private final String mCountryCode;
    private final List<String> mStates;
    private String mSelectedState;

    public LocationOption(String name, String countryCode, List<String> states) {
        mName = name;
        mCountryCode = countryCode;
        mStates = states;
    }

    public LocationOption(String name, String countryCode) {
        this(name, countryCode, null);
    }

    public String getName() {
        return mName;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    /**
     * @return The option's states, or null for a country without them.
     */
    public List<String> getStates() {
        return mStates;
    }

    public String getSelectedState() {
        return mSelectedState;
    }

    public void setSelectedState(String selectedState) {
        mSelectedState = selectedState;
    }
}
