/*
 * Shows the activities in a list of ResolveInfo entries as icon-only RecyclerView items and
 * reports which one the user taps. The caller supplies the list at construction and may register a
 * listener. Binding looks up each entry's application icon by package name through the
 * PackageManager. Each holder's click handler indexes the same list by layout position and passes
 * that entry to the listener.
 */
package com.evmetia.medinav3.map;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.R;

import java.util.List;

class ExternalAppsAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final List<ResolveInfo> appList;

    /**
     * Optional; while it is null, taps on an icon are ignored. It is read at click time, so it can
     * be set after holders exist.
     */
    private ExternalAppsAdapter.OnExternalAppChooserListener onExternalAppChooserListener;

    interface OnExternalAppChooserListener {
        void onAppSelected(ResolveInfo app);
    }

    ExternalAppsAdapter(Context context, List<ResolveInfo> appList) {
        this.context = context;
        this.appList = appList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_dialog_external_app_chooser, parent, false);
        return new ExternalAppViewHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ExternalAppViewHolder appViewHolder = (ExternalAppViewHolder) holder;
        ResolveInfo appItem = appList.get(position);
        // Only the package name is used, so two activities from the same package show the same
        // application icon.
        String packageName = appItem.activityInfo.packageName;
        try {
            Drawable appIcon = context.getPackageManager().getApplicationIcon(packageName);
            appViewHolder.getAppImageView().setImageDrawable(appIcon);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(this.getClass().getSimpleName(), "onBindViewHolder: " + e.getMessage(), e);
        }
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    void setOnExternalAppChooserListener(OnExternalAppChooserListener onExternalAppChooserListener) {
        this.onExternalAppChooserListener = onExternalAppChooserListener;
    }

    private class ExternalAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView appImageView;


        ExternalAppViewHolder(View layoutView) {
            super(layoutView);
            appImageView = layoutView.findViewById(R.id.app_icon);
            // Only the icon view is clickable, not the rest of the item layout.
            appImageView.setOnClickListener(this);
        }

        ImageView getAppImageView() {
            return appImageView;
        }

        @Override
        public void onClick(View v) {
            if (onExternalAppChooserListener != null) {
                // The layout position indexes appList directly, so the list must not change
                // without the adapter being notified.
                onExternalAppChooserListener.onAppSelected(appList.get(getLayoutPosition()));
            }
        }
    }
}
