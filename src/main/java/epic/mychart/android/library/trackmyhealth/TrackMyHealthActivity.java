package epic.mychart.android.library.trackmyhealth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.PostLoginMyChartActivity;
import epic.mychart.android.library.custominterfaces.IXmlParsable;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.utilities.ServiceRequest;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * Track My Health: the flowsheets the active patient keeps readings in (weight, blood pressure...),
 * each with its latest reading and when it was taken.
 */
public class TrackMyHealthActivity extends PostLoginMyChartActivity {

    private static final String KEY_NAME = "name";
    private static final String KEY_READING = "reading";

    ArrayList<Flowsheet> mFlowsheets;
    private TextView mEmptyView;
    private ListView mListView;

    public static Intent makeIntent(Context context) {
        return new Intent(context, TrackMyHealthActivity.class);
    }

    @Override
    protected boolean allowsNavigation() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.wp_trackmyhealth_title);
        setContentView(R.layout.wp_scr_list);
    }

    @Override
    protected void initializeContent() {
        findViewById(R.id.wp_scr_list_header).setVisibility(View.GONE);
        mEmptyView = findViewById(R.id.wp_scr_list_empty);
        mListView = findViewById(R.id.wp_scr_list);
    }

    @Override
    protected boolean isDataLoaded() {
        return mFlowsheets != null;
    }

    @Override
    protected void refreshData() {
        displayFlowsheets();
    }

    @Override
    protected void loadData() {
        PatientAccess patient = SessionUtil.getCurrentPatient();
        int patientIndex = patient == null ? 0 : patient.getPatientIndex();
        ServiceRequest<String> request = new ServiceRequest<>(this, new FlowsheetsCallback(this));
        request.setServiceType(ServiceRequest.ServiceType.MyChart_2016_Service);
        request.send("trackmyhealth/flowsheets", "<GetFlowsheetsRequest>"
                + ResponseParser.element("PatientIndex", String.valueOf(patientIndex)) + "</GetFlowsheetsRequest>");
    }

    void displayFlowsheets() {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Flowsheet flowsheet : mFlowsheets) {
            Map<String, String> row = new HashMap<>();
            row.put(KEY_NAME, flowsheet.mName);
            String reading;
            if (StringUtil.isNullOrWhiteSpace(flowsheet.mLastValue)) {
                reading = getString(R.string.wp_trackmyhealth_no_readings);
            } else {
                String value = StringUtil.isNullOrWhiteSpace(flowsheet.mUnits) ? flowsheet.mLastValue : flowsheet.mLastValue + " " + flowsheet.mUnits;
                reading = getString(R.string.wp_trackmyhealth_last_reading, value, flowsheet.mLastDate);
            }
            row.put(KEY_READING, reading);
            rows.add(row);
        }
        mListView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{KEY_NAME, KEY_READING}, new int[]{android.R.id.text1, android.R.id.text2}));
        mEmptyView.setText(R.string.wp_trackmyhealth_empty);
        mEmptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * One flowsheet with its latest reading.
     */
    public static class Flowsheet implements IXmlParsable {
        String mName;
        String mLastValue;
        String mUnits;
        String mLastDate;

        @Override
        public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
            int eventType = parser.next();
            while (ResponseParser.continueParsing(parser, eventType, endTag)) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = ResponseParser.getTagName(parser);
                    if (tag.equalsIgnoreCase("Name")) {
                        mName = parser.nextText();
                    } else if (tag.equalsIgnoreCase("LastValue")) {
                        mLastValue = parser.nextText();
                    } else if (tag.equalsIgnoreCase("Units")) {
                        mUnits = parser.nextText();
                    } else if (tag.equalsIgnoreCase("LastDate")) {
                        mLastDate = parser.nextText();
                    }
                }
                eventType = parser.next();
            }
        }
    }

    private static final class FlowsheetsCallback implements ResultCallback2<String> {
        final TrackMyHealthActivity activity;

        FlowsheetsCallback(TrackMyHealthActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(String xml) throws Throwable {
            activity.mFlowsheets = ResponseParser.parseList(ResponseParser.createParser(xml), "Flowsheet",
                    "GetFlowsheetsResponse", Flowsheet.class).getItems();
            activity.displayFlowsheets();
        }

        @Override
        public void onError(ErrorResult error) {
            activity.showErrorResult(error, true);
        }
    }
}
