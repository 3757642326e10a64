package com.evmetia.lib.visioglobe.Utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Class that modifies the weight of a layout element thus allowing to expand/contract gracefully
 * views on a linearlayout view. The weight of a layout controls how much free space should be distributed
 * to this element compared to free space allocated to other elements. Lowering the weight will cause
 * a layout to lose free space as to other ones.
 */

public class VgMyWeightAnimation extends Animation {

    private final float mStartWeight;
    private final float mDeltaWeight;
    private View mView;

    /**
     * Initialises the Animation for resizing view's weight following the parent layout.
     * @param startWeight   The initial weight
     * @param endWeight     The final weight
     * @param v             The view that we want to animate size
     */
    public VgMyWeightAnimation(float startWeight, float endWeight, View v) {
        mStartWeight = startWeight;
        mDeltaWeight = endWeight - startWeight;
        mView = v;
    }

    /**
     * Modifies the weight of the view considering the delta between starting and ending weight.
     * @param interpolatedTime  The percentage of completed time (range 0 to 1)
     * @param t                 The transformation data
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The cast requires the view to sit directly in a LinearLayout; any other parent throws
        // ClassCastException on the first frame.
        LinearLayout.LayoutParams viewLayoutParams = (LinearLayout.LayoutParams) mView.getLayoutParams();
        // Linear blend from start to end weight, e.g. start 1, end 3, time 0.25 gives 1 + 2 * 0.25
        // = 1.5.
        viewLayoutParams.weight = mStartWeight + (mDeltaWeight * interpolatedTime);
        // Setting the params again requests a new layout, so the weight change shows on this
        // frame.
        mView.setLayoutParams(viewLayoutParams);
    }

    /**
     * Tells the Android system that the bounds of the view will change.
     */
    @Override
    public boolean willChangeBounds() {
        // True because each frame changes the view size, not just its drawing.
        return true;
    }
}
