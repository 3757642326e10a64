package epic.mychart.android.library.prelogin.organizationSelection.models;

import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.snapshots.SnapshotStateList;

import java.util.List;

/**
 * The options of the location picker, by country code.
 */
public class LocationOptions {
    private final SnapshotStateList<LocationOption> mOptions = SnapshotStateKt.mutableStateListOf();

    public List<LocationOption> getOptions() {
        return mOptions;
    }

    public void setOptions(List<LocationOption> options) {
        mOptions.clear();
        mOptions.addAll(options);
    }

    public boolean hasOption(String countryCode) {
        return getOption(countryCode) != null;
    }

    /**
     * @return The option of the country, or null when there is none.
     */
    public LocationOption getOption(String countryCode) {
        for (LocationOption option : mOptions) {
            if (option.getCountryCode().equals(countryCode)) {
                return option;
            }
        }
        return null;
    }
}
