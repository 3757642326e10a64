/*
 * Change listener that resizes a footer spacer view to a bound height value.
 */
package epic.mychart.android.library.appointments.Views;

import android.view.ViewGroup;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

class FooterSpacerChangeListener implements IPEChangeEventListener<FooterSpacerItemView, Integer> {
    final FooterSpacerItemView view;
    FooterSpacerChangeListener(FooterSpacerItemView spacerItemView) {
        view = spacerItemView;
    }
    @Override
    public void onChange(FooterSpacerItemView changer,
                                         Integer oldValue, Integer newValue) {
        // A null height is treated as 0, collapsing the spacer.
        Integer newHeightInt = (newValue == null) ? 0 : newValue;

        // Apply the new height to the spacer view.
        ViewGroup.LayoutParams layoutParams = changer.getLayoutParams();
        // A view not yet in a layout may have no params; new ones fill the parent's width, so a
        // value of 48 gives MATCH_PARENT by 48.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, newHeightInt);
            changer.setLayoutParams(layoutParams);
        } else {
            layoutParams.height = newHeightInt;
            // Setting the params again, even the same object, makes the view request a new layout.
            changer.setLayoutParams(layoutParams);
        }
    }
}
