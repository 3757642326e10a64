/*
 * Passes JavaScript navigation events to the scheduling activity. Back clicks the last anchor
 * inside the page's #calendar element, and if that throws, it asks the Android bridge to close the
 * window. The previous-step check is handed to the activity.
 */
package epic.mychart.android.library.appointments;

import epic.mychart.android.library.webapp.JavaScriptBridge;

class WebSchedulingCallback implements JavaScriptBridge.NavigationListener
{
    final WebSchedulingActivity activity;

    WebSchedulingCallback(WebSchedulingActivity activity){
        this.activity = activity;
    }

    @Override
    public void onNavigateBack()
    {
        activity.runJavascript("javascript:(function(){"
                + "try{"
                + "var calendarAnchors = $('#calendar a'); "
                + "calendarAnchors[calendarAnchors.length-1].click();"
                + "}catch(err){"
                + "Android.closeWindow();}})()");
    }

    @Override
    public void onCheckPreviousStep()
    {
        activity.checkPreviousStep();
    }

}
