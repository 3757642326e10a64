/*
 * Base for logged-in screens. During creation, unless the parent has already finished the
 * activity, it sets the layout and titles the screen with the current patient's nickname or the
 * app name. It then loads the current patient and user, styles the action bar and footer with the
 * toolbar background, and calls onViewsReady. Its options menu adds logout and switch-organization
 * items, both gated by canLeave, and its setTitle override adds a refusal-patient indicator to
 * every title it sets.
 */
package epic.mychart.android.library.customactivities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.StatusBarColorHelper;
import epic.mychart.android.library.utilities.ViewTextUtil;

/**
 * A base class for post-login activities that display a title and a toolbar footer.
 */
public abstract class TitledMyChartActivity extends PostLoginMyChartActivity
{
    /**
     * Holds the toolbar to display at the bottom of the screen.
     */
    protected View toolbarFooter;
    /**
     * Gets the layout resource that is set as the content view of this activity.
     */
    protected abstract int getContentLayoutId();

    /**
     * Gets whether the current patient should be loaded for this activity.
     */
    protected boolean shouldLoadPatient() { return true; }

    /**
     * An event that is called when the views of the activity are ready.
     */
    protected void onViewsReady() {}

    /**
     * Gets whether the title should show the refusal patient indicator.
     */
    protected boolean showsPatientName() { return true; }

    /**
     * Gets whether navigation should be allowed.
     */
    @Override
    protected boolean allowsNavigation() { return true; }

    /**
     * Gets whether the user may log out or switch organizations from this activity.
     */
    protected boolean canLeave() { return true; }

    /**
     * Finds the footer for the main activity
     */
    private void initFooter()
    {
        // The footer is looked up in the layout set by setContentLayout and is null when that
        // layout has none; the background is applied only when both the footer and the drawable
        // exist.
        toolbarFooter = findViewById(R.id.wp_toolbarfooter);

        final Drawable backgroundDrawable = StatusBarColorHelper.getToolbarBackground(this);
        if(backgroundDrawable != null && toolbarFooter != null)
        {
            toolbarFooter.setBackground(backgroundDrawable);
        }
    }

    /**
     * Loads the data that an activity needs.
     */
    private void loadPatientContext()
    {
        // Subclasses return false from shouldLoadPatient to skip loading the session's current
        // patient and user.
        if (shouldLoadPatient())
            loadPatient(SessionUtil.getCurrentPatient(), SessionUtil.getCurrentUser());
    }

    /***************************
     * Lifecycle
     ***************************/

    /**
     * Renders the activity's layout.
     */
    protected void setContentLayout()
    {
        setContentView(this.getContentLayoutId());
    }

    /**
     * Updates the UI title with the appropriate value.
     */
    protected void updateTitle()
    {
        // With no current patient the title is the app name, and setTitle then adds no refusal
        // indicator because that indicator also needs a patient.
        if (SessionUtil.getCurrentPatient() == null)
            setTitle(this.getString(R.string.app_name));
        else
            setTitle(SessionUtil.getCurrentPatient().getNickname());
    }

    /**
     * Sets up the view.
     */
    protected void setupView()
    {
        // Figure out the title.
        updateTitle();

        // Load the data.
        loadPatientContext();

        if(actionBar != null)
            actionBar.setBackgroundDrawable(StatusBarColorHelper.getToolbarBackground(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The order matters: the content view must exist before setupView and initFooter look up
        // views, and onViewsReady runs last so subclasses see finished views.
        if (!isFinishing()) {
            setContentLayout();
            setupView();
            initFooter();
            onViewsReady();
        }
    }

    /**
     * The findItem checks keep each menu from being inflated twice when an item with the same id
     * is already present.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        //Add the logout button if branding enables it
        if(menu.findItem(R.id.myc_postloginmenu_logout) == null && getResources().getBoolean(R.bool.Branding_Enable_Logout_Button))
        {
            getMenuInflater().inflate(R.menu.wp_post_login, menu);
        }

        //Add the organization selection button if this is not a branded app
        if(menu.findItem(R.id.LoginMenu_ServerSelect) == null && !MyChartManager.isBrandedApp())
        {
            getMenuInflater().inflate(R.menu.wp_switch_organizations, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        // When canLeave is false, the denial hook runs and the selection falls through to the
        // superclass instead of being consumed.
        if (itemId == R.id.myc_postloginmenu_logout) {
                if (canLeave()) {
                    logout();
                    return true;
                } else {
                    onActionDenied();
                }
        } else if (itemId == R.id.LoginMenu_ServerSelect) {
                if(canLeave())
                {
                    switchOrganizations();
                    return true;
                }
                else
                {
                    onActionDenied();
                }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when logout or organization switching is blocked by canLeave; it does nothing by
     * default.
     */
    protected void onActionDenied() {}

    @Override
    public void setTitle(CharSequence title)
    {
        // Refusal patients get an indicator in the toolbar title.
        if(showsPatientName())
        {
            PatientAccess patient = SessionUtil.getCurrentPatient();
            if(patient != null && patient.isRefusalPatient())
            {
                // The refusal format receives the original title and the patient's identifier, so
                // a nickname title is replaced by the formatted string; subclasses can turn this
                // off through showsPatientName.
                title = getString(R.string.wp_activity_title_for_refusal_patient, title, ViewTextUtil.getPatientIdentifier(this, patient));
            }
        }
        super.setTitle(title);
    }
}
