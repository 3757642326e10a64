// Stand-in for the old support library's ScrollerCompat (called by slidinguppanel 3.4.0), over OverScroller.
package android.support.v4.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

public final class ScrollerCompat {
    private final OverScroller mScroller;

    private ScrollerCompat(Context context, Interpolator interpolator) {
        mScroller = new OverScroller(context, interpolator);
    }

    public static ScrollerCompat create(Context context, Interpolator interpolator) {
        return new ScrollerCompat(context, interpolator);
    }

    public void abortAnimation() {
        mScroller.abortAnimation();
    }

    public boolean computeScrollOffset() {
        return mScroller.computeScrollOffset();
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
    }

    public int getCurrX() {
        return mScroller.getCurrX();
    }

    public int getCurrY() {
        return mScroller.getCurrY();
    }

    public int getFinalX() {
        return mScroller.getFinalX();
    }

    public int getFinalY() {
        return mScroller.getFinalY();
    }

    public boolean isFinished() {
        return mScroller.isFinished();
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        mScroller.startScroll(startX, startY, dx, dy, duration);
    }
}
