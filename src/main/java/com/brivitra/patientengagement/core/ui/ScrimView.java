package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Covers its parent with a blurred picture of a view under a translucent colour, so what lies
 * beneath recedes while a panel is open. Call dismiss before removing it.
 */
public class ScrimView extends View {

    @Nullable
    private Bitmap mSnapshot;
    @ColorInt
    private int mScrimColor;

    public ScrimView(@NonNull Context context) {
        super(context);
    }

    public ScrimView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param blurredView The view whose picture is blurred under the scrim; null for colour only.
     * @param blurRadius The blur radius in pixels (blurring needs Android 12 or later).
     * @param scrimColor The colour laid over the picture.
     */
    public void setup(@Nullable View blurredView, float blurRadius, @ColorInt int scrimColor) {
        mScrimColor = scrimColor;
        recycleSnapshot();
        if (blurredView != null && blurredView.getWidth() > 0 && blurredView.getHeight() > 0) {
            mSnapshot = Bitmap.createBitmap(blurredView.getWidth(), blurredView.getHeight(), Bitmap.Config.ARGB_8888);
            blurredView.draw(new Canvas(mSnapshot));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && blurRadius > 0) {
                setRenderEffect(RenderEffect.createBlurEffect(blurRadius, blurRadius, Shader.TileMode.CLAMP));
            }
        }
        invalidate();
    }

    /**
     * Frees the picture taken in setup.
     */
    public void dismiss() {
        recycleSnapshot();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            setRenderEffect(null);
        }
    }

    private void recycleSnapshot() {
        if (mSnapshot != null) {
            mSnapshot.recycle();
            mSnapshot = null;
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (mSnapshot != null && !mSnapshot.isRecycled()) {
            canvas.drawBitmap(mSnapshot, 0, 0, null);
        }
        canvas.drawColor(mScrimColor);
    }
}
