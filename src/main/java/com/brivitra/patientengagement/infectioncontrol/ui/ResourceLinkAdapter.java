package com.brivitra.patientengagement.infectioncontrol.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.utilities.LocaleUtil;
import com.brivitra.patientengagement.infectioncontrol.R;
import com.brivitra.patientengagement.infectioncontrol.model.ResourceLink;

/**
 * The {@link RecyclerView.Adapter} for the list of resource links.
 */
class ResourceLinkAdapter extends RecyclerView.Adapter<CovidStatusFragment.ResourceLinkViewHolder> {

    final CovidStatusFragment owner;

    ResourceLinkAdapter(CovidStatusFragment forAdapter) {
        owner = forAdapter;
    }

    @Override
    public void onBindViewHolder(@NonNull CovidStatusFragment.ResourceLinkViewHolder holder, int position) {
        // Reads the owner's list directly, so it must stay in step with getItemCount and the last
        // notifyDataSetChanged.
        ResourceLink link = owner.resources.get(position);

        holder.textView.setText(link.getName());

        // If the locale is right to left, we need to flip the icon so the arrow points left.
        if (LocaleUtil.isRightToLeft(owner.getContext())) {
            // Views are recycled but the scale is only ever set to -1. Within one locale the value
            // stays consistent.
            holder.iconView.setScaleX(-1.0f);
        }
        // The image is used to indicate the link is external.
        holder.iconView.setContentDescription(owner.getString(R.string.wp_infection_control_covid_link_external_ax_notice));
        // Color is just plain grey
        holder.iconView.setColorFilter(ResourcesCompat.getColor(owner.getResources(), R.color.wp_Grey69, null));
        // A fresh listener is set on every bind, so a recycled view never opens the link from its
        // previous binding.
        holder.itemView.setOnClickListener(new BrowserLinkClickListener(this, link));
    }

    @Override
    public int getItemCount() {
        // owner.resources is null until the first status with links is loaded. The adapter is
        // attached before then, so the count treats a missing list as empty.
        return owner.resources == null ? 0 : owner.resources.size();
    }

    @NonNull
    @Override
    public CovidStatusFragment.ResourceLinkViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout item = (LinearLayout) LayoutInflater.from(owner.getContext()).inflate(R.layout.covid_resource_link, parent, false);
        return new CovidStatusFragment.ResourceLinkViewHolder(item);
    }
}
