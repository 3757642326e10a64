package com.evmetia.lib.visioglobe.Interfaces;

import com.visioglobe.libVisioMove.VgPosition;

/**
 * A display anchored to a position of the map.
 */
public interface VgMyAnchoredDisplay {
    void setAnchorPosition(String anchorId, VgPosition position);

    void setAnchorPosition(VgPosition position, String poiId);

    void show();

    void hide();

    void release();
}
