package epic.mychart.android.library.healthsummary;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IEducationWebViewComponentAPI;
import com.brivitra.patientengagement.core.inlineeducation.IInlineEducationSource;
import com.brivitra.patientengagement.core.session.PatientContext;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.utilities.SessionUtil;

import java.util.List;

/**
 * List adapter of one health summary tab: a row per item with its title, subtitle and, for items
 * from other organisations, the organisation; tapping a row opens the item's education.
 */
public abstract class HealthSummaryListAdapter<T> extends ArrayAdapter<T> {

    /**
     * Opens the education of an item.
     */
    public interface EducationLauncher {
        void launch(IInlineEducationSource source, PatientContext patientContext, IComponentHost host, FragmentActivity activity);
    }

    protected final Context context;

    public HealthSummaryListAdapter(Context context, List<T> data) {
        super(context, 0, data);
        this.context = context;
    }

    protected abstract boolean isExternal(T item);

    protected abstract List<OrganizationInfo> getOrganizations(T item);

    protected abstract String getSubtitle(T item);

    protected abstract String getTitle(T item);

    protected abstract String getOrganizationText(T item);

    protected abstract void openEducation(T item, EducationLauncher callback);

    protected PatientContext getPatientContext() {
        return SessionUtil.getCurrentPatientContext();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.wp_health_summary_item, parent, false);
        T item = getItem(position);
        ((TextView) view.findViewById(R.id.wp_health_summary_item_title)).setText(getTitle(item));
        ((TextView) view.findViewById(R.id.wp_health_summary_item_subtitle)).setText(getSubtitle(item));
        TextView organization = view.findViewById(R.id.wp_health_summary_item_organization);
        organization.setVisibility(isExternal(item) ? View.VISIBLE : View.GONE);
        if (isExternal(item)) {
            organization.setText(getOrganizationText(item));
        }
        view.setOnClickListener(v -> openEducation(item, HealthSummaryListAdapter::launchEducation));
        return view;
    }

    private static void launchEducation(IInlineEducationSource source, PatientContext patientContext, IComponentHost host, FragmentActivity activity) {
        if (source == null || !source.hasEducationSource()) {
            return;
        }
        IEducationWebViewComponentAPI api = ComponentAPIProvider.getComponentAPIProvider()
                .get(ComponentAPIKey.Education, IEducationWebViewComponentAPI.class);
        if (api == null) {
            return;
        }
        Intent intent = api.getEducationActivityIntent(patientContext, activity, source.getInlineEducationContextID(),
                source.getInlineEducationSearchTerm(), null, null);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }
}
