/*
 * Contract that joins the header presenter actions with access to the header view, show and hide
 * control, and a collapse callback.
 */
package com.brivitra.patientengagement.homepage.header;

import android.view.View;

public interface HeaderViewContract extends HeaderPresenter {

    View getHeaderView();     //Access methods

    boolean isVisible();   //State update methods
    void show();
    void hide();

    void onCollapsed();

}
