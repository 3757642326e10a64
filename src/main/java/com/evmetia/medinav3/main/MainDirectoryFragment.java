/*
 * Builds the directory screen from the UI config in App.ui().getDirectory(): a header image and
 * title, a three-column grid of tiles, and a search box that opens the search activity. A tapped
 * tile with a message first shows DirectoryTileMessageDialog; the tile is kept in selectedTile,
 * and onDismiss runs its target. Otherwise executeTileTarget runs the target at once, choosing by
 * the target string between category search, favorites, a web page or PDF, an external app,
 * parking, meet-me or a disabled notice. The fragment listens for UI config changes and rebuilds
 * its views through initViews while attached, and removes the listener in onDestroy.
 */
package com.evmetia.medinav3.main;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.data.DbQuery;
import com.evmetia.medinav3.favorites.ContainerActivity;
import com.evmetia.medinav3.ui.BaseAppActivity;
import com.evmetia.medinav3.ui.BaseAppFragment;
import com.evmetia.medinav3.ui.DirectoryTileMessageDialog;
import com.evmetia.medinav3.ui.config.UiConfig;
import com.evmetia.medinav3.ui.config.UiConfigDirectoryTile;
import com.evmetia.medinav3.ui.pdf.PdfDownloadAlertDialog;
import com.evmetia.medinav3.ui.pdf.PdfViewerActivity;
import com.evmetia.medinav3.utils.DownloadFilesHandler;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.sdk.data.enums.PlaceLocationType;
import com.evmetia.sdk.map.MapKit;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class MainDirectoryFragment extends BaseAppFragment implements UiConfig.UiChangedListener, DirectoryTileMessageDialog.OnDismissListener {

    public static final String TAG = MainDirectoryFragment.class.getSimpleName();
    private static final int NUMBER_OF_COLUMNS = 3;
    /**
     * Kept so that onUiChanged can rebuild the same view tree that onCreateView inflated.
     */
    private View rootView;
    /**
     * The tile click listener indexes into this field, so it must be the same list the adapter was
     * given; each initViews call replaces both together.
     */
    private List<UiConfigDirectoryTile> tiles;
    /**
     * Set just before the message dialog is shown and read in onDismiss, which runs this tile's
     * target once the dialog closes.
     */
    private UiConfigDirectoryTile selectedTile;

    public MainDirectoryFragment() {
        // A retained instance keeps fields such as selectedTile across configuration changes,
        // while the views are inflated again.
        setRetainInstance(true);
    }

    @Override
    public void onShow() {
        // requireNonNull throws NullPointerException if the fragment is not attached to an
        // activity when shown.
        super.onShow();
        ((BaseAppActivity) Objects.requireNonNull(getActivity())).setActionBarTitle(getString(R.string.directory));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_directory, container, false);
        // Registered on every onCreateView but removed only in onDestroy, so it also covers
        // periods when the view is being recreated.
        App.ui().addOnUiChangedListener(this);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        String imgTop = "";
        // If reading the directory config throws, the local UI config is loaded and the read is
        // tried once more; a second failure is not caught and leaves initViews.
        try {
            imgTop = App.ui().getDirectory().getTopImgUrl();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            App.ui().initLocalUi();
            imgTop = App.ui().getDirectory().getTopImgUrl();
        }

        // Directory Header
        if (!TextUtils.isEmpty(imgTop)) {
            // Resolved by name at runtime, so an app build without an "app_directory_top" drawable
            // gets id 0 here and loads the image without a placeholder.
            int id = getResources().getIdentifier("app_directory_top", "drawable", Objects.requireNonNull(getActivity()).getPackageName());
            ImageView imgDirectoryHeaderLogo = rootView.findViewById(R.id.imgDirectoryHeaderLogo);
            // Loads the directory's top image URL into the header view, with the resolved drawable
            // as a placeholder only when the id lookup found one.
            RequestCreator request = Picasso.get()
                    .load(App.ui().getDirectory().getTopImgUrl());
            if (id != 0)
                request.placeholder(id);
            // fit() waits until the ImageView is laid out and resizes to its bounds; centerInside
            // scales the image down to fit while keeping its aspect ratio.
            request.fit()
                    .centerInside()
                    .into(imgDirectoryHeaderLogo);
        }

        // The title is optional; its label is picked by the device locale's language tag, such as
        // "en-US".
        if (App.ui().getDirectory().getTopTitle() != null) {
            TextView txtDirectoryHospitalName = rootView.findViewById(R.id.txtDirectoryHospitalName);
            txtDirectoryHospitalName.setText(App.ui().getDirectory().getTopTitle().getLocalizedLabel(Locale.getDefault().toLanguageTag()));
            // Color.parseColor accepts forms like "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for strings it cannot parse.
            if (!TextUtils.isEmpty(App.ui().getDirectory().getTopTitle().getFontColor()))
                txtDirectoryHospitalName.setTextColor(Color.parseColor(App.ui().getDirectory().getTopTitle().getFontColor()));
        }

        // Directory Tile List
        RecyclerView recyclerTileList = rootView.findViewById(R.id.recyclerTileList);
        recyclerTileList.setHasFixedSize(true);
        recyclerTileList.setLayoutManager(new GridLayoutManager(getActivity(), NUMBER_OF_COLUMNS));
        // The rows given to the adapter, with the tile font color, are the same list the click
        // listener reads by position.
        tiles = App.ui().getDirectory().getTiles().getRows();
        // The background color is applied only when the config provides one; otherwise the layout
        // keeps its own.
        if (!TextUtils.isEmpty(App.ui().getDirectory().getBgColor()))
            rootView.findViewById(R.id.layoutDirectory).setBackgroundColor(Color.parseColor(App.ui().getDirectory().getBgColor()));
        TileListAdapter adapter = new TileListAdapter(tiles, App.ui().getDirectory().getTiles().getFontColor());
        adapter.setOnTileClickListener(new TileListAdapter.TileViewHolder.OnTileClickListener() {
            @Override
            public void onClick(int position) {
                UiConfigDirectoryTile tile = tiles.get(position);
                // A tile with a message runs its target only after the dialog is dismissed,
                // through onDismiss.
                if (tile.getMessage() != null) { // show tile dialog
                    showDirectoryTileMessageDialog(tile);
                } else { // execute tile target
                    executeTileTarget(tile);
                }
            }
        });
        recyclerTileList.setAdapter(adapter);

        // Directory Search
        rootView.findViewById(R.id.layoutDirectoryNearestSearchBox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search is blocked while the selected map downloads in the background; the
                // snackbar is anchored to the focused view, so with no focused view no message
                // appears.
                if (MapKit.isDownloadingInBackground(App.helper().getSelectedMapId())) {
                    if (getActivity() != null && !getActivity().isFinishing())
                        if (getActivity().getCurrentFocus() != null)
                            Snackbar.make(getActivity().getCurrentFocus(), "Map is downloading in background, please wait", Snackbar.LENGTH_SHORT).show();
                } else {
                    // The activity class comes from the factory; results are always grouped by
                    // category when opened from this box.
                    Intent searchIntent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_SEARCH_ACTIVITY));
                    searchIntent.putExtra("groupCategories", true);
                    // Distance display and ordering are requested only when a last location is
                    // available.
                    if (LocationUtils.getLastLocation(getActivity(), true) != null) {
                        searchIntent.putExtra("showDistance", true);
                        searchIntent.putExtra("orderByDistance", true);
                        searchIntent.putExtra("placeTypesWithDistance", (Serializable) App.helper().getNearestMeCategories());
                    }
                    //add staff places into the search categories if enabled in config
                    if (App.config().getBoolean("CONFIG_ENABLE_STAFF_GLOBAL_SEARCH", true)) {
                        searchIntent.putExtra("includeStaffGroup", true);
                    }
                    startActivity(searchIntent);
                }
            }
        });
    }

    private void showDirectoryTileMessageDialog(UiConfigDirectoryTile tile) {
        selectedTile = tile;
        DirectoryTileMessageDialog dialog = new DirectoryTileMessageDialog();
        dialog.setOnDismissListener(this);
        Gson gson = new Gson();
        Bundle bundle = new Bundle();
        // The tile message is passed to the dialog as a JSON string under
        // "directory_tile_message".
        bundle.putString("directory_tile_message", gson.toJson(tile.getMessage()));
        dialog.setArguments(bundle);
        dialog.show(getFragmentManager(), "DirectoryTileMessageDialog");
    }

    // when dismiss tile message dialog
    @Override
    public void onDismiss() {
        // Runs the tile stored by showDirectoryTileMessageDialog.
        executeTileTarget(selectedTile);
    }

    /**
     * execute tile target when press tile (selectedTile) in directory
     */
    private void executeTileTarget(UiConfigDirectoryTile tile) {
        Log.d(TAG, "pressed tile:" + tile.getLabel() + ". target:" + tile.getTarget() + ". queryKey:" + tile.getQueryKey());
        // A tile with an empty or null target does nothing beyond the log line.
        if (!TextUtils.isEmpty(tile.getTarget())) {
            switch (tile.getTarget()) {
                // The three filter targets share the map-download check; showCategorySearch then
                // tells them apart by the target string.
                case "didPressFilter":
                case "didPressTwoLevelFilter":
                case "didPressFilterGrouped":
                    if (MapKit.isDownloadingInBackground(App.helper().getSelectedMapId())) {
                        if (getActivity() != null && !getActivity().isFinishing())
                            if (getActivity().getCurrentFocus() != null)
                                Snackbar.make(getActivity().getCurrentFocus(), "Map is downloading in background, please wait", Snackbar.LENGTH_SHORT).show();
                    } else
                        showCategorySearch(tile);
                    break;
                case "didPressFavorites":
                    Intent fav = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_SEARCH_FAVORITES_ACTIVITY));
                    fav.putExtra(ContainerActivity.getToolbarTitleTag(), getString(R.string.favorites));
                    startActivity(fav);
                    break;
                case "didPressOpenUrl":
                    ((BaseAppActivity) Objects.requireNonNull(getActivity())).setActionBarTitle(tile.getLocalizedLabel(Locale.getDefault().toLanguageTag()));
                    DbQuery query = App.helper().getQueryFromKey(tile.getQueryKey());
                    if (query != null) {
                        String url = App.helper().getUrlFromQuery(query);
                        if (!TextUtils.isEmpty(url)) {
                            if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                                // The check is on the lowercased URL, so a path ending in ".PDF"
                                // is also downloaded and shown in the PDF viewer.
                                if (url.toLowerCase().endsWith(".pdf"))
                                    downloadAndShowPdf(url);
                                else {
                                    // Other web URLs open in the web view fragment; the cast
                                    // requires the host activity to be a MainDrawerActivity.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", url);
                                    ((MainDrawerActivity) getActivity()).showFragment(BaseClassFactory.CLASS_MAIN_WEB_VIEW_FRAGMENT, bundle);
                                }
                            } else {
                                // Non-web schemes, such as tel: or mailto:, are opened only when
                                // at least one activity can handle the view intent; otherwise a
                                // toast is shown.
                                Intent something = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                final PackageManager packageManager = App.get().getPackageManager();
                                List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(something, 0);
                                boolean isIntentSafe = resolveInfo.size() > 0;
                                if (isIntentSafe) {
                                    startActivity(something);
                                } else
                                    Toast.makeText(App.get(), "Unable to open link.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
                case "didPressOpenAppUrl":
                    ((BaseAppActivity) Objects.requireNonNull(getActivity())).setActionBarTitle(tile.getLocalizedLabel(Locale.getDefault().toLanguageTag()));
                    DbQuery app = App.helper().getQueryFromKey(tile.getQueryKey());
                    if (app != null) {
                        // The query yields a map of URLs; nothing happens unless it contains an
                        // "appURL" entry.
                        Map<String, String> urls = App.helper().getAppUrlsFromQuery(app);
                        if (urls != null && urls.containsKey("appURL")) {
                            String appurl = urls.get("appURL");
                            Intent something = new Intent(Intent.ACTION_VIEW, Uri.parse(appurl));
                            final PackageManager packageManager = App.get().getPackageManager();
                            List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(something, 0);
                            boolean isIntentSafe = resolveInfo.size() > 0;
                            if (isIntentSafe) {
                                startActivity(something);
                            } else {
                                // When no installed activity handles the app URL, the
                                // "googlePlayURL" entry is opened instead.
                                String googlePlayUrl = urls.get("googlePlayURL");
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayUrl)));
                            }
                        }
                    }
                    break;
                case "didPressParking":
                    if (MapKit.isDownloadingInBackground(App.helper().getSelectedMapId())) {
                        if (getActivity() != null && !getActivity().isFinishing())
                            if (getActivity().getCurrentFocus() != null)
                                Snackbar.make(getActivity().getCurrentFocus(), "Map is downloading in background, please wait", Snackbar.LENGTH_SHORT).show();
                    } else {
                        // Opened only when the map is not downloading in the background; the
                        // "fromDirectory" extra marks where it was launched from.
                        Intent parking = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_PARKING_PLANNER_ACTIVITY));
                        parking.putExtra("fromDirectory", true);
                        startActivity(parking);
                    }
                    break;
                case "didPressMeetMe":
                    Intent meetme = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_MEETME_MAIN_ACTIVITY));
                    // The meet-me screen's toolbar shows the tile's localized label.
                    meetme.putExtra(ContainerActivity.getToolbarTitleTag(), tile.getLocalizedLabel(Locale.getDefault().toLanguageTag()));
                    startActivity(meetme);
                    break;
                case "didPressDisabled":
                    Toast.makeText(App.get(), getString(R.string.tile_disabled), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    // Unknown targets are logged and ignored.
                    Log.e(TAG, "invalid tile target:" + tile.getTarget());
                    break;
            }
        }
    }

    private void downloadAndShowPdf(final String pdfURL) {
        // A one-element array lets the listener callbacks assign and read the dialog created in
        // onDownloadStart, since a captured local must be effectively final.
        final PdfDownloadAlertDialog[] pdfDownloadAlert = {null};
        final DownloadFilesHandler mDownloadPdfHandler = new DownloadFilesHandler();
        mDownloadPdfHandler.downloadFile(getContext(), pdfURL, new DownloadFilesHandler.DownloadFilesListener() {
            @Override
            public void onDownloadStart() {
                pdfDownloadAlert[0] = new PdfDownloadAlertDialog();
                pdfDownloadAlert[0].show(getActivity().getSupportFragmentManager(), "PdfDownloadDialog");
            }

            @Override
            public void onDownloadProgress(long progress) {
                // The progress value is logged as a percentage and cast to int for the dialog.
                Log.d("PROGRESS", progress + "%");
                // Progress that arrives before the dialog exists is logged but not shown.
                if (pdfDownloadAlert[0] != null)
                    pdfDownloadAlert[0].setProgressValue((int) progress);
            }

            @Override
            public void onDownloadFinished() {
                // The user may have left or turned the screen meanwhile: a dialog no longer shown
                // is not dismissed, and the viewer opens only while this fragment is attached.
                if (pdfDownloadAlert[0] != null && pdfDownloadAlert[0].isAdded())
                    pdfDownloadAlert[0].dismissAllowingStateLoss();
                if (!isAdded())
                    return;
                // The file name is the text after the last '/'; for ".../docs/guide.pdf" it is
                // "guide.pdf", and with no '/' lastIndexOf gives -1 and the whole string is kept.
                String fileName = pdfURL.substring(pdfURL.lastIndexOf('/') + 1);

                // The viewer gets a path joined from the handler's root download folder and that
                // name.
                String filePath = mDownloadPdfHandler.getRootFileDownloadFolder(App.get()) + "/" + fileName;
                Intent pdfViewer = new Intent(getActivity(), PdfViewerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("pdfFile", filePath);
                // The path is nested in its own bundle under ContainerActivity's bundle tag.
                pdfViewer.putExtra(ContainerActivity.getBundleTag(), bundle);
                startActivity(pdfViewer);
            }

            @Override
            public void onDownloadFail() {

                // On failure the progress dialog is closed if it is still shown, and a toast
                // reports the failure.
                if (pdfDownloadAlert[0] != null && pdfDownloadAlert[0].isAdded())
                    pdfDownloadAlert[0].dismissAllowingStateLoss();
                Toast.makeText(App.get(), "PDF file was not downloaded!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showCategorySearch(UiConfigDirectoryTile tile) {
        Intent searchIntent = new Intent(getActivity(), App.factory().get(BaseClassFactory.CLASS_SEARCH_ACTIVITY));
        // Grouped filters add grouping, and two-level filters add the second query key; a plain
        // filter sends only "queryKey".
        searchIntent.putExtra("queryKey", tile.getQueryKey());
        if (tile.getTarget().equals("didPressFilterGrouped"))
            searchIntent.putExtra("groupCategories", true);
        if (tile.getTarget().equals("didPressTwoLevelFilter"))
            searchIntent.putExtra("queryKey2", tile.getQueryKey2());
        List<PlaceLocationType> placeLocationTypes = App.helper().getOverrideCategoriesForQuery(tile.getQueryKey());
        // Override categories replace the query key; with a non-empty list "queryKey" is removed
        // and "placeTypes" is sent, while a null or empty list keeps "queryKey". "queryKey2", when
        // set, stays either way.
        if (placeLocationTypes != null && !placeLocationTypes.isEmpty()) {
            searchIntent.removeExtra("queryKey");
            searchIntent.putExtra("placeTypes", (Serializable) placeLocationTypes);
        }
        //add staff places into the search categories if enabled in config
        if (App.config().getBoolean("CONFIG_ENABLE_STAFF_GLOBAL_SEARCH", true)) {
            searchIntent.putExtra("includeStaffGroup", true);
        }

        searchIntent.putExtra("actionBarTitle", tile.getLocalizedLabel(Locale.getDefault().toLanguageTag()));
        // Distance display and ordering are always requested here, unlike the search box, which
        // asks for them only when a last location exists.
        searchIntent.putExtra("showDistance", true);
        searchIntent.putExtra("orderByDistance", true);
        searchIntent.putExtra("placeTypesWithDistance", (Serializable) App.helper().getNearestMeCategories());
        startActivity(searchIntent);
    }

    @Override
    public void onUiChanged(String scopeId) {
        // initViews needs an attached fragment for getResources and getActivity, so a change that
        // arrives while detached is only logged.
        if (isAdded()) {
            initViews(rootView);
        } else {
            Log.e(TAG, "Trying to call with no fragment attached");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in onCreateView, so config changes no longer reach this
        // instance.
        App.ui().removeOnUiChangedListener(this);
    }
}
