/*
 * Completes the overlay swap started by ArrivalInfoFragment.animateOverlayImage: when the shrink
 * animation ends, the new image is set and grown back into place.
 */
package epic.mychart.android.library.location.arrival;

import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;

class ImageAnimationListener implements Animation.AnimationListener
{
    ImageAnimationListener(ArrivalInfoFragment fragment, int resId) {
        this.fragment = fragment;
        this.resId = resId;
    }

    public void onAnimationStart(Animation animation) {
        // Do nothing
    }

    public void onAnimationEnd(Animation animation) {
        fragment.overlayImageView.setImageResource(resId);

        // Animate the image to bounce to life.
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                0.0f,
                1.0f,
                0.0f,
                1.0f,
                ScaleAnimation.RELATIVE_TO_SELF,
                0.5f,
                ScaleAnimation.RELATIVE_TO_SELF,
                0.5f
        );
        scaleAnimation.setDuration(500);
        scaleAnimation.setInterpolator(new BounceInterpolator());
        fragment.overlayImageView.setAnimation(scaleAnimation);
    }

    public void onAnimationRepeat(Animation animation) {
        // Do nothing
    }

    final ArrivalInfoFragment fragment;

    final int resId;
}
