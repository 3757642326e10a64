package epic.mychart.android.library.appointments;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

/**
 * Grows the linked appointments container with the animation; at the full height it goes back to
 * wrapping its content.
 */
class ExpandUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    final CancelAppointmentActivity activity;
    final int toHeight;

    ExpandUpdateListener(CancelAppointmentActivity activity, int toHeight)
    {
        this.activity = activity;
        this.toHeight = toHeight;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation)
    {
        int height = (Integer) animation.getAnimatedValue();
        ViewGroup.LayoutParams params = activity.linkedAppointmentsContainer.getLayoutParams();
        params.height = height >= toHeight ? ViewGroup.LayoutParams.WRAP_CONTENT : height;
        activity.linkedAppointmentsContainer.setLayoutParams(params);
    }
}
