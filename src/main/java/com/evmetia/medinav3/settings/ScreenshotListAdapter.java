/*
 * Shows a horizontal strip of thumbnails for file paths held in a list it receives from its owner
 * and reads but never edits, so the owner must call the notify methods after changing that list.
 * Each holder forwards a tap on its remove button, with its current adapter position, to the
 * listener set through setOnRemoveClickListener. Holders capture that listener when they are
 * created, so it has to be set before the first holder is built.
 */
package com.evmetia.medinav3.settings;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class ScreenshotListAdapter extends RecyclerView.Adapter<ScreenshotListAdapter.ScreenshotViewHolder> {
    private final String TAG = ScreenshotListAdapter.class.getSimpleName();
    /**
     * Same instance as the owner's list; size and contents are read on every bind and count.
     */
    private final List<String> screenshotList;
    private ScreenshotViewHolder.OnRemoveScreenshotClickListener clickListener;

    ScreenshotListAdapter(Context ctx, List<String> screenshotList) {
        this.screenshotList = screenshotList;
    }

    @Override
    public ScreenshotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_screenshot_recycler_view, parent, false);
        return new ScreenshotViewHolder(itemView, clickListener);
    }

    @Override
    public void onBindViewHolder(final ScreenshotViewHolder holder, int position) {
        File file = new File(screenshotList.get(position));
        // Loads the file scaled and center-cropped to 80 by 80 pixels. Success and failure are
        // only logged; a failed load leaves the ImageView as it is.
        Picasso.get().load(file).resize(80, 80).centerCrop().into(holder.imgScreenshotPreview, new Callback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "Success image loading");
            }

            @Override
            public void onError(Exception e) {
                Log.d(TAG, "Error loading image", e);
            }
        });
    }

    @Override
    public int getItemCount() {
        return screenshotList.size();
    }

    /**
     * Only holders created after this call receive the listener; existing holders keep the one
     * they were built with.
     */
    void setOnRemoveClickListener(ScreenshotViewHolder.OnRemoveScreenshotClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public static class ScreenshotViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView imgScreenshotPreview;
        final Button btnRemoveScreenshot;
        final OnRemoveScreenshotClickListener clickListener;

        ScreenshotViewHolder(View itemView, OnRemoveScreenshotClickListener clickListener) {
            super(itemView);

            this.clickListener = clickListener;
            imgScreenshotPreview = itemView.findViewById(R.id.imgScreenshotPreview);
            btnRemoveScreenshot = itemView.findViewById(R.id.btnRemoveScreenshot);

            itemView.findViewById(R.id.btnRemoveScreenshot).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Read at tap time, so the value reflects rows already removed before this one.
            int position = getAdapterPosition();
            if (clickListener != null) {
                clickListener.onClick(position);
            }
        }

        /**
         * Receives the adapter position of the row whose remove button was tapped.
         */
        public interface OnRemoveScreenshotClickListener {
            void onClick(int position);
        }
    }
}
