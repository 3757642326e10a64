package epic.mychart.android.library.healthsummary;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * A row per item, by name, for items with no organisation or education of their own (allergies, screenings).
 */
class NamedItemListAdapter<T> extends HealthSummaryListAdapter<T> {
    private final Function<T, String> mName;

    NamedItemListAdapter(Context context, List<T> data, Function<T, String> name) {
        super(context, data);
        mName = name;
    }

    @Override
    protected boolean isExternal(T item) {
        return false;
    }

    @Override
    protected List<OrganizationInfo> getOrganizations(T item) {
        return new ArrayList<>();
    }

    @Override
    protected String getSubtitle(T item) {
        return "";
    }

    @Override
    protected String getTitle(T item) {
        return mName.apply(item);
    }

    @Override
    protected String getOrganizationText(T item) {
        return "";
    }

    @Override
    protected void openEducation(T item, EducationLauncher callback) {
    }
}
