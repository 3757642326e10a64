/*
 * Screen shell that, once the ContainerActivity base has run its own onCreate, asks it to create
 * and show MeetMeMainFragment, with EmptyParcelable as the second type argument.
 */
package com.evmetia.medinav3.meetme;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evmetia.medinav3.favorites.ContainerActivity;
import com.evmetia.medinav3.favorites.EmptyParcelable;

public class MeetMeMainActivity extends ContainerActivity<MeetMeMainFragment, EmptyParcelable> {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeFragment(MeetMeMainFragment.class);
    }


}
