package com.brivitra.patientengagement.happeningsoon.appointmentdetails;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.component.IComponentHost;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.Event;

/**
 * A fragment that shows a medication administration event of the schedule: its name and time.
 */
public class MedicationDetailFragment extends Fragment {
    private static final String ENCOUNTERCONTEXT_BUNDLE_ARG = ".happeningSoon.MedicationDetailFragment#EncounterContext";
    private static final String EVENT_BUNDLE_ARG = ".happeningSoon.MedicationDetailFragment#Event";

    public static MedicationDetailFragment newInstance(@NonNull EncounterContext encounterContext, @NonNull Event event) {
        MedicationDetailFragment fragment = new MedicationDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ENCOUNTERCONTEXT_BUNDLE_ARG, encounterContext);
        args.putParcelable(EVENT_BUNDLE_ARG, event);
        fragment.setArguments(args);
        return fragment;
    }

    private IComponentHost componentHost;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IComponentHost) {
            componentHost = (IComponentHost) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.timeline_task_details_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (componentHost != null && getContext() != null) {
            componentHost.setComponentTitle(getContext().getString(R.string.wp_happening_soon_details_view_title));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EncounterContext encounterContext = getArguments() != null ? getArguments().getParcelable(ENCOUNTERCONTEXT_BUNDLE_ARG) : null;
        Event event = getArguments() != null ? getArguments().getParcelable(EVENT_BUNDLE_ARG) : null;
        view.findViewById(R.id.timeline_event_details_loading_indicator).setVisibility(View.GONE);
        RecyclerView recyclerView = view.findViewById(R.id.timeline_event_details_recyclerview);
        // With no details set, the adapter lists the event's header alone.
        recyclerView.setAdapter(new TaskDetailsAdapter(encounterContext, getContext(), event, null));
    }
}
