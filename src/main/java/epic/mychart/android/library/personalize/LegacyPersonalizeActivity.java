/*
 * Hosts a LegacyPersonalizeFragment under a fixed tag and reports the changed person indexes back
 * to the caller through the activity result. initialize either reuses a fragment that the fragment
 * manager restored or creates a new one. onViewsReady then adds that fragment to the layout root
 * only if it is not already attached, so initialize must run first. Back presses and logout both
 * ask the fragment about unsaved changes. A logout with pending changes shows a prompt whose
 * positive button calls logout through UnsavedChangesListener. Most loading and deep-link hooks
 * are empty or return false.
 */
package epic.mychart.android.library.personalize;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.dialogs.DialogHelper;
import epic.mychart.android.library.utilities.SessionUtil;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * {@link android.app.Activity} for Legacy Personalize
 */
public class LegacyPersonalizeActivity extends TitledMyChartActivity implements LegacyPersonalizeFragment.ChangedIndexesListener {

    private LegacyPersonalizeFragment personalizeFragment;
    /**
     * Starts as a copy of the session's changed indexes, so later reports add to them instead of
     * replacing them.
     */
    private HashSet<Integer> changedPersonIndexes = new HashSet<>(SessionUtil.getChangedPersonIndexes());

    /**
     * Creates an Intent to start {@link LegacyPersonalizeActivity}
     *
     * @param context The {@link Context} used to create the Intent.
     *
     * @return the created Intent.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, LegacyPersonalizeActivity.class);
    }

    @Override
    protected void updateTitle() {
        setTitle(getString(R.string.wp_personalize_title));
    }

    protected boolean supportsDeepLinking() {
        return false;
    }

    protected void reloadData() {
        //Do nothing
    }

    @Override
    protected void loadData() {
        //Do nothing
    }

    protected boolean hasData() {
        return false;
    }

    protected Object getDeepLinkData() { return null; }

    protected boolean needsRefresh() {
        return false;
    }

    @SuppressWarnings("RedundantIfStatement")
    protected boolean canLogOutWithoutPrompt() {
        // When the fragment is missing or not attached this returns false, so the logout prompt is
        // shown.
        if (personalizeFragment != null && personalizeFragment.isAdded()) {
            return !personalizeFragment.hasUnsavedChanges();  //no unsaved changes
        }
        return false;
    }

    protected boolean isRefreshable() {
        return false;
    }

    protected boolean handleDeepLinkData(Object deepLinkData) {
        return false;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.wp_legacy_personalize_activity;
    }

    @Override
    protected void onViewsReady() {
        super.onViewsReady();

        // The isAdded check keeps a fragment that was restored after recreation from being added a
        // second time under the same tag.
        if (!personalizeFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.wp_personalize_root, personalizeFragment, ".springboard.WPPersonalizeActivity#_personalizeFragment").commit();
        }
    }

    @SuppressWarnings("ConstantConditions")
    protected void showLogoutPrompt() {
        DialogHelper.showAlertDialog(
                this,
                0,
                R.string.wp_personalize_unsaved_updates_message,
                R.string.wp_titledmychartactivity_logout,
                R.string.wp_generic_goback,
                new UnsavedChangesListener(this));
    }

    @Override
    protected void restoreInstanceState(Bundle savedInstanceState) {
        //Do nothing
    }

    protected void readExtraData(Bundle extraData) {
        //Do nothing
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);

        // Looking up the tag first picks up the instance the fragment manager recreated; a new one
        // is made only when none exists.
        if(personalizeFragment==null) {
            personalizeFragment = (LegacyPersonalizeFragment) getSupportFragmentManager().findFragmentByTag(".springboard.WPPersonalizeActivity#_personalizeFragment");
        }
        if(personalizeFragment == null) {
            personalizeFragment = LegacyPersonalizeFragment.newInstance();
        }
    }

    @Override
    public void onBackPressed() {
        // Without an attached fragment there is nothing to ask, so default back handling runs.
        if(personalizeFragment==null || !personalizeFragment.isAdded()) {
            super.onBackPressed();
            return;
        }
        // The fragment decides, for example by holding back navigation while it has unsaved
        // changes.
        boolean callSuper = personalizeFragment.allowBackNavigation();
        if(callSuper) {
            super.onBackPressed();
        }
    }

    @Override
    public void onChangedPersonIndexes(HashSet<Integer> changedIndexes) {
        // The set drops duplicates: with {0} held and {0, 2} reported, the result list holds 0 and
        // 2 once each. The result is replaced on every report, so the last call carries the full
        // union.
        changedPersonIndexes.addAll(changedIndexes);
        Intent i = new Intent();
        i.putIntegerArrayListExtra(".springboard.LegacyPersonalizeFragment#changedPtNdxs", new ArrayList<>(changedPersonIndexes));
        setResult(RESULT_OK, i);
    }
}
