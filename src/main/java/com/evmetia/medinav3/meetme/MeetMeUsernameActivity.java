/*
 * Screen shell that, after the ContainerActivity base initialises, has it create and display
 * MeetMeUsernameFragment, which sends the typed name back to the caller.
 */
package com.evmetia.medinav3.meetme;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evmetia.medinav3.favorites.ContainerActivity;
import com.evmetia.medinav3.favorites.EmptyParcelable;

public class MeetMeUsernameActivity extends ContainerActivity<MeetMeUsernameFragment,EmptyParcelable> {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initializeFragment(MeetMeUsernameFragment.class);
    }
}
