/*
 * Hosts the manual save-my-car fragment, passes location updates to it and handles the result of
 * an image pick. On first creation the fragment is added with the intent extras as its arguments
 * and tagged with its class simple name. onUpdateLocation later finds it again by that tag on the
 * UI thread. A successful image pick stores the picked image's resolved file path in preferences
 * under "saved_car_photo_path".
 */
package com.evmetia.medinav3.parking;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.BaseLocationAwareActivity;
import com.evmetia.medinav3.utils.ImageUtils;
import com.evmetia.medinav3.utils.SharedPreferencesUtils;
import com.evmetia.sdk.core.model.LocationCoordinate;

@SuppressWarnings("CyclicClassDependency")
public class SaveMyCarManualActivity extends BaseLocationAwareActivity {

	/**
	 * Request code matched in onActivityResult; results for any other code go to the superclass.
	 */
	private static final int PICK_IMAGE_REQUEST = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_save_my_car);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

		// Set back button
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		// Added the fragment
		if (savedInstanceState == null) {
			Fragment fragment = new SaveMyCarManualFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, SaveMyCarManualFragment.class.getSimpleName()).commit();
		}
	}

	@Override
	public void onUpdateLocation(final LocationCoordinate location) {
		super.onUpdateLocation(location);

		// Runs the fragment lookup and its map updates on the UI thread, whichever thread
		// delivered the location.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(SaveMyCarManualFragment.class.getSimpleName());
				// The instanceof check is also false when no fragment carries the tag, so a null
				// lookup is skipped.
				if (fragment instanceof SaveMyCarManualFragment) {
					((SaveMyCarManualFragment) fragment).onUpdateLocation(location);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			// Check if the request code is the image pick request
			case PICK_IMAGE_REQUEST:
				// check if it was successful or not
				if (resultCode == RESULT_OK) {
					// A successful result without a URI leaves the stored path unchanged.
					if ((data != null) && (data.getData() != null)) {
						SharedPreferencesUtils.saveToPreferences(this, "saved_car_photo_path", ImageUtils.getRealPathFromURI(this, data.getData()));
					}
				} else {
					Log.e(TAG, "request code:" + resultCode + " is different from RESULT_OK. ");
					Toast.makeText(App.get(), getString(R.string.file_error), Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
