/*
 * Drives an expand animation of a ComponentVisitView's details container. It applies each animated
 * height and marks the details expanded once the target height is reached.
 */
package epic.mychart.android.library.appointments.Views;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import epic.mychart.android.library.R;

class ExpandAnimationListener implements ValueAnimator.AnimatorUpdateListener
{
    final ComponentVisitView view;
    /**
     * This is the target height in pixels. Only a frame exactly equal to it ends the expansion, so
     * the animator must finish on this value.
     */
    final int expectedHeight;

    ExpandAnimationListener(ComponentVisitView view, int expectedHeight)
    {
        this.view = view;
        this.expectedHeight = expectedHeight;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator)
    {
        int height = (Integer) valueAnimator.getAnimatedValue();
        view.detailsContainer.getLayoutParams().height = height;
        // Visibility is set on every frame because the container may be GONE when the animation
        // starts, for example after ComponentVisitDetailsVisibilityListener hid it.
        view.detailsContainer.setVisibility(View.VISIBLE);
        view.detailsContainer.requestLayout();
        if (height == expectedHeight)
        {
            view.detailsExpanded = true;
            // At the target height the toggle label changes to the hide-details text, which
            // matches the state flag set just above.
            view.toggleButton.setText(view.getContext().getString(R.string.wp_generic_button_title_hide_details));
            // Switch to wrap content once fully expanded
            view.detailsContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }
}
