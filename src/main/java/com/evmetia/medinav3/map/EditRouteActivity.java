/*
 * Hosts EditRouteFragment in the generic ContainerActivity with EmptyParcelable as its data type,
 * creating the fragment once the superclass onCreate has run.
 */
package com.evmetia.medinav3.map;

import android.os.Bundle;

import com.evmetia.medinav3.favorites.ContainerActivity;
import com.evmetia.medinav3.favorites.EmptyParcelable;

public class EditRouteActivity extends ContainerActivity<EditRouteFragment, EmptyParcelable> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.initializeFragment(EditRouteFragment.class);
    }
}
