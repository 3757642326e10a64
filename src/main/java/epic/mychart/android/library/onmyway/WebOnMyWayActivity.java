/*
 * Web-view screen for the on-my-way feature. Setup happens in readIntentExtras, which sets the
 * title and launches the web view, so loadWebContent only reapplies the title. Logout also clears
 * alerts and stops arrival monitoring, and URLs carrying a destination parameter open directions.
 */
package epic.mychart.android.library.onmyway;

import android.content.Intent;
import android.net.Uri;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertManager;
import epic.mychart.android.library.customactivities.JavaScriptWebViewActivity;
import epic.mychart.android.library.location.AppointmentArrivalCoordinator;
import epic.mychart.android.library.springboard.SpringboardItem;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.ViewTextUtil;

import java.util.List;
import java.util.Set;

public class WebOnMyWayActivity extends JavaScriptWebViewActivity
{
    @Override
    protected void loadWebContent()
    {
        setTitle(title);
    }

    @Override
    protected void readIntentExtras(Intent intent)
    {
        menuType = 1;
        title = SpringboardItem.ONMYWAY.getName(this);

        loadingContainer = findViewById(R.id.Loading_Container);
        launchWebView("OnMyWay", (List) null, true);
    }

    @Override
    public void logout()
    {
        // Both steps run before super.logout(), so the current user is fetched before the base
        // logout runs.
        AlertManager.getInstance().handleLogout(this, SessionUtil.getCurrentUser());
        AppointmentArrivalCoordinator.setMonitoringActive(false);

        super.logout();
    }

    @Override
    protected boolean launchPdfViewer(Uri url)
    {
        Set<String> queryParameters = url.getQueryParameterNames();
        String originalDestination = url.getQueryParameter("destination");
        // Example: a URL ending in ?destination=Clinic hands Clinic to openDirections and reports
        // the URL as handled; without the parameter the base class decides.
        if (queryParameters.contains("destination") && originalDestination != null)
        {
            ViewTextUtil.openDirections(this, originalDestination, "for on my way", webView);
            return true;
        }
        return super.launchPdfViewer(url);
    }
}
