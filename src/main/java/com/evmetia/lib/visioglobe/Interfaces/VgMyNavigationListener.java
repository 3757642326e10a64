package com.evmetia.lib.visioglobe.Interfaces;

import com.visioglobe.libVisioMove.VgINavigationRefPtr;

/**
 * Notified when a navigation is created or destroyed.
 */
public interface VgMyNavigationListener {
    void notifyNavigationCreated(VgINavigationRefPtr navigation);

    void notifyNavigationDestroyed(VgINavigationRefPtr navigation);
}
