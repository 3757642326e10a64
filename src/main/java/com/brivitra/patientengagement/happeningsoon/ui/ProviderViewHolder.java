package com.brivitra.patientengagement.happeningsoon.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.ui.ProviderImageView;
import com.brivitra.patientengagement.happeningsoon.R;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.listener.ClickHandler;
import com.brivitra.patientengagement.happeningsoon.appointmentdetails.model.Provider;

/**
 * A provider of an appointment or surgery: photo and name; a tap is passed to the click handler.
 */
public class ProviderViewHolder extends RecyclerView.ViewHolder {

    private final ProviderImageView mImageView;
    private final TextView mNameView;

    public ProviderViewHolder(View itemView) {
        super(itemView);
        mImageView = itemView.findViewById(R.id.event_details_provider_image);
        mNameView = itemView.findViewById(R.id.event_details_provider_name);
    }

    public void bind(Provider provider, EncounterContext encounterContext, ClickHandler listener) {
        mNameView.setText(provider.getName());
        mImageView.setProviderImage(provider, provider.getName(), encounterContext);
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onProviderClick(provider);
            }
        });
    }
}
