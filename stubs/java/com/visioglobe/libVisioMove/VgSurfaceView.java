// Stand-in for the native VisioMove renderer's Java API (not served): only the members the project calls.
package com.visioglobe.libVisioMove;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.opengles.GL10;

public class VgSurfaceView extends View {
    private static final ExecutorService sRenderThread = Executors.newSingleThreadExecutor();
    private final VgIApplication mApplication = new VgIApplication();
    private boolean mRendering = true;

    public VgSurfaceView(Context context) {
        super(context);
    }

    public VgSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VgIApplication getApplication() {
        return mApplication;
    }

    /** Runs the event on the rendering thread, after the events queued before it. */
    public void queueEvent(Runnable event) {
        sRenderThread.execute(event);
    }

    public void pauseRendering() {
        mRendering = false;
    }

    public void resumeRendering() {
        mRendering = true;
    }

    public boolean isRendering() {
        return mRendering;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Called on the rendering thread when the view gets its size. */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    /** Called on the rendering thread when the view leaves its window. */
    public void onSurfaceDestroyed() {
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                onSurfaceChanged(null, w, h);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                onSurfaceDestroyed();
            }
        });
    }
}
