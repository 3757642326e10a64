/*
 * Runs the launch screen: it prepares maps, records any deep link, brings up the SDK, optionally
 * syncs content, then routes the user onward. onCreate sets up a single-thread executor and stores
 * any parsed deep-link request on the shared DeepLinkHandler. Each onResume initializes the SDK if
 * needed and then calls startSyncProcess. That method either continues at once or starts a
 * SyncManager whose listeners move the progress bar and end in startWalkthroughActivity.
 * startWalkthroughActivity then shows the walkthrough or hands off to startMainActivityAndFinish,
 * which picks a deep link, campus selection or the permissions screen.
 */
package com.evmetia.medinav3.launch;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.ui.BaseAppActivity;
import com.evmetia.medinav3.ui.BaseDialog;
import com.evmetia.medinav3.utils.SharedPreferencesUtils;
import com.evmetia.sdk.EvmetiaSdk;
import com.evmetia.sdk.analytics.AnalyticsKit;
import com.evmetia.sdk.analytics.enums.AnalyticsEventType;
import com.evmetia.sdk.core.CoreKit;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.map.MapKit;
import com.evmetia.sdk.sync.DownloadListener;
import com.evmetia.sdk.sync.SyncManager;
import com.evmetia.sdk.sync.SyncObject;
import com.evmetia.sdk.sync.UpdateEventListener;
import com.google.android.gms.maps.MapsInitializer;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LauncherActivity3 extends BaseAppActivity {

    private static final String TAG = LauncherActivity3.class.getSimpleName();

    /**
     * Milestones written to mProgressBar: 10 once the SDK is ready, 20 once an update check is
     * reached, and 100 when the launcher is done.
     */
    private static final int PROGRESSION_SDK_INITIALIZED = 10;
    private static final int PROGRESSION_SYNC_CHECK_FOR_UPDATE = 20;
    private static final int PROGRESSION_DONE = 100;
    /**
     * Share of the bar given to download progress, added on top of
     * PROGRESSION_SYNC_CHECK_FOR_UPDATE, so the download occupies 20 to 100.
     */
    private static final double PROGRESSION_SYNC_PERCENTAGE = 0.8;

    /**
     * Preference key read in startWalkthroughActivity; the stored data is found by this exact
     * spelling, so changing the string drops earlier choices.
     */
    private final String DO_NOT_SHOW_AGAIN_WALKTHROUGH_KEY = "walkthough_do_not_show_again";

    private ProgressBar mProgressBar;
    /**
     * Created fresh in startSyncProcess only when a sync actually runs; until then it is null,
     * which cancelSync checks and onDownloadStarted relies on not being.
     */
    private SyncManager mSyncManager;

    /**
     * One worker thread, so submitted tasks run in order: the MapsInitializer call first, then the
     * logo task posted by startSyncProcess.
     */
    private ExecutorService mExecutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher_3);

        mExecutor = Executors.newSingleThreadExecutor();
        mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread so maps initialization does not hold up onCreate.
                MapsInitializer.initialize(getApplicationContext());
            }
        });

        // Check if app was started from a deep link
        Bundle extras = getIntent().getExtras();
        Intent launcherIntent = null;

        // A parcelable "launcherIntent" extra, when present, is parsed instead of the intent that
        // started this activity.
        if (extras != null) {
            launcherIntent = extras.getParcelable("launcherIntent");
        }

        if (launcherIntent != null) {
            checkIntentForDeepLink(launcherIntent);
        } else {
            checkIntentForDeepLink(getIntent());
        }

        // Log the FirstTime analytics event only on the very first start
        Integer firstStartInteger = (Integer) SharedPreferencesUtils.getFromPreferences(App.get(), "FIRST_START", Integer.class);

        // Null means the key was never saved; storing 1 afterwards makes every later start skip
        // this branch.
        if (firstStartInteger == null) {
            AnalyticsKit.logEvent(AnalyticsEventType.FirstTime);
            SharedPreferencesUtils.saveToPreferences(App.get(), "FIRST_START", 1);
        }

        // Must run in onCreate, before onResume calls updateProgress, because it assigns
        // mProgressBar.
        initViews();
    }

    private void checkIntentForDeepLink(Intent intent) {
        // A parsed request is kept on the shared handler and read later by
        // startMainActivityAndFinish; a null parse leaves any earlier request in place.
        DeepLinkHandler handler = App.helper().getDeepLinkHandler();
        DeepLinkHandler.Request request = handler.parseIntent(intent);

        if (request != null) {
            handler.setRequest(request);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs on every return to this screen, so the SDK check and sync start again each
        // time. When the SDK is already ready, the bar jumps straight to 10.
        if (!EvmetiaSdk.getInstance().isReady()) {
            initializeSdk();
        } else {
            updateProgress(PROGRESSION_SDK_INITIALIZED);
            startSyncProcess();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only replaces what getIntent returns; deep links are parsed solely in onCreate, so a new
        // intent is not parsed here.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // shutdown lets queued tasks finish but rejects new ones, which is why startSyncProcess
        // checks isShutdown before submitting.
        mExecutor.shutdown();
        super.onDestroy();
    }

    private void initViews() {
        mProgressBar = findViewById(R.id.progressLauncher);

        mProgressBar.setProgressBackgroundTintList(ColorStateList.valueOf(App.get().getResources().getColor(R.color.sync_progressbar_disabled)));
        mProgressBar.setProgressTintList(ColorStateList.valueOf(App.get().getResources().getColor(R.color.sync_progressbar_progression)));

        findViewById(R.id.btn_cancel_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels any running sync, fills the bar and continues immediately, without
                // waiting for a sync callback.
                cancelSync();
                updateProgress(PROGRESSION_DONE);
                startWalkthroughActivity();
            }
        });
    }

    private void initImageView() {
        try {
            // An empty URL leaves the logo from the layout untouched; any exception while loading
            // is only logged.
            String topImgUrl = App.ui().getDirectory().getTopImgUrl();

            if (!TextUtils.isEmpty(topImgUrl)) {
                // Resolves the placeholder drawable by name at runtime rather than by a generated
                // resource id.
                int defaultPlaceholder = getResources().getIdentifier("app_directory_top", "drawable", getPackageName());
                ImageView imageView = findViewById(R.id.activity_launcher_logo);

                Picasso.get()
                        .load(topImgUrl)
                        .placeholder(defaultPlaceholder)
                        .fit()
                        .centerInside()
                        .into(imageView);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void initializeSdk() {
        final String apiKey = EvmetiaSdk.getInstance().getSdkApiKey();

        EvmetiaSdk.getInstance().initAsync(getApplicationContext(), apiKey, new EvmetiaSdk.SdkInitCallback() {
            @Override
            public void onSuccess() {
                Log.d("MEDINAV_SDK", "SDK initialized successfully.");

                // Copies VG_ROUTE_STYLE from the app config into the SDK config before syncing,
                // defaulting to 2 when the app config has no value.
                CoreKit.config().put("VG_ROUTE_STYLE",
                        App.config().getInt("VG_ROUTE_STYLE", Integer.valueOf(2)));

                updateProgress(PROGRESSION_SDK_INITIALIZED);

                startSyncProcess();
            }

            @Override
            public void onFail(int i) {
                Log.e("MEDINAV_SDK", "SDK initialization failed with error code: " + i);
                // On an error code or exception the launcher simply closes; nothing is retried.
                finish();
            }

            @Override
            public void onException(Throwable throwable) {
                Log.e("MEDINAV_SDK", "Exception while initializing SDK: " + throwable.getMessage());
                finish();
            }
        });
    }

    private void updateProgress(int progress) {
        // Animated progress is only available from API 24
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mProgressBar.setProgress(progress, true);
        } else {
            mProgressBar.setProgress(progress);
        }
    }

    private boolean hasActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Also counts a network that is still connecting; with no network at all, startSyncProcess
        // skips syncing.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    private void startWalkthroughActivity() {
        // Sets the bar directly, without animation, before routing onward.
        mProgressBar.setProgress(PROGRESSION_DONE);

        startInitialMapLoading();

        // Called again here because onDownloadStarted may have reset the local UI when a Firebase
        // file was downloaded.
        App.ui().initLocalUi();

        // Defaults to true when no preference has been stored yet
        Boolean wtDoNotShowAgain =
                (Boolean) SharedPreferencesUtils.getFromPreferences(App.get(), DO_NOT_SHOW_AGAIN_WALKTHROUGH_KEY, Boolean.class);

        boolean showWalkthrough;
        // A stored value is used as is; only a missing value is forced to true.
        if (wtDoNotShowAgain == null) {
            showWalkthrough = true;
        } else {
            showWalkthrough = wtDoNotShowAgain;
        }

        // Skips the walkthrough when it is absent, disabled or not to be shown. On the walkthrough
        // path this activity is not finished.
        if (App.ui().getWalkthrough() == null || App.ui().getWalkthrough().isDisabled() || !showWalkthrough) {
            startMainActivityAndFinish();
        } else {
            Intent walkthroughIntent = new Intent(this, App.factory().get(BaseClassFactory.CLASS_WALKTHROUGH_ACTIVITY));
            startActivity(walkthroughIntent);
        }
    }

    private void startMainActivityAndFinish() {
        Intent intent = null;

        boolean appHasPrivacyPolicy = App.config().getBoolean("CONFIG_HAS_PRIVACY_POLICY", false);

        // Proceeds when the SDK reports the app can start, or when a privacy policy is configured
        // and consent is recorded; otherwise the start-permissions screen opens.
        if (SysHelper.canAppStartSafely(getApplicationContext(), false) || (appHasPrivacyPolicy && App.helper().hasPrivacyPolicyConsent())) {
            DeepLinkHandler.Request deepLinkRequest = App.helper().getDeepLinkHandler().getRequest();
            if (deepLinkRequest != null) {
                // The handler starts its own target and finishes this activity, so intent stays
                // null and the block below is skipped.
                App.helper().getDeepLinkHandler().handleDeepLinkAndFinish(this, deepLinkRequest);
            } else {
                intent = new Intent(this, App.factory().get(BaseClassFactory.CLASS_CAMPUS_SELECTION_ACTIVITY));
            }
        } else {
            intent = new Intent(this, App.factory().get(BaseClassFactory.CLASS_START_PERMISSIONS_ACTIVITY));
        }

        if (intent != null) {
            intent.putExtra("startedFromLauncherScreen", true);
            // CLEAR_TOP removes activities above an existing instance of the target; the launcher
            // finishes right after.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    private void startInitialMapLoading() {
        int campusMapId = MapKit.getDefaultMapId();
        // The default map id is stored as the selected map before loading begins, so the two
        // cannot disagree.
        App.helper().setSelectedMapId(campusMapId);
        MapKit.loadMap(getApplicationContext(), campusMapId);
    }

    /**
     * Checks the update method defined on the config and runs a download sync process based on that
     * update method, continuing to the walkthrough when no sync is needed or possible.
     */
    private void startSyncProcess() {
        // Local UI must be initialized before initImageView reads getDirectory.
        App.ui().initLocalUi();

        if (!mExecutor.isShutdown()) {
            // Queued behind MapsInitializer on the worker thread, then moved to the UI thread,
            // since Picasso's into() must be called on the main thread.
            mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initImageView();
                        }
                    });
                }
            });
        }

        // Falls back to UpdateMethod.None when the config holds no value, which skips syncing
        // entirely.
        SyncManager.UpdateMethod updateMethod = (SyncManager.UpdateMethod)
           App.config().getObject("CONFIG_SYNC_UPDATE_METHOD", SyncManager.UpdateMethod.None);

        if (updateMethod == SyncManager.UpdateMethod.None || !hasActiveNetwork()) {
            startWalkthroughActivity();
        } else {
            showProgressBar();

            final DownloadListener downloadListener = new DownloadListener() {
                @Override
                public void onDownloadProgress(double progress) {
                    // Example: a reported progress of 50 gives (int)(50 * 0.8) + 20 = 60; 100
                    // gives 100, equal to PROGRESSION_DONE.
                    int downloadProgress = (int) (progress * PROGRESSION_SYNC_PERCENTAGE) + PROGRESSION_SYNC_CHECK_FOR_UPDATE;

                    // Add to the initial sync progression
                    updateProgress(downloadProgress);
                }

                @Override
                public void onDownloadStarted(List<SyncObject> syncObjects) {
                    // Size is logged in KB by integer division, so 1536 bytes shows as 1 KB.
                    long downloadSizeInBytes = mSyncManager.getTotalFileSize(syncObjects);

                    Log.d(TAG, "Download started: " + syncObjects.size() + " files ("
                            + (downloadSizeInBytes / 1024L) + " KB)");

                    for (SyncObject obj : syncObjects) {
                        // One Firebase file is enough to reset the local UI; break stops the loop
                        // so the reset happens once.
                        if (obj.isFirebaseFile()) {
                            App.ui().resetLocalUi();
                            break;
                        }
                    }
                }

                @Override
                public void onDownloadFinished(List<SyncObject> downloadedObjects) {
                    startWalkthroughActivity();
                }

                @Override
                public void onDownloadFail(List<SyncObject> failedObjects) {
                    showSyncErrorDialog();
                }

                @Override
                public void onDownloadCanceled() {
                    startWalkthroughActivity();
                }
            };

            UpdateEventListener updateEventListener = new UpdateEventListener() {
                @Override
                public void onUpdateMethodNone(List<SyncObject> filesToSync, DownloadListener downloadListener) {
                    startWalkthroughActivity();
                }

                @Override
                public void onUpdateMethodAuto(List<SyncObject> filesToSync, DownloadListener downloadListener) {
                    // In automatic mode this only moves the bar to 20; no dialog is shown.
                    updateProgress(PROGRESSION_SYNC_CHECK_FOR_UPDATE);
                }

                @Override
                public void onUpdateMethodAsk(final List<SyncObject> filesToSync,
                                              final DownloadListener downloadListener) {
                    updateProgress(PROGRESSION_SYNC_CHECK_FOR_UPDATE);

                    final BaseDialog dialog = BaseDialog.newInstance(getString(R.string.dialog_sync_new_data_available),
                            getString(R.string.dialog_sync_new_data_available_question),
                            getString(R.string.update),
                            getString(R.string.not_now));
                    dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Downloads land in a "synced" folder under the app's internal files
                            // directory; the dialog is dismissed after the download is requested.
                            String destinationBaseDirPath = getFilesDir() + "/synced";
                            mSyncManager.download(LauncherActivity3.this, filesToSync, destinationBaseDirPath, downloadListener);

                            dialog.dismiss();
                        }
                    });
                    dialog.setOnNegativeButtonClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Declining shows the sync error dialog, whose OK button then
                            // continues to the walkthrough.
                            showSyncErrorDialog();
                            dialog.dismiss();
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "SyncDialog");
                }
            };

            // A new manager per run replaces any earlier reference. It gets its key, environment,
            // update method and root URL before start is called.
            mSyncManager = new SyncManager(getApplicationContext(), EvmetiaSdk.getInstance().getSdkApiKey(), EvmetiaSdk.getInstance().getEnvironment());
            mSyncManager.setUpdateMethod(updateMethod);
            mSyncManager.setRootUrl(EvmetiaSdk.getInstance().getSyncRootUrl());

            mSyncManager.start(downloadListener, updateEventListener);
        }
    }

    private void cancelSync() {
        if (mSyncManager != null) {
            // Null when no sync was started, for example with UpdateMethod.None or no network.
            mSyncManager.cancel();
        }
    }

    /**
     * Shows the progress bar, its label and the cancel button.
     */
    private void showProgressBar() {
        // Posted to the UI thread so view visibility is always changed on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.progressLauncher).setVisibility(View.VISIBLE);
                findViewById(R.id.txtLauncherProgress).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_cancel_update).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows a dialog that explains to the user that a sync process has failed.
     */
    private void showSyncErrorDialog() {
        // A null fourth argument leaves the dialog with only the OK button, which is the sole way
        // forward.
        final BaseDialog dialog = BaseDialog.newInstance(getString(R.string.dialog_sync_failed_title),
                (getString(R.string.dialog_sync_error_message)),
                getString(R.string.ok), null);
        dialog.setOnPositiveButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startWalkthroughActivity();
            }
        });
        dialog.show(getSupportFragmentManager(), "SyncErrorDialog");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }
}
