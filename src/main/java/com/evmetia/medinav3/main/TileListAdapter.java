/*
 * Binds a list of directory tiles to RecyclerView rows, each showing an icon and a label. Each
 * icon is loaded by Picasso from the tile's image URL. While it loads, or if it fails, a drawable
 * is shown instead. That drawable comes from a per-URL cache, filled from image bytes in
 * "images.db", or else from a built-in icon. Labels use the default locale's translation when
 * there is one, and an optional font colour. Clicks pass from the view holder to
 * OnTileClickListener with the adapter position. The listener must be set before holders are
 * created, because each holder captures it.
 */
package com.evmetia.medinav3.main;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.config.UiConfigDirectoryTile;
import com.evmetia.medinav3.utils.ImageUtils;
import com.evmetia.sdk.data.utils.DbHelper;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TileListAdapter extends RecyclerView.Adapter<TileListAdapter.TileViewHolder> {

    private static final String TAG = TileListAdapter.class.getSimpleName();
    private final List<UiConfigDirectoryTile> tiles;
    private final String fontColor;
    /**
     * Read only in onCreateViewHolder, so setting it later reaches only holders created
     * afterwards.
     */
    private TileViewHolder.OnTileClickListener onTileClickListener;
    /**
     * Decoded offline icons, kept for as long as the adapter lives. Misses are not stored, so a
     * missing image is looked up again on every bind.
     */
    private Map<String, Drawable> tileImageMap = new HashMap<>();
    private final DbHelper imageDbHelper;

    public static class TileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public interface OnTileClickListener {
			void onClick(int position);
		}
        final OnTileClickListener onTileClickListener;
        final ImageView imgTileIcon;
        final TextView txtTileName;

        TileViewHolder(View view, OnTileClickListener onTileClickListener) {
            super(view);
            this.onTileClickListener = onTileClickListener;
            imgTileIcon = view.findViewById(R.id.imgTileIcon);
            txtTileName = view.findViewById(R.id.txtTileName);
            // The click listener sits on the layoutTile child, so only taps on that view count.
            view.findViewById(R.id.layoutTile).setOnClickListener(this);
        }
        
	    @Override
        public void onClick(View v) {
		    // For a holder that is no longer bound, this can be RecyclerView.NO_POSITION (-1), and
		    // it is passed on unchanged.
		    int pos = getAdapterPosition();
		    
            if (onTileClickListener != null) {
                onTileClickListener.onClick(pos);
            }
        }
    }
    
    TileListAdapter(List<UiConfigDirectoryTile> tiles, String fontColor) {
        this.tiles = tiles;
        this.fontColor = fontColor;
        this.imageDbHelper = new DbHelper(App.get(), "images.db");
    }

    @Override
    public TileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tile_recycler_view, parent, false);
        return new TileViewHolder(view, onTileClickListener);
    }

    @Override
    public void onBindViewHolder(TileViewHolder holder, int position) {
        UiConfigDirectoryTile tile = tiles.get(position);
        String tileUrl = tile.getImgUrl();
        Drawable tileDrawable = tileImageMap.get(tileUrl);

        // A tile with an empty URL never gets a cache entry, because the offline lookup returns
        // null for it.
        if (tileDrawable == null) {
            Bitmap bitmap = getOfflineImageForTile(tile);

            if (bitmap != null) {
                tileDrawable = new BitmapDrawable(App.get().getResources(), bitmap);
                tileImageMap.put(tileUrl, tileDrawable);
            }
        }

        if (tileDrawable == null) {
            // The built-in icon is used when neither the cache nor the database has an image, and
            // it is not cached.
            tileDrawable = App.get().getResources().getDrawable(R.drawable.icon_directory_patientservices);
        }

        // A recycled view may still have a load running for its previous tile; cancelling it keeps
        // that image from landing on this tile.
        Picasso.get().cancelRequest(holder.imgTileIcon);

        // fit and centerInside scale the image to fit inside the view without cropping.
        Picasso.get()
                .load(tile.getImgUrl())
                .placeholder(tileDrawable)
                .error(tileDrawable)
                .fit()
                .centerInside()
                .into(holder.imgTileIcon);

        // Without a label for the current locale the tile's default label is shown.
        if (tile.getLocalizedLabel(Locale.getDefault().toLanguageTag()) != null) {
            holder.txtTileName.setText(tile.getLocalizedLabel(Locale.getDefault().toLanguageTag()));
        } else {
            holder.txtTileName.setText(tile.getLabel());
        }

        if (!TextUtils.isEmpty(fontColor)) {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for a string it can't parse.
            holder.txtTileName.setTextColor(Color.parseColor(fontColor));
        }
    }

    /**
     * Returns null, and logs, when the URL is empty, no bytes are stored for it, or the bytes
     * don't decode to a bitmap.
     */
    private Bitmap getOfflineImageForTile(UiConfigDirectoryTile tile) {
        String imgUrl = tile.getImgUrl();

        if (!TextUtils.isEmpty(imgUrl)) {
            byte[] bytes = ImageUtils.getImage(imageDbHelper, imgUrl);

            if (bytes != null) {
                Bitmap bitmap = ImageUtils.getBitmapFromBytes(bytes);

                if (bitmap != null) {
                    return bitmap;
                }
            }
        }

        Log.e(TAG, "Image for " + tile.getLabel() + " not found");

        return null;
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so changes to it need a notify call to show up.
        return tiles.size();
    }

    void setOnTileClickListener(TileViewHolder.OnTileClickListener onTileClickListener) {
        this.onTileClickListener = onTileClickListener;
    }
}
