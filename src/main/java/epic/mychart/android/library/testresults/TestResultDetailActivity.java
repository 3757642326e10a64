package epic.mychart.android.library.testresults;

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
import epic.mychart.android.library.customobjects.ServerListResult;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.utilities.ServiceRequest;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * One test result: its status, who ordered it, its narrative and its components with values and
 * reference ranges. Opening a result that is not read-only marks it read.
 */
public class TestResultDetailActivity extends PostLoginMyChartActivity {

    private static final String EXTRA_PATIENT_INDEX = "patientIndex";
    private static final String EXTRA_RESULT_ID = "resultId";
    private static final String EXTRA_EXTENDED_ID = "identifierExtendedAttributeNum";
    private static final String EXTRA_READ_ONLY = "isReadOnly";
    private static final String KEY_NAME = "name";
    private static final String KEY_VALUE = "value";

    ServerListResult<Component> mResult;
    private TextView mHeaderView;
    private TextView mEmptyView;
    private ListView mListView;

    public static Intent makeIntent(Context context, int patientIndex, String resultId) {
        return makeIntent(context, patientIndex, resultId, null, false);
    }

    public static Intent makeIntent(Context context, int patientIndex, String resultId,
                                    String identifierExtendedAttributeNum, boolean isReadOnly) {
        if (StringUtil.isNullOrWhiteSpace(resultId)) {
            return null;
        }
        Intent intent = new Intent(context, TestResultDetailActivity.class);
        intent.putExtra(EXTRA_PATIENT_INDEX, patientIndex);
        intent.putExtra(EXTRA_RESULT_ID, resultId);
        intent.putExtra(EXTRA_EXTENDED_ID, identifierExtendedAttributeNum);
        intent.putExtra(EXTRA_READ_ONLY, isReadOnly);
        return intent;
    }

    @Override
    protected boolean allowsNavigation() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("activityTitle");
        if (StringUtil.isNullOrWhiteSpace(title)) {
            title = getIntent().getStringExtra("testResultName");
        }
        setTitle(StringUtil.isNullOrWhiteSpace(title) ? getString(R.string.wp_testresult_detail_title) : title);
        setContentView(R.layout.wp_scr_list);
    }

    @Override
    protected void initializeContent() {
        mHeaderView = findViewById(R.id.wp_scr_list_header);
        mEmptyView = findViewById(R.id.wp_scr_list_empty);
        mListView = findViewById(R.id.wp_scr_list);
    }

    @Override
    protected boolean isDataLoaded() {
        return mResult != null;
    }

    @Override
    protected void refreshData() {
        displayResult();
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        StringBuilder body = new StringBuilder("<GetResultDetailsRequest>")
                .append(ResponseParser.element("PatientIndex", String.valueOf(intent.getIntExtra(EXTRA_PATIENT_INDEX, 0))))
                .append(ResponseParser.element("ResultID", intent.getStringExtra(EXTRA_RESULT_ID)));
        String extendedId = intent.getStringExtra(EXTRA_EXTENDED_ID);
        if (!StringUtil.isNullOrWhiteSpace(extendedId)) {
            body.append(ResponseParser.element("ExtendedID", extendedId));
        }
        body.append(ResponseParser.element("MarkAsRead", String.valueOf(!intent.getBooleanExtra(EXTRA_READ_ONLY, false))))
                .append("</GetResultDetailsRequest>");
        ServiceRequest<String> request = new ServiceRequest<>(this, new DetailCallback(this));
        request.setServiceType(ServiceRequest.ServiceType.MyChart_2017_Service);
        request.send("testresults/resultdetails", body.toString());
    }

    void displayResult() {
        Map<String, String> fields = mResult.getExtras();
        StringBuilder header = new StringBuilder();
        appendLine(header, fields.get("Name"));
        appendLine(header, fields.get("Status"));
        if (!StringUtil.isNullOrWhiteSpace(fields.get("OrderedBy"))) {
            appendLine(header, getString(R.string.wp_testresult_detail_ordered_by, fields.get("OrderedBy")));
        }
        appendLine(header, fields.get("Narrative"));
        mHeaderView.setText(header);

        List<Map<String, String>> rows = new ArrayList<>();
        for (Component component : mResult.getItems()) {
            Map<String, String> row = new HashMap<>();
            row.put(KEY_NAME, component.mIsAbnormal ? getString(R.string.wp_testresult_detail_abnormal, component.mName) : component.mName);
            String value = StringUtil.isNullOrWhiteSpace(component.mUnits) ? component.mValue : component.mValue + " " + component.mUnits;
            if (!StringUtil.isNullOrWhiteSpace(component.mReferenceRange)) {
                value = getString(R.string.wp_testresult_detail_range, value, component.mReferenceRange);
            }
            row.put(KEY_VALUE, value);
            rows.add(row);
        }
        mListView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{KEY_NAME, KEY_VALUE}, new int[]{android.R.id.text1, android.R.id.text2}));
        mEmptyView.setText(R.string.wp_testresult_detail_no_components);
        mEmptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static void appendLine(StringBuilder builder, String line) {
        if (StringUtil.isNullOrWhiteSpace(line)) {
            return;
        }
        if (builder.length() > 0) {
            builder.append('\n');
        }
        builder.append(line);
    }

    /**
     * One component of the result, such as one value of a panel.
     */
    public static class Component implements IXmlParsable {
        String mName;
        String mValue;
        String mUnits;
        String mReferenceRange;
        boolean mIsAbnormal;

        @Override
        public void parse(XmlPullParser parser, String endTag) throws XmlPullParserException, IOException {
            int eventType = parser.next();
            while (ResponseParser.continueParsing(parser, eventType, endTag)) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = ResponseParser.getTagName(parser);
                    if (tag.equalsIgnoreCase("Name")) {
                        mName = parser.nextText();
                    } else if (tag.equalsIgnoreCase("Value")) {
                        mValue = parser.nextText();
                    } else if (tag.equalsIgnoreCase("Units")) {
                        mUnits = parser.nextText();
                    } else if (tag.equalsIgnoreCase("ReferenceRange")) {
                        mReferenceRange = parser.nextText();
                    } else if (tag.equalsIgnoreCase("IsAbnormal")) {
                        mIsAbnormal = Boolean.parseBoolean(parser.nextText());
                    }
                }
                eventType = parser.next();
            }
        }
    }

    private static final class DetailCallback implements ResultCallback2<String> {
        final TestResultDetailActivity activity;

        DetailCallback(TestResultDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(String xml) throws Throwable {
            activity.mResult = ResponseParser.parseList(ResponseParser.createParser(xml), "Component",
                    "GetResultDetailsResponse", Component.class);
            activity.displayResult();
        }

        @Override
        public void onError(ErrorResult error) {
            activity.showErrorResult(error, true);
        }
    }
}
