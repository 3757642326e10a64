package com.brivitra.patientengagement.mychartnow.activity;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.session.PatientContext;

/**
 * The MyChart Now screen shown as a screen of its own (header, widgets and activity list), rather
 * than embedded in the home page.
 */
public class ClassicFragment extends MyChartNowFragment {

    public static Fragment newInstance(PatientContext patientContext) {
        Fragment fragment = new ClassicFragment();
        fragment.setArguments(MyChartNowFragment.newInstance(patientContext).getArguments());
        return fragment;
    }
}
