package com.brivitra.patientengagement.core.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A round picture: the bitmap cropped to a circle, or, without a bitmap, the initial on a circle of
 * the background colour; a ring of borderWidth dp in the border colour goes round it.
 */
public class CircularBitmapDrawable extends Drawable {

    private final Bitmap mBitmap;
    private final char mInitial;
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mBorderWidth;

    public CircularBitmapDrawable(Context context, @Nullable Bitmap bitmap, char initial, int backgroundColor,
            float borderWidthDp) {
        this(context, bitmap, initial, backgroundColor, Color.WHITE, borderWidthDp);
    }

    public CircularBitmapDrawable(Context context, @Nullable Bitmap bitmap, char initial, int backgroundColor,
            int borderColor, float borderWidthDp) {
        mBitmap = bitmap;
        mInitial = initial;
        mBorderWidth = borderWidthDp * context.getResources().getDisplayMetrics().density;
        mBackgroundPaint.setColor(backgroundColor);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(borderColor);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        if (bitmap != null) {
            mBitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float radius = Math.min(bounds.width(), bounds.height()) / 2f;
        float inner = Math.max(0, radius - mBorderWidth);
        canvas.drawCircle(cx, cy, inner, mBackgroundPaint);
        if (mBitmap != null) {
            // Scale the bitmap to cover the circle, centred.
            float scale = (2 * inner) / Math.min(mBitmap.getWidth(), mBitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(cx - mBitmap.getWidth() * scale / 2f, cy - mBitmap.getHeight() * scale / 2f);
            mBitmapPaint.getShader().setLocalMatrix(matrix);
            canvas.drawCircle(cx, cy, inner, mBitmapPaint);
        } else if (!Character.isWhitespace(mInitial)) {
            mTextPaint.setTextSize(inner);
            float baseline = cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
            canvas.drawText(String.valueOf(Character.toUpperCase(mInitial)), cx, baseline, mTextPaint);
        }
        if (mBorderWidth > 0) {
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mBackgroundPaint.setAlpha(alpha);
        mBitmapPaint.setAlpha(alpha);
        mBorderPaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        mBitmapPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap != null ? mBitmap.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap != null ? mBitmap.getHeight() : -1;
    }
}
