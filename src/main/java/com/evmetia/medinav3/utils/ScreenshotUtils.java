package com.evmetia.medinav3.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Takes screenshots through MediaProjection. init asks the user for permission (result code 1 in
 * the calling activity), setData keeps the granted result, and startScreenShot then captures one
 * frame of the screen.
 */
public class ScreenshotUtils {

    private static final String TAG = ScreenshotUtils.class.getSimpleName();
    public static final int REQUEST_CODE_SCREENSHOT = 1;

    private final Context context;
    private final MediaProjectionManager projectionManager;
    private Intent data;

    public interface ScreenshotListener {
        void OnSuccess(Bitmap bitmap);
    }

    public ScreenshotUtils(Context context) {
        this.context = context.getApplicationContext();
        this.projectionManager = (MediaProjectionManager) this.context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    /**
     * True once the user has granted screen capture, i.e. setData received a result.
     */
    public boolean isInitialized() {
        return data != null;
    }

    /**
     * Asks for screen capture; the answer comes to the activity's onActivityResult with request
     * code 1, which hands it to setData.
     */
    public void init(Activity activity) {
        activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CODE_SCREENSHOT);
    }

    public void setData(Intent data) {
        this.data = data;
    }

    /**
     * Captures the first frame of the screen and hands it to the listener on the main thread.
     * The projection is used once: the next screenshot asks for permission again.
     */
    public void startScreenShot(final ScreenshotListener listener) {
        if (data == null) {
            Log.e(TAG, "startScreenShot: not initialized");
            return;
        }
        final MediaProjection projection = projectionManager.getMediaProjection(Activity.RESULT_OK, data);
        data = null;
        if (projection == null) {
            Log.e(TAG, "startScreenShot: screen capture refused");
            return;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        final int height = metrics.heightPixels;
        final Handler handler = new Handler(Looper.getMainLooper());
        final ImageReader imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        final VirtualDisplay display = projection.createVirtualDisplay("screenshot", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, handler);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Bitmap bitmap = null;
                try (Image image = reader.acquireLatestImage()) {
                    if (image == null) {
                        return;
                    }
                    Image.Plane plane = image.getPlanes()[0];
                    ByteBuffer buffer = plane.getBuffer();
                    int pixelStride = plane.getPixelStride();
                    int rowPadding = plane.getRowStride() - pixelStride * width;
                    Bitmap padded = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                    padded.copyPixelsFromBuffer(buffer);
                    bitmap = Bitmap.createBitmap(padded, 0, 0, width, height);
                } catch (Exception e) {
                    Log.e(TAG, "startScreenShot: capture failed", e);
                }
                reader.setOnImageAvailableListener(null, null);
                display.release();
                projection.stop();
                imageReader.close();
                listener.OnSuccess(bitmap);
            }
        }, handler);
    }
}
