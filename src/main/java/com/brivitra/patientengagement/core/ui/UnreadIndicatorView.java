package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;

/**
 * A dot in the organisation's unread colour, shown beside a list item the patient hasn't viewed
 * yet. Its style names what is unread, for screen readers.
 */
public class UnreadIndicatorView extends View {

    public enum UnreadIndicatorStyle {
        LAB_RESULT(R.string.wp_unread_indicator_lab_result),
        IMAGING_RESULT(R.string.wp_unread_indicator_imaging_result),
        PROCEDURE_RESULT(R.string.wp_unread_indicator_procedure_result),
        OTHER_RESULT(R.string.wp_unread_indicator_other_result),
        BILLING_STATEMENT(R.string.wp_unread_indicator_billing_statement);

        @StringRes
        private final int mContentDescriptionId;

        UnreadIndicatorStyle(@StringRes int contentDescriptionId) {
            mContentDescriptionId = contentDescriptionId;
        }
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private UnreadIndicatorStyle mStyle = UnreadIndicatorStyle.OTHER_RESULT;
    private boolean mIsUnread;

    public UnreadIndicatorView(@NonNull Context context) {
        super(context);
        init();
    }

    public UnreadIndicatorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UnreadIndicatorView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        IPETheme theme = ContextProvider.getThemeForCurrentOrganization();
        mPaint.setColor(theme != null
                ? theme.getBrandedColor(getContext(), IPETheme.BrandedColor.UNREAD_INDICATOR_DOT_COLOR)
                : Color.BLUE);
        setUnread(false);
    }

    public void setStyle(@NonNull UnreadIndicatorStyle style) {
        mStyle = style;
        updateContentDescription();
    }

    /**
     * Shows the dot when unread; a read item keeps the dot's space but draws nothing.
     */
    public void setUnread(boolean isUnread) {
        mIsUnread = isUnread;
        setVisibility(isUnread ? VISIBLE : INVISIBLE);
        updateContentDescription();
        invalidate();
    }

    private void updateContentDescription() {
        setContentDescription(mIsUnread ? getContext().getString(mStyle.mContentDescriptionId) : null);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (!mIsUnread) {
            return;
        }
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawCircle(cx, cy, radius, mPaint);
    }
}
