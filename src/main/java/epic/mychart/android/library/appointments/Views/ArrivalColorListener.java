/*
 * Recolors the arrival view's background when an observed color value changes, filling the root
 * layout's background drawable with the new color. It always reads the background from the view it
 * was built with.
 */
package epic.mychart.android.library.appointments.Views;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

class ArrivalColorListener implements IPEChangeEventListener<UpcomingAppointmentArrivalView, Integer> {
    final UpcomingAppointmentArrivalView view;
    ArrivalColorListener(UpcomingAppointmentArrivalView view){
        this.view = view;
    }
    @Override
    public void onChange(UpcomingAppointmentArrivalView view, Integer oldColor, Integer newColor) {
        Drawable arrivalViewDrawable = this.view.arrivalRootLayout.getBackground();

        // Only a GradientDrawable background can take a fill color here; any other background type
        // is left untouched.
        if (arrivalViewDrawable instanceof GradientDrawable)
        {
            GradientDrawable arrivalBGDrawable = (GradientDrawable) arrivalViewDrawable;

            // A null new color keeps the current fill rather than clearing it.
            if (newColor != null)
            {
                arrivalBGDrawable.setColor(newColor);
            }
        }
    }
}
