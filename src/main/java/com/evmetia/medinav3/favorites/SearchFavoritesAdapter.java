/*
 * Shows the current venue's favorites, sorted by name, in a RecyclerView and narrows them with a
 * name filter. It holds two references: copy, the manager's own list, and favorites, the list on
 * screen, which is that same object until a non-empty search replaces it with a filtered list.
 * Removal and restore go through FavoritesManager and touch the filtered list only when it is a
 * separate object, so each entry changes once.
 */
package com.evmetia.medinav3.favorites;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * To load list of place given by FavoritesManager into recycler view
 * */

public class SearchFavoritesAdapter extends RecyclerView.Adapter<SearchFavoritesAdapter.ViewHolder> implements Filterable {
    private final Context context;

    private final FavoritesManager favoritesManager;

    private List<Favorite> favorites;

    private final List<Favorite> copy;

    /**
     * Index of the last removed favorite in the full list, used by restoreItem while a filter is
     * active.
     */
    private int deletedFullIndex;

    private OnItemClickListener onItemClickListener;

    //setting adapter to recyclerview with all the list items
    SearchFavoritesAdapter(Context context) {
        this.context = context;
        favoritesManager = FavoritesManager.getInstance();
        favorites = favoritesManager.getFavorites();
        // Sorts the manager's list in place, since getFavorites hands back that same list.
        Collections.sort(favorites);
        copy = favorites;
    }

    @Override
    public SearchFavoritesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.item_search_favorites_fragment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchFavoritesAdapter.ViewHolder holder, int position) {
        holder.nameTextView.setText(favorites.get(position).getName());
        holder.addressTextView.setText(favorites.get(position).getAddress());
    }

    @Override
    public int getItemCount() {
        return favorites.size();
    }

    @Override
    public Filter getFilter() {
        return new FavoritesFilter();
    }

    void removeFavorite(int position) {
        Favorite favorite = favorites.get(position);
        // e.g. full list A,B,C,D filtered to B,D: removing position 1 (D) records full index 3
        // before the manager drops D from the full list.
        deletedFullIndex = copy.indexOf(favorite);
        favoritesManager.removeFavorite(context, favorite);
        // Unfiltered, favorites is the manager's list and has already lost the entry, so removing
        // again would take out a second row.
        if (favorites != copy) {
            favorites.remove(position);
        }
        notifyItemRemoved(position);
    }

    void restoreItem(Favorite deletedFavorite, int deletedIndex) {
        // Unfiltered, the on-screen index is also the full index and the manager's insert alone
        // restores the shared list; filtered, the row returns to the filtered list and the manager
        // gets the full index saved by removeFavorite.
        int fullIndex = deletedIndex;
        if (favorites != copy) {
            fullIndex = deletedFullIndex;
            favorites.add(deletedIndex, deletedFavorite);
        }
        favoritesManager.insertFavorite(context, deletedFavorite, fullIndex);
        notifyItemInserted(deletedIndex);
    }

    Favorite getFavorite(int position) {
        return favorites.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemSelected(Favorite favorite);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView nameTextView, addressTextView;
        private final LinearLayout containerLinear;

        ViewHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.name_text_view);
            addressTextView = itemView.findViewById(R.id.address_text_view);
            containerLinear = itemView.findViewById(R.id.linear_container);
            containerLinear.setOnClickListener(this);
        }

        View getForegroundView() {
            return containerLinear;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.linear_container && onItemClickListener != null) {
                int position = getAdapterPosition();
                // A row being removed or not yet laid out has no position, so such clicks are
                // ignored.
                if (position != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemSelected(favorites.get(position));
                }
            }
        }
    }

    class FavoritesFilter extends Filter {
        /**
         * Each getFilter call makes a new filter, so this result list and the source snapshot
         * start fresh for every search.
         */
        List<Favorite> result = new ArrayList<>();

        private final List<Favorite> source = new ArrayList<>(copy);

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Every search starts from a snapshot of the full list, not from earlier results.
            String searchKeyword = constraint.toString();
            if (TextUtils.isEmpty(searchKeyword)) {
                // An empty keyword shows the manager's list itself again, which makes favorites
                // equal to copy for later removes and restores.
                result = copy;
            } else {
                for (Favorite favorite : source) {
                    // Case-insensitive substring match on the name only; e.g. "caf" matches "Main
                    // Cafe".
                    if (favorite.getName().toLowerCase().contains(searchKeyword.toLowerCase())) {
                        result.add(favorite);
                    }
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = result;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            favorites = result;
            notifyDataSetChanged();
        }
    }
}
