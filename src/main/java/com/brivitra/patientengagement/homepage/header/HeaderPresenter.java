/*
 * Header actions: select a person and toggle the selection window, plus performing feed actions,
 * which it inherits from FeedActionListener.
 */
package com.brivitra.patientengagement.homepage.header;

import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.homepage.FeedActionListener;

public interface HeaderPresenter extends FeedActionListener {

    void selectPerson(IPEPerson selectedPerson);
    void toggleSelection();
}
