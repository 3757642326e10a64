package com.brivitra.patientengagement.mychartnow.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.EncounterFeature;

/**
 * Holds the fragment of a widget feature (e.g. the care team strip) on the MyChart Now screen.
 */
public class WidgetFragment extends Fragment {
    private static final String KEY_PATIENT_CONTEXT = ".mychartnow.WidgetFragment.KEY_PATIENT_CONTEXT";
    private static final String KEY_ENCOUNTER_CONTEXT = ".mychartnow.WidgetFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_FEATURE = ".mychartnow.WidgetFragment.KEY_FEATURE";

    /**
     * @return The widget's holder, or null when the feature is not a widget.
     */
    @Nullable
    public static Fragment newInstance(PatientContext patientContext, EncounterContext encounterContext, EncounterFeature feature) {
        if (feature == null || feature.getActivity() == null || !feature.getActivity().isWidget()) {
            return null;
        }
        Fragment fragment = new WidgetFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putParcelable(KEY_FEATURE, feature);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout holder = new FrameLayout(inflater.getContext());
        holder.setId(R.id.wp_now_widget_holder);
        return holder;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null || getArguments() == null) {
            return;
        }
        PatientContext patientContext = getArguments().getParcelable(KEY_PATIENT_CONTEXT);
        EncounterContext encounterContext = getArguments().getParcelable(KEY_ENCOUNTER_CONTEXT);
        EncounterFeature feature = getArguments().getParcelable(KEY_FEATURE);
        if (feature == null || encounterContext == null) {
            return;
        }
        Fragment widget = feature.getActivity().getLaunchFragment(patientContext, encounterContext, getContext(),
                feature.getName(getContext(), patientContext));
        if (widget == null) {
            view.setVisibility(View.GONE);
            return;
        }
        getChildFragmentManager().beginTransaction().replace(R.id.wp_now_widget_holder, widget).commit();
    }
}
