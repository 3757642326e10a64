package com.evmetia.lib.visioglobe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.visioglobe.libVisioMove.VgSurfaceView;

import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import javax.microedition.khronos.opengles.GL10;

/**
 * The map view: a VisioMove surface view that tells its listeners when the surface changes or
 * goes away, and takes screenshots of the map.
 */
public class VgMySurfaceView extends VgSurfaceView {

    public interface VgMySurfaceViewListener {
        void onSurfaceChanged(GL10 gl, int width, int height);

        void onSurfaceDestroyed();
    }

    private final LinkedList<VgMySurfaceViewListener> mListeners = new LinkedList<VgMySurfaceViewListener>();

    public VgMySurfaceView(Context context) {
        super(context);
    }

    public VgMySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSurfaceViewListener(VgMySurfaceViewListener listener) {
        synchronized (mListeners) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    public void removeSurfaceViewListener(VgMySurfaceViewListener listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
        for (VgMySurfaceViewListener listener : copyListeners()) {
            listener.onSurfaceChanged(gl, width, height);
        }
    }

    @Override
    public void onSurfaceDestroyed() {
        super.onSurfaceDestroyed();
        for (VgMySurfaceViewListener listener : copyListeners()) {
            listener.onSurfaceDestroyed();
        }
    }

    private LinkedList<VgMySurfaceViewListener> copyListeners() {
        synchronized (mListeners) {
            return new LinkedList<VgMySurfaceViewListener>(mListeners);
        }
    }

    /**
     * Captures the rendered map on the rendering thread.
     */
    public Future<Bitmap> captureToBitmap() {
        FutureTask<Bitmap> task = new FutureTask<Bitmap>(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                return getScreenshot();
            }
        });
        queueEvent(task);
        return task;
    }

    /**
     * Draws the view into a bitmap of its size; null while the view has no size.
     */
    public Bitmap getScreenshot() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
