/*
 * Click handler bound to one person row in the selection window. A tap hands that same person to
 * the window's presenter for selection.
 */
package com.brivitra.patientengagement.homepage.header;

import android.view.View;

import com.brivitra.patientengagement.core.session.IPEPerson;

class PersonClickListener implements View.OnClickListener {

    final ProxySelectionView header;
    final IPEPerson person;

    PersonClickListener(ProxySelectionView proxySelectionWindow, IPEPerson person) {
        header = proxySelectionWindow;
        this.person = person;
    }

    @Override
    public void onClick(View v) {
        header.listener.selectPerson(person);
    }

}
