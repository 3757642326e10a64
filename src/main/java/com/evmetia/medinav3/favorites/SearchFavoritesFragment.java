/*
 * Favorites screen: a search box filters the adapter on every keystroke, a left swipe deletes a
 * row and offers an undo snackbar, and tapping a row opens a profile screen for its place or staff
 * member. The fragment itself listens for the swipe helper, the snackbar actions, the search box
 * touches and the row clicks. The swiped favorite and its index stay in fields between the swipe
 * and a later undo. The adapter is built from FavoritesManager.getInstance() in onCreateView and
 * again in each onResume.
 */
package com.evmetia.medinav3.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.staff.dao.StaffDao;
import com.evmetia.medinav3.data.staff.model.Staff;
import com.evmetia.medinav3.data.staff.model.StaffLocation;
import com.evmetia.medinav3.data.staff.model.config.Config;
import com.evmetia.medinav3.ui.DividerItemDecorator;
import com.evmetia.medinav3.utils.JsonUtils;
import com.evmetia.medinav3.utils.SnackBarUtils;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.data.dao.MapDao;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.reflect.TypeToken;

/**
 * This fragment is for searching your favorite places
 *
 */
public class SearchFavoritesFragment extends Fragment implements RecyclerItemTouchHelper.RecyclerItemTouchHelperListener,
        View.OnTouchListener, SnackBarUtils.OnSnackBarActionListener, SearchFavoritesAdapter.OnItemClickListener {
    private static final String TAG = SearchFavoritesFragment.class.getSimpleName();

    private RelativeLayout relativeLayout;

    /**
     * Hosting activity, which gives the root view the snackbars attach to.
     */
    private ContainerActivity containerActivity;

    private EditText editText;
    private RecyclerView recyclerView;


    private FavoritesManager favoritesManager;

    private SearchFavoritesAdapter searchFavoritesAdapter;

    /**
     * Set in onSwiped and read by an undo; a second swipe before undo replaces both.
     */
    private int deletedIndex;
    private Favorite deletedFavorite;
    /**
     * Holds only the empty-list snackbar, the one the DISMISS action closes.
     */
    private Snackbar snackbar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        relativeLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_search_favorites, container, false);
        initializeViews();
        return relativeLayout;
    }

    private void initializeViews() {
        containerActivity = (ContainerActivity) getActivity();

        editText = relativeLayout.findViewById(R.id.edit_search_favorites);
        FavoritesTextWatcher textWatcher = new FavoritesTextWatcher();
        editText.addTextChangedListener(textWatcher);

        editText.setOnTouchListener(this);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView = relativeLayout.findViewById(R.id.recycler_view_favorites);
        recyclerView.setLayoutManager(linearLayoutManager);

        DividerItemDecorator itemDecorator = new DividerItemDecorator(getActivity(), R.drawable.divider);
        recyclerView.addItemDecoration(itemDecorator);

        recyclerView.setHasFixedSize(false);

        // No drag directions and only left swipes, so every swipe reaches onSwiped as a delete.
        RecyclerItemTouchHelper itemTouchHelper = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this);
        new ItemTouchHelper(itemTouchHelper).attachToRecyclerView(recyclerView);

        initializeAdapter();
    }

    private void initializeAdapter() {
        favoritesManager = FavoritesManager.getInstance();
        // With no favorites for the venue, an indefinite snackbar says so until dismissed.
        if (favoritesManager.getFavorites().isEmpty()) {
            snackbar = new SnackBarUtils.Builder(getActivity())
                    .setRootView(containerActivity.getRootView())
                    .setMessage(R.string.favorites_empty_message)
                    .setAction(getActivity().getString(R.string.dismiss).toUpperCase())
                    .setActionTextColor(R.color.white)
                    .setDuration(Snackbar.LENGTH_INDEFINITE)
                    .setListener(this)
                    .build();
            snackbar.show();
        }

        // A new adapter takes the manager's current list and starts unfiltered.
        searchFavoritesAdapter = new SearchFavoritesAdapter(getContext());

        searchFavoritesAdapter.setOnItemClickListener(this);


        recyclerView.setAdapter(searchFavoritesAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView on first display too, and on every return, so the adapter and
        // the empty-list check are redone each time.
        initializeAdapter();
    }

    @Override
    public void onClick(String action) {
        // Any action string other than these two does nothing.
        switch (action) {
            case "UNDO":
                // Uses deletedFavorite and deletedIndex from the most recent swipe.
                searchFavoritesAdapter.restoreItem(deletedFavorite, deletedIndex);
                break;
            case "DISMISS":
                snackbar.dismiss();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only a tap in the strip taken by the right padding, which includes the right
            // compound drawable, clears the box; e.g. right 1000 and total right padding 120 means
            // raw x 880 or more.
            if (event.getRawX() >= (editText.getRight() - editText.getTotalPaddingRight())) {
                // Clearing the text fires the watcher with an empty string, which restores the
                // full list.
                editText.setText("");
                v.performClick();
                // Consuming the event keeps the EditText from handling the tap itself.
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int position) {
        // The favorite must be read before removeFavorite, since the removal shifts positions.
        if (viewHolder instanceof SearchFavoritesAdapter.ViewHolder) {
            //To get deleted item when user swipe and later user on Undo option
            deletedFavorite = searchFavoritesAdapter.getFavorite(position);

            //To get index when user swipe and later use on Undo option
            deletedIndex = position;

            //To remove item from recyclerView when user swipe
            searchFavoritesAdapter.removeFavorite(position);

            Log.i(TAG, "Favorite: " + deletedFavorite.getName() + " was deleted");

            //Showing undo snack bar to user
            String message = String.format(getActivity().getString(R.string.favorite_deleted), deletedFavorite.getName());
            new SnackBarUtils.Builder(getActivity())
                    .setRootView(containerActivity.getRootView())
                    .setMessage(message)
                    .setAction(R.string.undo)
                    .setActionTextColor(R.color.white)
                    .setDuration(Snackbar.LENGTH_INDEFINITE)
                    .setListener(this)
                    .build()
                    .show();
        }
    }

    @Override
    public void onItemSelected(Favorite item) {
        int venueId = item.getVenueId();
        int placeId = item.getId();

        Intent targetIntent;

        // Looked up by the favorite's id in both branches; for staff it is replaced below by the
        // staff member's inside place or null.
        Place place = new MapDao().getPlace(placeId);

        if (item.isStaff()) {
            // Staff favorites need the staff id set through setStaffId; the constructor leaves it
            // 0.
            int staffId = item.getStaffId();
            StaffDao staffDao = new StaffDao();
            Staff staff = staffDao.getStaffByVenueAndId(venueId, staffId);
            // The staff record's config is JSON, parsed here and used to load the staff member's
            // locations before the inside location is read.
            Config config = JsonUtils.jsonToObject(new TypeToken<Config>() {
            }, staff.getConfig());
            staff.setLocations(staffDao.getStaffLocations(config));
            StaffLocation staffLocation = staff.getInsideLocation();
            targetIntent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_STAFF_PROFILE_ACTIVITY));
            targetIntent.putExtra("staff", staff);
            targetIntent.putExtra("config", config);
            if (staffLocation != null && staffLocation.getPlace() != null) {
                targetIntent.putExtra("place", staffLocation.getPlace());
                place = staffLocation.getPlace();
            } else {
                place = null;
            }
        } else {
            targetIntent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_PLACE_PROFILE_ACTIVITY));
            targetIntent.putExtra("place", place);
        }
        targetIntent.putExtra("VG_PARAM_OUTSIDE_LAYERS_VISIBLE", false);
        // mapMode is inside only for a known place that reports being inside; a null place opens
        // outside.
        if (place != null && place.isInside()) {
            targetIntent.putExtra("mapMode", "inside");
        } else {
            targetIntent.putExtra("mapMode", "outside");
        }
        startActivity(targetIntent);
    }

    class FavoritesTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every text change starts a new filter run with the whole current text.
            searchFavoritesAdapter.getFilter().filter(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
