/*
 * Hosts SaveMyCarFragment under a toolbar with an up button, relays location updates from the
 * location-aware base class to that fragment, and stores the path of a picked image. The fragment
 * is looked up by a tag equal to its simple class name, set when it is added, so both places must
 * use the same tag. Image results arrive here under PICK_IMAGE_REQUEST, and the file path is saved
 * in shared preferences under saved_car_photo_path.
 */
package com.evmetia.medinav3.parking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.BaseLocationAwareActivity;
import com.evmetia.medinav3.utils.ImageUtils;
import com.evmetia.medinav3.utils.SharedPreferencesUtils;
import com.evmetia.sdk.core.model.LocationCoordinate;

public class SaveMyCarActivity extends BaseLocationAwareActivity {

    private static final int PICK_IMAGE_REQUEST = 100;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_save_my_car);
        //setup action bar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayShowHomeEnabled(true);
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Runs only on first creation; after recreation the FragmentManager restores the existing
        // fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = new SaveMyCarFragment();
            //bundle extras from the intent to the fragment.
            fragment.setArguments(getIntent().getExtras());
            // add the fragment to the container
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, fragment.getClass().getSimpleName())
                    .commit();
        }

    }

    @Override
    public void onUpdateLocation(final LocationCoordinate location) {
        super.onUpdateLocation(location);

        // The lookup and the callback run on the UI thread whatever thread delivered the update;
        // with no matching fragment, the update is dropped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(SaveMyCarFragment.class.getSimpleName());
                if (fragment instanceof SaveMyCarFragment) {
                    ((SaveMyCarFragment) fragment).onUpdateLocation(location);
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        switch (requestCode) {
            case PICK_IMAGE_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // store the path in preferences
                    if(data!=null && data.getData()!=null){
                        SharedPreferencesUtils.saveToPreferences(this,
                                "saved_car_photo_path",
                                ImageUtils.getRealPathFromURI(this,data.getData()));
                    }
                } else {
                    // Any result other than OK, including cancelling the picker, is logged and
                    // shows the file error toast.
                    Log.e(TAG, "request code:" + resultCode + " is different from RESULT_OK. ");
                    Toast.makeText(App.get(), getString(R.string.file_error), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                // Other request codes go to the base implementation; PICK_IMAGE_REQUEST is handled
                // only here and never passed on.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
