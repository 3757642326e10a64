/*
 * Plays the raw compass_recalibrate resource as a looping animation. The stream is decoded once in
 * every constructor. Each draw picks the frame from the time elapsed since the first draw, pins it
 * to the view's bottom-right corner and requests another draw.
 */
package com.evmetia.medinav3.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.evmetia.medinav3.R;

import java.io.IOException;
import java.io.InputStream;

public class GIFView extends View {
    private Movie mMovie;
    private long movieStart;

    public GIFView(Context context) {
        super(context);
        initializeView();
    }

    public GIFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView();
    }

    public GIFView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeView();
    }


    private void initializeView() {
        // The stream is closed in the finally block even when decoding throws, and a failing close
        // is ignored.
        InputStream is = getContext().getResources().openRawResource(R.drawable.compass_recalibrate);
        try {
            mMovie = Movie.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        super.onDraw(canvas);
        final long now = SystemClock.uptimeMillis();
        // Zero marks "not started", so the first onDraw fixes the animation's start time.
        if (movieStart == 0) {
            movieStart = now;
        }
        if (mMovie != null) {
            int dur = mMovie.duration();
            // Elapsed time wraps at the movie's duration; with a 1200 ms duration and 2500 ms
            // elapsed, frame time 100 is drawn.
            int relTime = (int)((now - movieStart) % dur);
            mMovie.setTime(relTime);
            // Offsets place the movie's bottom-right corner at the view's bottom-right corner.
            mMovie.draw(canvas, getWidth() - mMovie.width(), getHeight() - mMovie.height());
            // Requesting a redraw from onDraw keeps the animation running for as long as a movie
            // was decoded.
            invalidate();
        }
    }
}
