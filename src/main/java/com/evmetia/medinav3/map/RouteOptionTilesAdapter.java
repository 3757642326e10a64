/*
 * Shows route option tiles in a RecyclerView, each with an icon loaded through Picasso from a
 * drawable resource id and a label resolved from a string resource. The whole row is clickable. A
 * click hands the tapped tile and its layout position to an optional listener. The tile list is
 * held by reference, so changes made to tiles elsewhere appear on the next bind.
 */
package com.evmetia.medinav3.map;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RouteOptionTilesAdapter extends RecyclerView.Adapter<RouteOptionTilesAdapter.OptionTileViewHolder> {

    private final List<RouteOptionTile> tiles;

    /**
     * May stay null; clicks are then ignored. It is read at click time, so it can be set at any
     * point.
     */
    private RouteOptionTile.OnClickListener onTileClickListener;

    RouteOptionTilesAdapter(List<RouteOptionTile> tiles){
        this.tiles = tiles;
    }

    @Override
    public OptionTileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_route_options_recycler_view, parent, false);
        return new OptionTileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OptionTileViewHolder holder, final int position) {
        RouteOptionTile optionTile = tiles.get(position);
        // Picasso loads the int as a resource id. The icon shows whatever getIcon returns at bind
        // time, so a changed icon appears only after the row is rebound.
        Picasso.get().load(optionTile.getIcon()).into(holder.imgRouteOption);
        // The label is an id for a string resource and is resolved through the application
        // context.
        String label = App.get().getString(optionTile.getLabel());
        holder.txtRouteOptionLabel.setText(label);
    }

    @Override
    public int getItemCount() {
        return tiles.size();
    }

    void setOnOptionTileListener(RouteOptionTile.OnClickListener onTileClickListener) {
        this.onTileClickListener = onTileClickListener;
    }

    public class OptionTileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final View layout;
        final ImageView imgRouteOption;
        final TextView txtRouteOptionLabel;

        OptionTileViewHolder(View routeListLayoutView) {
            super(routeListLayoutView);
            this.layout = routeListLayoutView;
            imgRouteOption = routeListLayoutView.findViewById(R.id.imgRouteOption);
            txtRouteOptionLabel = routeListLayoutView.findViewById(R.id.txtRouteOptionLabel);
            // Binding the click to the root view makes the whole row clickable, not just the icon
            // or text.
            layout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onTileClickListener != null) {
                // The same layout position selects the tile and is passed as the position
                // argument.
                onTileClickListener.onClick(tiles.get(getLayoutPosition()), getLayoutPosition());
            }
        }
    }
}
