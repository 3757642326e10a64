/*
 * Click handler that asks the header view to select a person, always passing null rather than a
 * specific person.
 */
package com.brivitra.patientengagement.homepage.header;

import android.view.View;

class HeaderClickListener implements View.OnClickListener {

    final HeaderView headerView;

    HeaderClickListener(HeaderView headerView) {
        this.headerView = headerView;
    }

    @Override
    public void onClick(View v) {
        headerView.selectPerson(null);
    }
}
