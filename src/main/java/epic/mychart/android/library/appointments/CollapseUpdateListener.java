package epic.mychart.android.library.appointments;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shrinks the linked appointments container with the animation and hides it at height 0.
 */
class CollapseUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    final CancelAppointmentActivity activity;

    CollapseUpdateListener(CancelAppointmentActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        int height = (Integer) animation.getAnimatedValue();
        ViewGroup.LayoutParams params = activity.linkedAppointmentsContainer.getLayoutParams();
        params.height = height;
        activity.linkedAppointmentsContainer.setLayoutParams(params);
        if (height == 0)
        {
            activity.linkedAppointmentsContainer.setVisibility(View.GONE);
        }
    }
}
