package com.brivitra.patientengagement.core.ui;

/**
 * Told when an item of a BottomNavigationView is tapped.
 */
public interface INavigationItemClickListener {

    /**
     * @param itemPosition The id of the tapped item.
     */
    void onNavItemClicked(int itemPosition);
}
