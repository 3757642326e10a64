package com.evmetia.medinav3.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.favorites.ContainerActivity;
import com.evmetia.medinav3.ui.BaseLocationAwareActivity;
import com.evmetia.medinav3.ui.config.UiConfigMenuOption;
import com.evmetia.medinav3.ui.config.UiConfigTargetItem;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.location.model.RegionAlert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The main hub: a drawer menu built from the UI config's menu options, and one main fragment
 * (map, directory, campus locations, settings or a web page) chosen by a target such as
 * "didPressMap". The first target comes from the "initialTarget" extra, else from the UI config.
 */
public class MainDrawerActivity extends BaseLocationAwareActivity {

    private static final String TAG = MainDrawerActivity.class.getSimpleName();

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private final List<UiConfigMenuOption> mMenuOptions = new ArrayList<>();
    private String mCurrentTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        initMenu();

        if (savedInstanceState == null) {
            triggerTargetAction(getInitialTarget(getIntent()), true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        triggerTargetAction(getInitialTarget(intent), true);
    }

    private String getInitialTarget(Intent intent) {
        String target = intent.getStringExtra("initialTarget");
        if (TextUtils.isEmpty(target) && App.ui().getGeneral() != null) {
            target = App.ui().getGeneral().getInitialTarget();
        }
        return TextUtils.isEmpty(target) ? UiConfigTargetItem.CALL_TYPE_DIRECTORY : target;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fills the drawer with the config's menu options, in their order.
     */
    private void initMenu() {
        ListView menuList = findViewById(R.id.drawer_menu_list);
        mMenuOptions.clear();
        if (App.ui().getMenu() != null && App.ui().getMenu().getOptionsMenu() != null
                && App.ui().getMenu().getOptionsMenu().getRows() != null) {
            mMenuOptions.addAll(App.ui().getMenu().getOptionsMenu().getRows());
            Collections.sort(mMenuOptions, new Comparator<UiConfigMenuOption>() {
                @Override
                public int compare(UiConfigMenuOption o1, UiConfigMenuOption o2) {
                    return Integer.compare(o1.getOrder(), o2.getOrder());
                }
            });
            if (!TextUtils.isEmpty(App.ui().getMenu().getBgColor())) {
                menuList.setBackgroundColor(Color.parseColor(App.ui().getMenu().getBgColor()));
            }
        }
        List<String> labels = new ArrayList<>();
        for (UiConfigMenuOption option : mMenuOptions) {
            labels.add(option.getLocalizedLabel(Locale.getDefault().toLanguageTag()));
        }
        menuList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawers();
                triggerTargetAction(mMenuOptions.get(position).getTarget(), false);
            }
        });
    }

    /**
     * Runs a menu target. Main screens replace the main fragment; a target already shown is left
     * as it is unless force is set. Other targets open their own screens.
     */
    public void triggerTargetAction(String target, boolean force) {
        if (TextUtils.isEmpty(target)) {
            return;
        }
        if (!force && target.equals(mCurrentTarget)) {
            return;
        }
        switch (target) {
            case UiConfigTargetItem.CALL_TYPE_MAP:
                showMainFragment(target, BaseClassFactory.CLASS_MAIN_INSIDE_MAP_FRAGMENT, null);
                break;
            case UiConfigTargetItem.CALL_TYPE_DIRECTORY:
                showMainFragment(target, BaseClassFactory.CLASS_MAIN_DIRECTORY_FRAGMENT, null);
                break;
            case UiConfigTargetItem.CALL_TYPE_CAMPUS_LOCATIONS:
                showMainFragment(target, BaseClassFactory.CLASS_MAIN_CAMPUS_LOCATION_FRAGMENT, null);
                break;
            case UiConfigTargetItem.CALL_TYPE_SETTINGS:
                showMainFragment(target, BaseClassFactory.CLASS_MAIN_SETTINGS_FRAGMENT, null);
                break;
            case UiConfigTargetItem.CALL_TYPE_PRIVACY_POLICY:
                Bundle bundle = new Bundle();
                bundle.putString("url", getString(R.string.privacy_policy_url));
                showMainFragment(target, BaseClassFactory.CLASS_MAIN_WEB_VIEW_FRAGMENT, bundle);
                break;
            case UiConfigTargetItem.CALL_TYPE_FAVORITES:
                Intent favorites = new Intent(this, App.factory().get(BaseClassFactory.CLASS_SEARCH_FAVORITES_ACTIVITY));
                favorites.putExtra(ContainerActivity.getToolbarTitleTag(), getString(R.string.favorites));
                startActivity(favorites);
                break;
            case UiConfigTargetItem.CALL_TYPE_PARKING:
                Intent parking = new Intent(this, App.factory().get(BaseClassFactory.CLASS_PARKING_PLANNER_ACTIVITY));
                parking.putExtra("fromDirectory", true);
                startActivity(parking);
                break;
            case UiConfigTargetItem.CALL_TYPE_MEET_ME:
                startActivity(new Intent(this, App.factory().get(BaseClassFactory.CLASS_MEETME_MAIN_ACTIVITY)));
                break;
            default:
                Log.e(TAG, "invalid menu target:" + target);
                break;
        }
    }

    private void showMainFragment(String target, String fragmentClassName, Bundle args) {
        mCurrentTarget = target;
        showFragment(fragmentClassName, args);
    }

    /**
     * Replaces the main fragment with a new instance of the factory class, tagged with its class
     * name.
     */
    public void showFragment(String fragmentClassName, Bundle args) {
        Fragment fragment = (Fragment) App.factory().build(fragmentClassName);
        if (fragment == null) {
            return;
        }
        if (args != null) {
            fragment.setArguments(args);
        }
        if (!BaseClassFactory.CLASS_MAIN_INSIDE_MAP_FRAGMENT.equals(fragmentClassName)
                && !BaseClassFactory.CLASS_MAIN_DIRECTORY_FRAGMENT.equals(fragmentClassName)
                && !BaseClassFactory.CLASS_MAIN_CAMPUS_LOCATION_FRAGMENT.equals(fragmentClassName)
                && !BaseClassFactory.CLASS_MAIN_SETTINGS_FRAGMENT.equals(fragmentClassName)) {
            // Pages opened from a main screen (web pages) go back to it.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_drawer_container, fragment, fragmentClassName)
                    .addToBackStack(fragmentClassName)
                    .commit();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_drawer_container, fragment, fragmentClassName)
                    .commit();
        }
    }

    @Override
    public void onUpdateLocation(final LocationCoordinate location) {
        super.onUpdateLocation(location);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_drawer_container);
                if (fragment instanceof MainInsideMapFragment) {
                    ((MainInsideMapFragment) fragment).onUpdateLocation(location);
                } else if (fragment instanceof MainCampusLocationFragment) {
                    ((MainCampusLocationFragment) fragment).onUpdateLocation(location);
                }
            }
        });
    }

    @Override
    public void onRegionAlert(final RegionAlert alert) {
        super.onRegionAlert(alert);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_drawer_container);
                if (fragment instanceof MainInsideMapFragment) {
                    ((MainInsideMapFragment) fragment).onRegionAlert(alert);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(androidx.core.view.GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }
}
