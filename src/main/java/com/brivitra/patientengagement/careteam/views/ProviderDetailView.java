package com.brivitra.patientengagement.careteam.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivitra.patientengagement.careteam.R;
import com.brivitra.patientengagement.careteam.members.OutpatientCareTeamProvider;
import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * Content of the outpatient provider dialog: the provider's name and roles and the actions the
 * patient may take (message, schedule, hide or show again).
 */
public class ProviderDetailView {

    public interface ProviderActionListener {
        void onMessageClicked(OutpatientCareTeamProvider provider);

        void onScheduleClicked(OutpatientCareTeamProvider provider);

        void onHideProviderClicked(OutpatientCareTeamProvider provider);
    }

    private final View view;
    private final OutpatientCareTeamProvider provider;
    private ProviderActionListener actionListener;

    public ProviderDetailView(Context context, OutpatientCareTeamProvider provider, PatientContext patientContext,
                              boolean canMessage, boolean canSchedule, boolean canHideProvider) {
        this.provider = provider;
        view = LayoutInflater.from(context).inflate(R.layout.wp_careteam_providerdetail_view, null, false);

        TextView name = view.findViewById(R.id.wp_careteam_providerdetail_name);
        name.setText(provider.getName());
        TextView roles = view.findViewById(R.id.wp_careteam_providerdetail_roles);
        roles.setText(provider.getRolesText(context));

        Button message = view.findViewById(R.id.wp_careteam_providerdetail_message);
        message.setVisibility(canMessage && (provider.hasMessageOrgs() || provider.isExternalOrganization()) ? View.VISIBLE : View.GONE);
        message.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onMessageClicked(this.provider);
            }
        });

        Button schedule = view.findViewById(R.id.wp_careteam_providerdetail_schedule);
        schedule.setVisibility(canSchedule && provider.canDirectSchedule() ? View.VISIBLE : View.GONE);
        schedule.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onScheduleClicked(this.provider);
            }
        });

        Button hide = view.findViewById(R.id.wp_careteam_providerdetail_hide);
        hide.setVisibility(canHideProvider ? View.VISIBLE : View.GONE);
        hide.setText(provider.isHidden() ? R.string.wp_careteam_providerdetail_unhide : R.string.wp_careteam_providerdetail_hide);
        hide.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.onHideProviderClicked(this.provider);
            }
        });
    }

    public void setActionListener(ProviderActionListener listener) {
        actionListener = listener;
    }

    public View getView() {
        return view;
    }
}
