package epic.mychart.android.library.medications;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customobjects.ErrorResult;
import epic.mychart.android.library.customobjects.ServerListResult;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.ResponseParser;
import epic.mychart.android.library.utilities.ResultCallback2;
import epic.mychart.android.library.utilities.ServiceRequest;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.StringUtil;

/**
 * The native medications list: the active patient's current medications, each with how to take it
 * and who prescribed it, as the organisation's server lists them.
 */
public class MedicationsFragment extends Fragment {

    private static final String KEY_NAME = "name";
    private static final String KEY_DETAIL = "detail";

    private TextView mEmptyView;
    private ListView mListView;

    public static MedicationsFragment newInstance() {
        return new MedicationsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_scr_list, container, false);
        ((TextView) view.findViewById(R.id.wp_scr_list_header)).setText(R.string.wp_medications_title);
        mEmptyView = view.findViewById(R.id.wp_scr_list_empty);
        mListView = view.findViewById(R.id.wp_scr_list);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PatientAccess patient = SessionUtil.getCurrentPatient();
        int patientIndex = patient == null ? 0 : patient.getPatientIndex();
        ServiceRequest<String> request = new ServiceRequest<>(requireContext(), new MedicationsCallback(this));
        request.setServiceType(ServiceRequest.ServiceType.MyChart_2011_Service);
        request.send("medication/medicationslist", "<GetMedicationsRequest>"
                + ResponseParser.element("PatientIndex", String.valueOf(patientIndex)) + "</GetMedicationsRequest>");
    }

    void displayMedications(ArrayList<Medication> medications, String commonPharmacyId) {
        if (getView() == null) {
            return;
        }
        SessionUtil.setMedicationList(medications);
        List<Map<String, String>> rows = new ArrayList<>();
        for (Medication medication : medications) {
            Map<String, String> row = new HashMap<>();
            row.put(KEY_NAME, medication.mName);
            String detail = StringUtil.isNullOrWhiteSpace(medication.mPrescriber) ? medication.mInstructions
                    : getString(R.string.wp_medications_detail, medication.mInstructions, medication.mPrescriber);
            row.put(KEY_DETAIL, StringUtil.isNullOrWhiteSpace(medication.getRefillStatusMessage()) ? detail
                    : detail + "\n" + medication.getRefillStatusMessage());
            rows.add(row);
        }
        mListView.setAdapter(new SimpleAdapter(requireContext(), rows, android.R.layout.simple_list_item_2,
                new String[]{KEY_NAME, KEY_DETAIL}, new int[]{android.R.id.text1, android.R.id.text2}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // A tap on the row is the list's item click.
                row.setOnClickListener(v -> mListView.performItemClick(v, position, position));
                return row;
            }
        });
        // Tapping a refillable medication opens the refill request for it.
        mListView.setOnItemClickListener((parent, row, position, id) -> {
            Medication medication = medications.get(position);
            if (!medication.isRefillable()) {
                return;
            }
            Intent intent = new Intent(requireContext(), MedRefillActivity.class);
            intent.putStringArrayListExtra("MedicationIDsList", new ArrayList<>(Collections.singletonList(medication.getId())));
            intent.putStringArrayListExtra("RefillCommentsList", new ArrayList<>(Collections.singletonList("")));
            intent.putExtra("CommonPharmacyID", commonPharmacyId);
            startActivity(intent);
        });
        showMessage(medications.isEmpty() ? getString(R.string.wp_medications_empty) : null);
    }

    void showMessage(String message) {
        if (getView() == null) {
            return;
        }
        mEmptyView.setText(message);
        mEmptyView.setVisibility(message == null ? View.GONE : View.VISIBLE);
    }

    private static final class MedicationsCallback implements ResultCallback2<String> {
        final MedicationsFragment fragment;

        MedicationsCallback(MedicationsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSuccess(String xml) throws Throwable {
            XmlPullParser parser = ResponseParser.createParser(xml);
            ServerListResult<Medication> list = ResponseParser.parseList(parser, "Medication", "GetMedicationsResponse",
                    Medication.class);
            fragment.displayMedications(list.getItems(), list.getExtras().get("CommonPharmacyID"));
        }

        @Override
        public void onError(ErrorResult error) {
            if (fragment.isAdded()) {
                fragment.showMessage(fragment.getString(R.string.wp_generic_servererror));
            }
        }
    }
}
