package com.brivitra.patientengagement.happeningsoon.ui;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.component.IEducationWebViewComponentAPI;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.Procedure;

/**
 * A procedure of an appointment or surgery, or a visit type name shown in its place. A procedure
 * with education opens it when tapped.
 */
public class ProcedureViewHolder extends RecyclerView.ViewHolder {

    private final TextView mNameView;

    public ProcedureViewHolder(View itemView) {
        super(itemView);
        mNameView = itemView.findViewById(R.id.event_details_procedure_name);
    }

    public void bind(Procedure procedure) {
        mNameView.setText(procedure.getName());
    }

    public void bindProcedureNote(String note) {
        mNameView.setText(note);
        itemView.setOnClickListener(null);
    }

    /**
     * Makes a tap on the row open the procedure's education, where the education component is there.
     */
    public void bindEducationSource(Procedure procedure, IComponentHost host, EncounterContext encounterContext, Fragment fragment) {
        itemView.setOnClickListener(v -> {
            IEducationWebViewComponentAPI api = ComponentAPIProvider.getComponentAPIProvider()
                    .get(ComponentAPIKey.Education, IEducationWebViewComponentAPI.class);
            if (api == null || fragment.getContext() == null) {
                return;
            }
            Intent intent = api.getEducationActivityIntent(encounterContext, fragment.getContext(),
                    procedure.getInlineEducationContextID(), procedure.getName(), null, null);
            if (intent != null) {
                fragment.startActivity(intent);
            }
        });
    }
}
