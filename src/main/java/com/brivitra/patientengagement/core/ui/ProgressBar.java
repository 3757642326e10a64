package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A rounded horizontal bar that fills from the start edge by the completion fraction (0 to 1).
 */
public class ProgressBar extends View {

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCompletionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mCompletionPercentage;

    public ProgressBar(@NonNull Context context) {
        super(context);
        init();
    }

    public ProgressBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mBackgroundPaint.setColor(Color.TRANSPARENT);
        mEmptyPaint.setColor(Color.LTGRAY);
        mCompletionPaint.setColor(Color.DKGRAY);
    }

    /**
     * @param completionPercentage The filled fraction, clamped to 0..1.
     */
    public void setCompletionPercentage(float completionPercentage) {
        mCompletionPercentage = Math.max(0f, Math.min(1f, completionPercentage));
        invalidate();
    }

    public void setBackgroundBarColor(@ColorInt int color) {
        mBackgroundPaint.setColor(color);
        invalidate();
    }

    public void setEmptyBarColor(@ColorInt int color) {
        mEmptyPaint.setColor(color);
        invalidate();
    }

    public void setCompletionBarColor(@ColorInt int color) {
        mCompletionPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        float radius = (bottom - top) / 2f;
        canvas.drawRect(0, 0, getWidth(), getHeight(), mBackgroundPaint);
        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, radius, radius, mEmptyPaint);
        if (mCompletionPercentage > 0f) {
            float width = (right - left) * mCompletionPercentage;
            if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
                mRect.set(right - width, top, right, bottom);
            } else {
                mRect.set(left, top, left + width, bottom);
            }
            canvas.drawRoundRect(mRect, radius, radius, mCompletionPaint);
        }
    }
}
