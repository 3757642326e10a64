/*
 * Draws the header backdrop: it fills a clip shaped like a wide oval with the organization's
 * header color. Once BackgroundImageListener delivers the brand header bitmap, it draws that
 * bitmap on top. The oval, path and crop rectangles are allocated once and reused on every onDraw
 * call.
 */
package com.brivitra.patientengagement.homepage.header;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.homepage.HeaderDimensions;

/**
 * Renders the background of the header area: a solid color with the brand header image on top,
 * both clipped to a large oval.
 */
public class HeaderBackgroundView extends View implements View.OnTouchListener {

    private int mHeaderColor;
    private Path mClipPath;
    private RectF mOvalBounds;
    private RectF mDrawBounds;
    private Rect mSourceRect;
    Bitmap mBackgroundBitmap;

    public HeaderBackgroundView(Context context) {
        super(context);
        initialize();
    }

    public HeaderBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public HeaderBackgroundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Starts the asynchronous brand header load and reads the theme color once. Both need an
     * organization from ContextProvider.
     */
    private void initialize() {
        ContextProvider.get().getContext().getOrganization().getBrandHeader(getContext(), new BackgroundImageListener(this));
        IPETheme theme = ContextProvider.get().getContext().getOrganization().getTheme();
        int headerColor = theme.getBrandedColor(getContext(), IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR);
        mHeaderColor = headerColor;
        mOvalBounds = new RectF();
        mDrawBounds = new RectF();
        mSourceRect = new Rect();
        mClipPath = new Path();

        // make sure the view eats all its touches
        setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The oval extends past both sides and half an expanded height above the view, with its
        // bottom on the view's bottom edge, so only its lower curve is visible.
        int horizontalPadding = HeaderDimensions.getOvalHorizontalOverflow(getContext());
        int verticalPadding = HeaderDimensions.getExpandedBackgroundHeight(getContext()) / 2;

        mOvalBounds.left = -horizontalPadding;
        mOvalBounds.top = -verticalPadding;
        mOvalBounds.right = getWidth() + horizontalPadding;
        mOvalBounds.bottom = getHeight();

        mClipPath.reset();
        mClipPath.addOval(mOvalBounds, Path.Direction.CW);
        mClipPath.close();

        // Clipping comes before any drawing so that both the color and the bitmap stay inside the
        // curve.
        canvas.clipPath(mClipPath);

        canvas.drawColor(mHeaderColor);

        if (mBackgroundBitmap != null) {
            // The bitmap is drawn at the expanded height whatever the current view height is, so
            // collapsing the header crops it rather than rescaling it.
            int maxHeight = HeaderDimensions.getExpandedBackgroundHeight(getContext());
            mDrawBounds.set(0, 0, getWidth(), maxHeight);
            float viewRatio = mDrawBounds.width() / mDrawBounds.height();
            float bitmapRatio = (float) mBackgroundBitmap.getWidth() / mBackgroundBitmap.getHeight();
            // A view wider than the bitmap keeps the bitmap's bottom rows. Example: a 1000x250
            // view (ratio 4) and an 800x400 bitmap (ratio 2) give height 200, so rows 200 to 400
            // are drawn.
            if (viewRatio > bitmapRatio) {
                mSourceRect.left = 0;
                mSourceRect.right = mBackgroundBitmap.getWidth();

                int height = (int) (mBackgroundBitmap.getHeight() * (bitmapRatio / viewRatio));
                mSourceRect.top = mBackgroundBitmap.getHeight() - height;
                mSourceRect.bottom = mBackgroundBitmap.getHeight();
            } else {
                // A view narrower than the bitmap keeps a centered slice of columns. Example: view
                // ratio 1.5 and an 800x400 bitmap give width 600 and margin 100, so columns 100 to
                // 700 are drawn.
                int width = (int) (mBackgroundBitmap.getWidth() * (viewRatio / bitmapRatio));
                int margin = (mBackgroundBitmap.getWidth() - width) / 2;
                mSourceRect.left = margin;
                mSourceRect.right = mBackgroundBitmap.getWidth() - margin;
                mSourceRect.top = 0;
                mSourceRect.bottom = mBackgroundBitmap.getHeight();
            }
            canvas.drawBitmap(mBackgroundBitmap, mSourceRect, mDrawBounds, null);
        }

    }

    // consume all touch events
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
