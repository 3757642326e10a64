/*
 * Click listener tied to one person's card. It passes that person and the clicked view to
 * onPersonSelected, and the view later serves as the starting point of the selection animation.
 */
package com.brivitra.patientengagement.homepage.splashscreen;

import android.view.View;

import com.brivitra.patientengagement.core.session.IPEPerson;

class PersonClickListener implements View.OnClickListener {
    final ProxySplashScreenSelectionView selectionView;
    final IPEPerson person;

    PersonClickListener(ProxySplashScreenSelectionView selectionView, IPEPerson person) {
        this.selectionView = selectionView;
        this.person = person;
    }

    @Override
    public void onClick(View v) {
        selectionView.onPersonSelected(person, v);
    }
}
