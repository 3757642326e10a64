package com.brivitra.patientengagement.mychartnow.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI.MyChartNowSwitcherContext;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.ActivityType;

/**
 * Switches an encounter-aware list (e.g. test results) between this visit and all of the patient's
 * items. The hosting fragment, or else the activity, is told of each switch.
 */
public class SwitcherFragment extends Fragment implements IMyChartNowComponentAPI.IMyChartNowSwitcher {
    private static final String KEY_ENCOUNTER_CONTEXT = ".mychartnow.SwitcherFragment.KEY_ENCOUNTER_CONTEXT";
    private static final String KEY_PREFERRED_ACTIVITY = ".mychartnow.SwitcherFragment.KEY_PREFERRED_ACTIVITY";
    private static final String KEY_CURRENT_CONTEXT = ".mychartnow.SwitcherFragment.KEY_CURRENT_CONTEXT";

    private MyChartNowSwitcherContext currentContext = MyChartNowSwitcherContext.Encounter;

    public static SwitcherFragment newInstance(EncounterContext encounterContext, ActivityType preferredActivity) {
        SwitcherFragment fragment = new SwitcherFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_ENCOUNTER_CONTEXT, encounterContext);
        args.putString(KEY_PREFERRED_ACTIVITY, ActivityType.getFeatureActivityDescriptor(preferredActivity));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public MyChartNowSwitcherContext getCurrentContext() {
        return currentContext;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CURRENT_CONTEXT)) {
            currentContext = MyChartNowSwitcherContext.valueOf(savedInstanceState.getString(KEY_CURRENT_CONTEXT));
        }
        View view = inflater.inflate(R.layout.now_switcher_fragment, container, false);
        view.findViewById(R.id.wp_now_switcher_encounter).setOnClickListener(v -> switchTo(MyChartNowSwitcherContext.Encounter));
        view.findViewById(R.id.wp_now_switcher_patient).setOnClickListener(v -> switchTo(MyChartNowSwitcherContext.Patient));
        updateSelection(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CURRENT_CONTEXT, currentContext.name());
    }

    /**
     * A tap on the view already selected changes nothing and tells no one.
     */
    void switchTo(MyChartNowSwitcherContext context) {
        if (context == currentContext) {
            return;
        }
        currentContext = context;
        if (getView() != null) {
            updateSelection(getView());
        }
        IMyChartNowComponentAPI.OnMyChartNowContextSwitchListener listener = null;
        if (getParentFragment() instanceof IMyChartNowComponentAPI.OnMyChartNowContextSwitchListener) {
            listener = (IMyChartNowComponentAPI.OnMyChartNowContextSwitchListener) getParentFragment();
        } else if (getActivity() instanceof IMyChartNowComponentAPI.OnMyChartNowContextSwitchListener) {
            listener = (IMyChartNowComponentAPI.OnMyChartNowContextSwitchListener) getActivity();
        }
        if (listener != null) {
            listener.onSwitchContext(context);
        }
    }

    private void updateSelection(View view) {
        TextView encounter = view.findViewById(R.id.wp_now_switcher_encounter);
        TextView patient = view.findViewById(R.id.wp_now_switcher_patient);
        encounter.setSelected(currentContext == MyChartNowSwitcherContext.Encounter);
        patient.setSelected(currentContext == MyChartNowSwitcherContext.Patient);
    }
}
