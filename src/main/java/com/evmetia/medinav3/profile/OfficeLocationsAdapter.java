/*
 * RecyclerView adapter listing other office locations. Each row shows the place name and an
 * address. Outdoor places give their own address, while indoor ones get one built by PlaceUtils
 * from the selected map's data. The phone view is hidden on every bind. Tapping a row reports its
 * place to the listener, and the optional UI config row recolors the name, address and phone text.
 */
package com.evmetia.medinav3.profile;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.config.UiConfigProfileRow;
import com.evmetia.medinav3.utils.PlaceUtils;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.data.dao.MapDao;

import java.util.List;

public class OfficeLocationsAdapter extends RecyclerView.Adapter<OfficeLocationsAdapter.OfficeLocationViewHolder> {

    /**
     * Holds the row views found once per inflated item, so binding does not search the view tree
     * again.
     */
    class OfficeLocationViewHolder extends RecyclerView.ViewHolder {
        View layoutProfileOtherOfficeLocationsItem;
        TextView txtOtherOfficeLocationsName;
        TextView txtOtherOfficeLocationsAddress;
        TextView txtOtherOfficeLocationsPhone;

        OfficeLocationViewHolder(View itemView) {
            super(itemView);
            layoutProfileOtherOfficeLocationsItem = itemView.findViewById(R.id.layoutProfileOtherOfficeLocationsItem);
            txtOtherOfficeLocationsName = itemView.findViewById(R.id.txtOtherOfficeLocationsName);
            txtOtherOfficeLocationsAddress = itemView.findViewById(R.id.txtOtherOfficeLocationsAddress);
            txtOtherOfficeLocationsPhone = itemView.findViewById(R.id.txtOtherOfficeLocationsPhone);
        }
    }

    /**
     * Called with the place of the tapped row.
     */
    public interface OtherLocationsListener {
        void locationOnClickListener(Place selectedPlace);
    }

    private List<Place> places;
    private OtherLocationsListener otherLocationsListener;
    /**
     * Data access for the map selected when the adapter was built, used only to resolve indoor
     * addresses.
     */
    private MapDao dao;
    private UiConfigProfileRow uiConfigProfileRow;

    /**
     * The list reference is kept as given, so changes to it appear once the adapter is notified.
     */
    OfficeLocationsAdapter(List<Place> places, OtherLocationsListener listener, UiConfigProfileRow uiConfigProfileRow) {
        this.dao = new MapDao(App.helper().getSelectedMapId());
        this.places = places;
        this.otherLocationsListener = listener;
        this.uiConfigProfileRow = uiConfigProfileRow;
    }

    @NonNull
    @Override
    public OfficeLocationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_other_office_locations_recycler_view, parent, false);
        return new OfficeLocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OfficeLocationViewHolder holder, int position) {
        final Place place = places.get(position);

        holder.txtOtherOfficeLocationsName.setText(place.getName());

        String address;
        if (!place.isInside()) {
            address = place.getAddress();
        } else {
            address = PlaceUtils.getPlaceAddress(dao, place);
        }
        if (!TextUtils.isEmpty(address)) {
            holder.txtOtherOfficeLocationsAddress.setText(address);
            holder.txtOtherOfficeLocationsAddress.setVisibility(View.VISIBLE);
        } else {
            // A row without an address hides the view; a recycled holder with an address shows it
            // again above.
            holder.txtOtherOfficeLocationsAddress.setVisibility(View.GONE);
        }
        // The phone is hidden on every bind, so no row shows it even though it is colored below.
        holder.txtOtherOfficeLocationsPhone.setVisibility(View.GONE);

        // With a null listener, no click handler is set on any row.
        if (otherLocationsListener != null) {
            holder.layoutProfileOtherOfficeLocationsItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The final local is captured, so each row's handler reports its own place.
                    otherLocationsListener.locationOnClickListener(place);
                }
            });
        }


        if (uiConfigProfileRow != null) {
            // Color.parseColor needs a color string such as "#FF0000" and throws
            // IllegalArgumentException for one it cannot parse. Empty values leave the current
            // color.
            if (!TextUtils.isEmpty(uiConfigProfileRow.getSubTitleFontColor())) {
                holder.txtOtherOfficeLocationsName.setTextColor(Color.parseColor(uiConfigProfileRow.getSubTitleFontColor()));
            }
            if (!TextUtils.isEmpty(uiConfigProfileRow.getFontColor())) {
                holder.txtOtherOfficeLocationsAddress.setTextColor(Color.parseColor(uiConfigProfileRow.getFontColor()));
                holder.txtOtherOfficeLocationsPhone.setTextColor(Color.parseColor(uiConfigProfileRow.getFontColor()));
            }
        }
    }

    @Override
    public int getItemCount() {
        return places.size();
    }
}
