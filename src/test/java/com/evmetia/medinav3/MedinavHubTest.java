package com.evmetia.medinav3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.favorites.ContainerActivity;
import com.evmetia.medinav3.favorites.Favorite;
import com.evmetia.medinav3.favorites.FavoritesManager;
import com.evmetia.medinav3.favorites.SearchFavoritesActivity;
import com.evmetia.medinav3.favorites.SearchFavoritesFragment;
import com.evmetia.medinav3.main.MainDrawerActivity;
import com.evmetia.medinav3.parking.ParkingPlannerActivity;
import com.evmetia.medinav3.profile.StaffProfileActivity2;
import com.evmetia.medinav3.search.SearchActivity3;
import com.evmetia.medinav3.ui.pdf.PdfViewerActivity;
import com.evmetia.medinav3.utils.DownloadFilesHandler;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The hub's directory tiles and the screens they open (staff, planner, PDFs), behind the licence as in MedinavSyncTest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MedinavHubTest {
    private ActivityController<MainDrawerActivity> mHubController;
    private MainDrawerActivity mHub;
    private RecyclerView mTiles;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MedinavSyncTest.startSdkBehindLicence(app);
        Medinav.init(app);
        Medinav.loadMap();
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent intent = new Intent(app, MainDrawerActivity.class).putExtra("startedFromLauncherScreen", true)
                .putExtra("initialTarget", "didPressDirectory");
        mHubController = Robolectric.buildActivity(MainDrawerActivity.class, intent).setup();
        mHub = mHubController.get();
        shadowOf(Looper.getMainLooper()).idle();
        mTiles = mHub.findViewById(R.id.recyclerTileList);
        mTiles.measure(0, 0);
        mTiles.layout(0, 0, 1000, 4000);
    }

    private void pressTile(int position) {
        mTiles.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layoutTile).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The drawer's rows, in the UI config's order: directory, map, favorites, parking, campus locations, settings. */
    private void pressMenu(int position) {
        ListView menu = mHub.findViewById(R.id.drawer_menu_list);
        menu.performItemClick(null, position, position);
    }

    @Test
    public void theParkingTileOpensTheParkingPlanner() {
        pressTile(3);
        Intent parking = shadowOf(mHub).getNextStartedActivity();
        assertEquals(ParkingPlannerActivity.class.getName(), parking.getComponent().getClassName());
        ParkingPlannerActivity planner = Robolectric.buildActivity(ParkingPlannerActivity.class, parking).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = planner.findViewById(R.id.recyclerParkingList);
        assertNotNull(list);
        planner.findViewById(R.id.btnEditSavedCarLocation).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MedinavScreensTest.assertReadsAsText(R.string.parking_planner_location_vs_manually,
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtDialogMessage)).getText());
    }

    @Test
    public void theFavoritesTileSaysWhenThereAreNone() {
        pressTile(4);
        SearchFavoritesActivity favorites = Robolectric.buildActivity(SearchFavoritesActivity.class, shadowOf(mHub).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MedinavScreensTest.assertReadsAsText(R.string.favorites_empty_message,
                ((TextView) favorites.findViewById(com.google.android.material.R.id.snackbar_text)).getText());
    }

    @Test
    public void aFavoriteSwipedFromTheFilteredListIsTheOneDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FavoritesManager manager = FavoritesManager.getInstance();
        String[] names = {"Cafeteria", "Radiology", "Restroom"};
        for (int i = 0; i < names.length; i++) {
            manager.addFavorite(app, new Favorite(App.helper().getSelectedVenue().getID(), i + 1, "UL0-" + i, names[i], "", true, false));
        }
        try {
            SearchFavoritesActivity favorites = Robolectric.buildActivity(SearchFavoritesActivity.class).setup().get();
            RecyclerView list = favorites.findViewById(R.id.recycler_view_favorites);
            ((EditText) favorites.findViewById(R.id.edit_search_favorites)).setText("Rest");
            MedinavScreensTest.waitUntil(() -> list.getAdapter().getItemCount() == 1);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            ((SearchFavoritesFragment) favorites.getSupportFragmentManager().findFragmentByTag(SearchFavoritesFragment.class.getName()))
                    .onSwiped(list.findViewHolderForAdapterPosition(0), 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, list.getAdapter().getItemCount());
            List<String> left = new ArrayList<>();
            for (Favorite favorite : manager.getFavorites()) {
                left.add(favorite.getName());
            }
            assertEquals(Arrays.asList("Cafeteria", "Radiology"), left);
            assertTrue(((TextView) favorites.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString().contains("Restroom"));
        } finally {
            for (Favorite favorite : new ArrayList<>(manager.getFavorites())) {
                manager.removeFavorite(app, favorite);
            }
        }
    }

    @Test
    public void aDoctorFoundFromItsTileOpensTheStaffProfile() {
        pressTile(2);
        SearchActivity3 search = Robolectric.buildActivity(SearchActivity3.class, shadowOf(mHub).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = search.findViewById(R.id.listSearchItems);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layoutSearchListItem).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(StaffProfileActivity2.class.getName(), intent.getComponent().getClassName());
        StaffProfileActivity2 profile = Robolectric.buildActivity(StaffProfileActivity2.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MedinavScreensTest.assertReadsAsText(R.string.staff_specialty_title,
                ((TextView) profile.findViewById(R.id.txtStaffProfileSpecialties)).getText());

        // Without its config, and so without details, the profile still opens, only without those sections.
        intent.removeExtra("config");
        profile = Robolectric.buildActivity(StaffProfileActivity2.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(profile.isFinishing());
        assertNull(profile.findViewById(R.id.txtStaffProfileSpecialties));
    }

    @Test
    public void theMenuOpensSettings() {
        pressMenu(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(mHub.getSupportFragmentManager().findFragmentByTag(BaseClassFactory.CLASS_MAIN_SETTINGS_FRAGMENT));
    }

    @Test
    public void theWebsiteTileShowsItsPage() {
        pressTile(5);
        WebView page = mHub.findViewById(R.id.webPage);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("http://localhost/", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void thePdfTileDownloadsItsDocumentAndShowsIt() throws Exception {
        Process server = MedinavSyncTest.startStub("sync-server");
        try {
            pressTile(6);
            MedinavScreensTest.waitUntil(() -> shadowOf(mHub).peekNextStartedActivity() != null);
            Intent viewer = shadowOf(mHub).getNextStartedActivity();
            assertEquals(PdfViewerActivity.class.getName(), viewer.getComponent().getClassName());
            PdfViewerActivity pdf = Robolectric.buildActivity(PdfViewerActivity.class, viewer).setup().get();
            File file = new File(((Bundle) viewer.getParcelableExtra(ContainerActivity.getBundleTag())).getString("pdfFile"));
            assertTrue(file.getName().equals("visitor-guide.pdf") && file.length() > 0);
            assertNotNull(pdf.findViewById(R.id.mainPdfView));

            // A document that the server does not have fails, and leaves no file to be taken for it later.
            String[] outcome = {null};
            DownloadFilesHandler handler = new DownloadFilesHandler();
            handler.downloadFile(mHub, "http://127.0.0.1:8771/docs/no-such-guide.pdf", new DownloadFilesHandler.DownloadFilesListener() {
                @Override public void onDownloadStart() { }
                @Override public void onDownloadProgress(long value) { }
                @Override public void onDownloadFinished() { outcome[0] = "finished"; }
                @Override public void onDownloadFail() { outcome[0] = "failed"; }
            });
            MedinavScreensTest.waitUntil(() -> outcome[0] != null);
            assertEquals("failed", outcome[0]);
            assertFalse(new File(handler.getRootFileDownloadFolder(mHub), "no-such-guide.pdf").exists());
        } finally {
            server.destroy();
            // The next stand-in takes the same port: wait until this one has let it go.
            server.onExit().join();
        }
    }

    /** The user leaves the hub while its PDF downloads: the download's end finds no screen, and only says it failed. */
    @Test
    public void leavingTheHubWhileThePdfDownloadsIsNoCrash() throws Exception {
        // The document's host takes the request and answers only once the hub is gone.
        try (ServerSocket host = new ServerSocket(8771, 1, InetAddress.getByName("127.0.0.1"))) {
            host.setSoTimeout(10000);
            pressTile(6);
            try (Socket request = host.accept()) {
                mHubController.pause().stop().destroy();
            }
        }
        MedinavScreensTest.waitUntil(() -> "PDF file was not downloaded!".equals(ShadowToast.getTextOfLatestToast()));
    }
}
