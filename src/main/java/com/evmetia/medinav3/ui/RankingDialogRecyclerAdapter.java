/*
 * Binds ranking options to image items and tracks one selected position shared by every view
 * holder. With fillToSelection, every option up to and including the selection is shown as
 * checked, as with stars; otherwise only the selected one is. Each image comes from a drawable
 * resource when its id is set, or else from its URL through Picasso's cache, scaled by display
 * density. A tap records the position, redraws every item and notifies the listener. After the
 * first selection, further taps are accepted only when a config flag allows changes.
 */
package com.evmetia.medinav3.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * A class to handle rendering the items on the RecyclerView in the ranking dialog.
 */
public class RankingDialogRecyclerAdapter extends RecyclerView.Adapter<RankingDialogRecyclerAdapter.ViewHolder> {

    private Context context;
    private List<RankingOptionItem> optionItems;
    /**
     * -1 means nothing has been selected yet.
     */
    private int currentSelectedItemIndex = -1;
    private boolean showDescription;
    private boolean fillToSelection;
    private OnOptionItemClickListener onOptionItemClickListener;

    /**
     * A constructor for creating an instance
     * of the {@link RankingDialogRecyclerAdapter}
     *
     * @param optionItems a {@link List} of {@link RankingOptionItem} to display
     */
    RankingDialogRecyclerAdapter(Context context,
                                 List<RankingOptionItem> optionItems,
                                 boolean fillToSelection,
                                 boolean showDescription) {
        this.context = context;
        this.optionItems = optionItems;
        this.fillToSelection = fillToSelection;
        this.showDescription = showDescription;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_dialog_ranking, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // With fill on and a selection of 2, positions 0, 1 and 2 are checked; with fill off only
        // 2 is. At -1, nothing is checked in either mode.
        boolean checked = fillToSelection ? (position <= currentSelectedItemIndex)
                && (currentSelectedItemIndex != -1) : position == currentSelectedItemIndex;

        setImage(holder.getItemImageView(), optionItems.get(position), checked);

        // With descriptions off, the text view keeps its inflated state.
        if (showDescription) {
            String text = optionItems.get(position).getDescription();

            if (text != null) {
                holder.getDescriptionTextView().setText(text);
                holder.getDescriptionTextView().setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the description's space, so items with and without text keep the
                // same height.
                holder.getDescriptionTextView().setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setImage(ImageView imageView, RankingOptionItem rankingOptionItem, boolean checked) {
        // Density is kept fractional and the scaled size rounded, so 2.75 resizes a 24-wide item
        // to 66 pixels.
        float density = context.getResources().getDisplayMetrics().density;

        if(checked) {
            // A resource id of -1 means the item has no drawable and falls back to its image URL.
            if(rankingOptionItem.getCheckedDrawableResId() != -1) {
                imageView.setImageDrawable(context.getDrawable(rankingOptionItem.getCheckedDrawableResId()));
            }else {
                // NetworkPolicy.OFFLINE makes Picasso serve the image only from its cache, without
                // a network request.
                Picasso.get().load(rankingOptionItem.getCheckedImageUrl())
                        .resize(Math.round(rankingOptionItem.getWidth() * density), Math.round(rankingOptionItem.getHeight() * density))
                        .networkPolicy(NetworkPolicy.OFFLINE).into(imageView);
            }
        } else {
            if(rankingOptionItem.getUncheckedDrawableResId() != -1) {
                imageView.setImageDrawable(context.getDrawable(rankingOptionItem.getUncheckedDrawableResId()));
            }else {
                Picasso.get().load(rankingOptionItem.getUncheckedImageUrl())
                        .resize(Math.round(rankingOptionItem.getWidth() * density), Math.round(rankingOptionItem.getHeight() * density))
                        .networkPolicy(NetworkPolicy.OFFLINE).into(imageView);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must be non-null, since its size is read here.
        return this.optionItems.size();
    }

    void setOnOptionItemClickListener(OnOptionItemClickListener onOptionItemClickListener) {
        this.onOptionItemClickListener = onOptionItemClickListener;
    }

    public interface OnOptionItemClickListener {
        void onClick(int currentPosition);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView itemImageView;
        private TextView descriptionTextView;

        ViewHolder(View itemView) {
            super(itemView);

            this.itemImageView = itemView.findViewById(R.id.ranking_item);
            this.descriptionTextView = itemView.findViewById(R.id.description_text_view);
            // Only the image takes taps, not the whole item.
            this.itemImageView.setOnClickListener(this);
        }

        ImageView getItemImageView() {
            return this.itemImageView;
        }

        TextView getDescriptionTextView() {
            return this.descriptionTextView;
        }

        @Override
        public void onClick(View v) {
            // The first tap is always accepted; later ones only when
            // CONFIG_ALLOW_CHANGE_ROUTE_RANKING is true, and it defaults to false.
            if (currentSelectedItemIndex == -1
                    || App.config().getBoolean("CONFIG_ALLOW_CHANGE_ROUTE_RANKING", false)) {
                // Stores the zero-based layout position, the same number passed to the listener.
                currentSelectedItemIndex = this.getLayoutPosition();
                // A full refresh is needed because, in fill mode, a new selection changes the
                // checked state of every item up to it.
                RankingDialogRecyclerAdapter.this.notifyDataSetChanged();

                if (onOptionItemClickListener != null)
                    onOptionItemClickListener.onClick(currentSelectedItemIndex);
            }
        }
    }
}
