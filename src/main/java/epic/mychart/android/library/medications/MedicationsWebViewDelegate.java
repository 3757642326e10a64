package epic.mychart.android.library.medications;

import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragmentManager;

/**
 * Manager of the web medications list ("medslist"), which the app shows in place of the native
 * medications screen when the organisation offers it. The list's links (refills, pharmacies) come
 * to the app as epichttp links and open as the base manager opens them.
 */
public class MedicationsWebViewDelegate extends MyChartWebViewFragmentManager {
}
