package com.evmetia.medinav3.favorites;

import android.os.Bundle;

/**
 * It is a favorites screen. Only used to display the {@link SearchFavoritesFragment}
 */
public class SearchFavoritesActivity extends ContainerActivity<SearchFavoritesFragment, EmptyParcelable> {
    /**
     * Create activity
     *
     * @param savedInstanceState previous saved instance
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent onCreate has to run before the fragment is attached.
        super.onCreate(savedInstanceState);
        super.initializeFragment(SearchFavoritesFragment.class);
    }
}
