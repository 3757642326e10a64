/*
 * Drives a collapse animation of a ComponentVisitView's details section by writing each animated
 * height into the container's layout params.
 */
package epic.mychart.android.library.appointments.Views;

import android.animation.ValueAnimator;

import epic.mychart.android.library.R;

class CollapseAnimationListener implements ValueAnimator.AnimatorUpdateListener
{
    final ComponentVisitView view;

    CollapseAnimationListener(ComponentVisitView view)
    {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator)
    {
        // The animator must produce Integer values or this cast fails. Only the frame at height 0
        // marks the details collapsed and switches the toggle label to the more-details text.
        int height = (Integer) valueAnimator.getAnimatedValue();
        view.detailsContainer.getLayoutParams().height = height;
        view.detailsContainer.requestLayout();
        if (height == 0)
        {
            view.detailsExpanded = false;
            view.toggleButton.setText(view.getContext().getString(R.string.wp_generic_button_title_more_details));
        }
    }
}
