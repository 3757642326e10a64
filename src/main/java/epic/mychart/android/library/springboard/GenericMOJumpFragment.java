package epic.mychart.android.library.springboard;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.PatientContext;

import java.util.Collections;

import epic.mychart.android.library.utilities.SessionUtil;

/**
 * The screen of GENERIC_MO_JUMP: an epichttp link that the app has no screen of its own for
 * (KEY_GENERIC_LINK in the arguments) is handed to the organisation's web pages ("handleepichttp"),
 * which show what it names for the active patient. It gives its place to that web page.
 */
public class GenericMOJumpFragment extends Fragment {

    static final String KEY_GENERIC_LINK = "KEY_GENERIC_LINK";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PatientContext patientContext = SessionUtil.getCurrentPatientContext();
        String link = getArguments() == null ? null : getArguments().getString(KEY_GENERIC_LINK);
        if (patientContext == null || link == null) {
            requireActivity().finish();
            return;
        }
        MyChartWebArgs webArgs = new MyChartWebArgs(patientContext, patientContext, "handleepichttp",
                Collections.singletonList(new Parameter("epichttp", link)));
        getParentFragmentManager().beginTransaction()
                .replace(getId(), MyChartWebViewFragment.newInstance(webArgs, new MyChartWebViewFragmentManager(),
                        SpringboardItem.GENERIC_MO_JUMP.getName(requireContext()), MyChartWebViewFragment.ButtonStyle.CLOSE))
                .commit();
    }
}
