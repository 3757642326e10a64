package com.evmetia.medinav3.settings;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.BaseAppActivity;

/**
 * Report an issue: starts on the issue type list, which then replaces itself with the description
 * screen in the same container.
 */
public class ReportIssueActivity extends BaseAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_issue);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setActionBarTitle(getString(R.string.report_issue));

        if (savedInstanceState == null) {
            Fragment fragment = (Fragment) App.factory().build(BaseClassFactory.CLASS_REPORT_ISSUE_TYPE_FRAGMENT);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.reportissue_container, fragment, BaseClassFactory.CLASS_REPORT_ISSUE_TYPE_FRAGMENT)
                    .commit();
        }
    }
}
