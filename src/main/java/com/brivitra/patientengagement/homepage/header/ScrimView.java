package com.brivitra.patientengagement.homepage.header;

import android.content.Context;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;
import android.view.View;

/**
 * A tinted layer over the homepage while the person chooser is open; on devices that can, the view
 * behind it is blurred until the scrim is dismissed.
 */
class ScrimView extends View {

    private View mBlurredView;

    ScrimView(Context context) {
        super(context);
    }

    /**
     * @param blurredView The view behind the scrim.
     * @param blurRadius The blur radius in pixels.
     * @param color The tint drawn over the view.
     */
    void setup(View blurredView, float blurRadius, int color) {
        setBackgroundColor(color);
        mBlurredView = blurredView;
        if (mBlurredView != null && Build.VERSION.SDK_INT >= 31) {
            mBlurredView.setRenderEffect(RenderEffect.createBlurEffect(blurRadius, blurRadius, Shader.TileMode.CLAMP));
        }
    }

    void dismiss() {
        if (mBlurredView != null && Build.VERSION.SDK_INT >= 31) {
            mBlurredView.setRenderEffect(null);
        }
        mBlurredView = null;
    }
}
