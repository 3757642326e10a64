package com.evmetia.lib.visioglobe.Interfaces;

import com.visioglobe.libVisioMove.VgINavigationRequestParameters;

/**
 * Creates the navigation (instructions) of a computed route.
 */
public interface VgMyNavigationCreator {
    void createNavigation(VgINavigationRequestParameters parameters);

    void release();
}
