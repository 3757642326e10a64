/*
 * Shows four report categories and, for the tapped one, opens ReportIssueDescriptionFragment in
 * reportissue_container, replacing what is there. Each button passes two versions of the same
 * string resource: the localized one becomes the screen title, and the English one becomes the
 * report subject. The subject stored on the report, and the "feedback" test that picks its type,
 * therefore see the English text whatever the device language is.
 */
package com.evmetia.medinav3.settings;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.BaseAppFragment;

import java.util.Locale;

public class ReportIssueTypeFragment extends BaseAppFragment {

    public ReportIssueTypeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_issue_type, container, false);

        initViews(view);

        return view;
    }

    private void initViews(View view) {
        view.findViewById(R.id.btnReportIssueNotWorking).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReportIssueDescriptionFrag(getString(R.string.something_not_working), getDescriptionInEnglish(R.string.something_not_working));
            }
        });

        view.findViewById(R.id.btnReportIssueWrongData).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReportIssueDescriptionFrag(getString(R.string.wrong_route), getDescriptionInEnglish(R.string.wrong_route));
            }
        });

        view.findViewById(R.id.btnReportIssueWrongRoute).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openReportIssueDescriptionFrag(getString(R.string.some_wrong_data), getDescriptionInEnglish(R.string.some_wrong_data));
            }
        });

        view.findViewById(R.id.btnReportIssueFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReportIssueDescriptionFrag(getString(R.string.general_feedback), getDescriptionInEnglish(R.string.general_feedback));
            }
        });
    }

    /**
     * The fragment is built through the factory by its class key and must be a Fragment for the
     * cast. The Bundle keys match the ones initParams reads. The transaction replaces the
     * container's content and is not added to the back stack.
     */
    private void openReportIssueDescriptionFrag(String title, String reason) {
        Fragment fragment = (Fragment) App.factory().build(BaseClassFactory.CLASS_REPORT_ISSUE_DESCRIPTION_FRAGMENT);
        Bundle params = new Bundle();
        params.putString("paramTitle", title);
        params.putString(ReportIssueDescriptionFragment.REPORT_SUBJECT, reason);
        fragment.setArguments(params);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.reportissue_container, fragment, BaseClassFactory.CLASS_REPORT_ISSUE_DESCRIPTION_FRAGMENT);
        ft.commit();
    }

    /**
     * Works on a copy of the current configuration, so the app's own resources keep their locale.
     * The context created from the copy resolves the string in English. For example,
     * general_feedback returns its English text even on a device set to another language.
     */
    private String getDescriptionInEnglish(int resourceId) {
        Configuration configuration = new Configuration(getContext().getResources().getConfiguration());
        configuration.setLocale(Locale.ENGLISH);
        return getContext().createConfigurationContext(configuration).getString(resourceId);
    }
}
