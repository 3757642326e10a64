package epic.mychart.android.library.scheduling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.utilities.ServiceRequest;
import epic.mychart.android.library.utilities.SessionUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * The first scheduling screen: lists the reasons for visit the patient can book for and, once one
 * is picked and its visit type can be scheduled, opens the open slots for it.
 */
public class ScheduleStartActivity extends TitledMyChartActivity {
    private static final String EXTRA_LAUNCH_SOURCE = "LaunchSource";
    private static final int REQUEST_SCHEDULE = 1;

    /**
     * Where the scheduling was started from.
     */
    public enum LaunchSource { APPOINTMENTS_ACTIVITY, DEEP_LINK }

    private final ArrayList<Category> reasons = new ArrayList<>();
    private final HashMap<String, ArrayList<String>> providerDepartments = new HashMap<>();
    private boolean dataLoaded;
    private ListView reasonsList;

    public static Intent makeIntent(Context context, LaunchSource launchSource) {
        return new Intent(context, ScheduleStartActivity.class).putExtra(EXTRA_LAUNCH_SOURCE, launchSource);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.wp_schedule_start;
    }

    @Override
    protected void initializeContent() {
        setTitle(getString(R.string.wp_schedulestart_title));
        reasonsList = findViewById(R.id.wp_schedulestart_reasons);
        reasonsList.setOnItemClickListener((parent, view, position, id) -> loadPreference(position));
    }

    @Override
    protected boolean isDataLoaded() {
        return dataLoaded;
    }

    @Override
    protected void loadData() {
        ServiceRequest<String> request = new ServiceRequest<>(this, new ResultCallback2<String>() {
            @Override
            public void onSuccess(String xml) throws Throwable {
                parseReasons(xml);
                dataLoaded = true;
                dataLoaded();
            }

            @Override
            public void onError(ErrorResult errorResult) {
                showErrorResult(errorResult, true);
            }
        });
        request.setServiceType(ServiceRequest.ServiceType.MyChart_2011_Service);
        request.sendRequest("scheduling/reasons", ResponseParser.openRequest("SchedulingReasonsRequest",
                ServiceRequest.ServiceType.MyChart_2011_Service) + ResponseParser.closeTag("SchedulingReasonsRequest"),
                SessionUtil.getServiceUser());
    }

    @Override
    protected void refreshData() {
        ArrayList<String> names = new ArrayList<>();
        for (Category reason : reasons) {
            names.add(reason.getName());
        }
        reasonsList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    /**
     * Reads the reasons for visit and the providers, with their departments, open to scheduling.
     */
    private void parseReasons(String xml) throws Exception {
        XmlPullParser parser = ResponseParser.createParser(xml);
        reasons.clear();
        providerDepartments.clear();
        String providerId = null;
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String tag = ResponseParser.getTagName(parser);
                if (tag.equals("ReasonsForVisit")) {
                    reasons.addAll(ResponseParser.parseList(parser, "ReasonForVisit", "ReasonsForVisit", Category.class).getList());
                } else if (tag.equals("ProviderID")) {
                    providerId = parser.nextText();
                    providerDepartments.put(providerId, new ArrayList<>());
                } else if (tag.equals("ID") && providerId != null) {
                    providerDepartments.get(providerId).add(parser.nextText());
                }
            }
            eventType = parser.next();
        }
    }

    /**
     * Asks for the scheduling preference of the reason: its visit type and the dates it can be
     * booked in.
     */
    private void loadPreference(int position) {
        Category reason = reasons.get(position);
        ServiceRequest<String> request = new ServiceRequest<>(this, new ResultCallback2<String>() {
            @Override
            public void onSuccess(String xml) throws Throwable {
                SchedulingPreferenceParser preference = ResponseParser.parse(xml, "SchedulingPreference",
                        SchedulingPreferenceParser.class);
                onPreferenceLoaded(reason, preference.getVisitType());
            }

            @Override
            public void onError(ErrorResult errorResult) {
                showErrorResult(errorResult, false);
            }
        });
        request.setServiceType(ServiceRequest.ServiceType.MyChart_2011_Service);
        request.sendRequest("scheduling/preference", ResponseParser.openRequest("SchedulingPreferenceRequest",
                ServiceRequest.ServiceType.MyChart_2011_Service)
                + ResponseParser.createElement("ReasonForVisitIndex", reason.getId())
                + ResponseParser.closeTag("SchedulingPreferenceRequest"), SessionUtil.getServiceUser());
    }

    private void onPreferenceLoaded(Category reason, ScheduleOptionParser visitType) {
        if (!visitType.getCanSchedule()) {
            showMessage(R.string.wp_schedulestart_cannotschedule);
            return;
        }
        startActivityForResult(SlotsViewActivity.makeIntent(this, reason, visitType.getId(), providerDepartments,
                visitType.getAllowedStartDate(), visitType.getAllowedEndDate()), REQUEST_SCHEDULE);
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A booked visit ends the scheduling; its CSN goes back to whoever started it.
        if (requestCode == REQUEST_SCHEDULE && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
