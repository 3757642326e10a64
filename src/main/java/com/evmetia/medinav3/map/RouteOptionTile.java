/*
 * Holds one route option tile: an icon resource id, a fixed label string resource id and an
 * enabled or disabled state. It also declares the click callback and state enum that the tile
 * adapter uses.
 */
package com.evmetia.medinav3.map;

public class RouteOptionTile {
    /**
     * Mutable, unlike the label, so the icon can be swapped, for example after toggleStatus.
     */
    private int icon;
    private final int label;
    private TileStatus status;

    RouteOptionTile(int icon, int label, TileStatus status) {
        this.icon = icon;
        this.label = label;
        this.status = status;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getLabel() {
        return label;
    }

    public TileStatus getStatus() {
        return status;
    }

    void toggleStatus() {
        if (this.status == RouteOptionTile.TileStatus.ENABLED) {
            // Any status other than ENABLED, including null, becomes ENABLED.
            this.status = TileStatus.DISABLED;
        } else {
            this.status = TileStatus.ENABLED;
        }
    }

    interface OnClickListener {
        void onClick(RouteOptionTile tile, int position);
    }

    enum TileStatus {
        ENABLED,
        DISABLED
    }
}
