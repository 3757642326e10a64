package com.brivitra.patientengagement.education.titles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.education.EducationActivity;
import com.brivitra.patientengagement.education.R;
import com.brivitra.patientengagement.education.models.EducationTitle;
import com.brivitra.patientengagement.education.models.EducationTitleList;

/**
 * Lists the education titles of a patient, or of a visit when given an encounter context: those in
 * progress above the completed ones. A tap opens the title's topic.
 */
public class EducationTitlesFragment extends Fragment implements EducationTitlesAdapter.OnTitleClickListener {
    private static final String KEY_PATIENT_CONTEXT = ".education.titles.EducationTitlesFragment.KEY_PATIENT_CONTEXT";

    private EducationTitlesAdapter adapter;
    private TextView messageView;

    public static EducationTitlesFragment newInstance(PatientContext patientContext) {
        EducationTitlesFragment fragment = new EducationTitlesFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_PATIENT_CONTEXT, patientContext);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.now_education_titles_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        PatientContext patientContext = getPatientContext();
        IPETheme theme = patientContext != null && patientContext.getOrganization() != null
                ? patientContext.getOrganization().getTheme() : ContextProvider.getThemeForCurrentOrganization();
        adapter = new EducationTitlesAdapter(this, theme);
        RecyclerView list = view.findViewById(R.id.wp_education_titles_list);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        list.setAdapter(adapter);
        messageView = view.findViewById(R.id.wp_education_titles_message);
        if (patientContext == null) {
            return;
        }

        EducationTitleViewModel viewModel = new ViewModelProvider(this).get(EducationTitleViewModel.class);
        viewModel.setErrorCallback(exception -> showMessage(R.string.wp_generic_servererror));
        LiveData<EducationTitleList> titles = patientContext instanceof EncounterContext
                ? viewModel.getEncounterTitles((EncounterContext) patientContext)
                : viewModel.getPatientTitles(patientContext);
        titles.observe(getViewLifecycleOwner(), this::showTitles);
    }

    @Override
    public void onTitleClicked(EducationTitle title) {
        if (getContext() == null) {
            return;
        }
        startActivity(EducationActivity.makeIntent(getContext(), getPatientContext(), title.getId(), title.getTitle(), null, null));
    }

    private void showTitles(EducationTitleList titleList) {
        if (titleList == null) {
            return;
        }
        adapter.setTitles(titleList.getTitles(), true);
        if (titleList.getTitles().isEmpty()) {
            showMessage(R.string.wp_education_titles_empty);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    private void showMessage(int message) {
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    private PatientContext getPatientContext() {
        return getArguments() != null ? getArguments().getParcelable(KEY_PATIENT_CONTEXT) : null;
    }
}
