/*
 * Abstract FrameLayout that inflates a layout supplied by a subclass and moves itself between a
 * start point and an end point as progress goes from 0 to 1. Construction inflates the layout,
 * lets the subclass bind its views, then refreshes. setProgress, setStartPosition and
 * setEndPosition all end in applyProgress, which writes the interpolated point into this view's
 * own margins.
 */
package com.brivitra.patientengagement.homepage.menu.quicklink;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.brivitra.patientengagement.homepage.feed.PersonActionHandler;

public abstract class QuickLinkItemBase extends FrameLayout implements PersonActionHandler {
    @Deprecated
    public QuickLinkItemBase() {
        super(null);
    }

    public QuickLinkItemBase(Context context) {
        super(context);
        // initLayout runs inside this constructor, so subclass overrides of getLayoutId, bindViews
        // and refresh execute before the subclass's field initializers; any subclass field given
        // an initializer would overwrite what bindViews stored.
        initLayout(context);
    }

    protected View contentView;

    protected abstract int getLayoutId();
    protected abstract void bindViews(View contentView);

    private void initLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(getLayoutId(), null);
        contentView = view;
        addView(contentView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bindViews(contentView);
        refresh();
    }

    protected void refresh() {
        applyProgress(progress);
    }

    protected float progress;

    public void setProgress(float value) {
        // Clamp to [0, 1]: 1.5 becomes 1 and -0.2 becomes 0.
        if(value < 0) value = 0;
        if(value > 1) value = 1;
        this.progress = value;
        applyProgress(value);
    }

    protected static int interpolate(float t, int a, int b) {
        // Linear blend truncated toward zero: t=0.25, a=0, b=10 gives 2.
        return (int)(a + (b - a) * t);
    }

    protected void applyProgress(float t) {
        int x = interpolate(t, startX, endX);
        int y = interpolate(t, startY, endY);
        LayoutParams params = (LayoutParams) getLayoutParams();
        // Padding is subtracted so the content's padded interior, not its outer edge, lands on the
        // interpolated point.
        x -= contentView.getPaddingStart();
        y -= contentView.getPaddingTop();
        // Layout params are null until this view has a parent, so the refresh during construction
        // moves nothing.
        if (params != null) {
            params.topMargin = y;
            params.setMarginStart(x);
            setLayoutParams(params);
        }
    }

    private int startX;
    private int startY;
    public void setStartPosition(int x, int y) {
        startX = x;
        startY = y;
        refresh();
    }

    private int endX;
    private int endY;
    public void setEndPosition(int x, int y) {
        endX = x;
        endY = y;
        refresh();
    }

    public float getStartLocationFrameY() {
        return startY;
    }
}
