/*
 * Screen that hosts one search fragment. It picks the grouped or list variant from the launching
 * intent and passes that intent's extras to the fragment.
 */
package com.evmetia.medinav3.search;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.BaseLocationAwareActivity;

public class SearchActivity3 extends BaseLocationAwareActivity {

	public static final String PARAM_NEAREST_ME_ENABLED = "nearestMe";
	public static final String PARAM_CATEGORY_NAME = "category_name";
	public static final String PARAM_CATEGORY_QUERY_KEY = "category_query";
	public static final String PARAM_IS_STAFF_SEARCH = "staffSearch";
	public static final String FILTER_ID_PARAM = "level2Key";
	public static final String FILTER_TITLE_PARAM = "title";

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		setContentView(R.layout.activity_search);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Runs only on first creation; after recreation the fragment manager restores the
		// fragment, so adding it again would stack a duplicate.
		if(savedState == null){
			Bundle args = getIntent().getExtras();
			Fragment fragment;

			// A missing bundle or a missing groupCategories extra falls back to the list fragment.
			if(args != null && args.getBoolean("groupCategories", false)){
				fragment = (Fragment) App.factory().build(BaseClassFactory.CLASS_SEARCH_GROUPED_FRAGMENT);
			}else{
				fragment = (Fragment) App.factory().build(BaseClassFactory.CLASS_SEARCH_LIST_FRAGMENT);
			}

			// Passes the extras through unchanged; they may be null.
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, fragment.getClass().getSimpleName()).commit();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Zero resource IDs turn off the transition animation.
		overridePendingTransition(0, 0);
	}
}
