package com.brivitra.patientengagement.mychartnow.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.mychartnow.R;
import com.brivitra.patientengagement.mychartnow.models.EncounterFeature;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.WelcomeInfo;

import java.util.ArrayList;

/**
 * The top of the MyChart Now screen: the kind of visit, where it takes place and since when.
 */
public class HeaderFragment extends Fragment {
    private static final String KEY_PATIENT_CONTEXT = ".mychartnow.HeaderFragment.KEY_PATIENT_CONTEXT";

    private WelcomeInfo encounterModel;

    public static Fragment newInstance(PatientContext patientContext) {
        Fragment fragment = new HeaderFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.now_header_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        bind(view);
    }

    /**
     * Shows the encounter of the model. The view may not exist yet; it is filled in when created.
     */
    void updateContent(WelcomeInfo encounterModel, ArrayList<EncounterFeature> buttonPlusFeatures) {
        this.encounterModel = encounterModel;
        if (getView() != null) {
            bind(getView());
        }
    }

    private void bind(View view) {
        NowEncounter encounter = encounterModel != null ? encounterModel.getEncounter() : null;
        view.setVisibility(encounter != null ? View.VISIBLE : View.GONE);
        if (encounter == null) {
            return;
        }
        PatientContext patientContext = getArguments() != null ? getArguments().getParcelable(KEY_PATIENT_CONTEXT) : null;
        ImageView icon = view.findViewById(R.id.wp_now_header_icon);
        if (encounter.getIconResId() != 0) {
            icon.setImageResource(encounter.getIconResId());
        }
        ((TextView) view.findViewById(R.id.wp_now_header_title)).setText(encounter.getDescription(getContext(), patientContext));
        ((TextView) view.findViewById(R.id.wp_now_header_location)).setText(encounter.getLocationName());
        ((TextView) view.findViewById(R.id.wp_now_header_date)).setText(encounter.getStartDateText(getContext()));
    }
}
