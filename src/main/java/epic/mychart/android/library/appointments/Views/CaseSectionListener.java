/*
 * Rebuilds the case section from the observed list of case view models, creating one bound
 * CaseView per entry in list order.
 */
package epic.mychart.android.library.appointments.Views;

import com.brivitra.patientengagement.core.mvvmObserver.IPEChangeEventListener;

import epic.mychart.android.library.appointments.details.CaseViewModel;

import java.util.List;

class CaseSectionListener implements IPEChangeEventListener<CaseSectionView, List<CaseViewModel>> {
    final CaseSectionView view;
    CaseSectionListener(CaseSectionView view){
        this.view = view;
    }
    @Override
    public void onChange(CaseSectionView view, List<CaseViewModel> oldCaseVMs,
            List<CaseViewModel> newCaseVMs) {
        // The existing children are cleared first so that each change replaces the section's
        // contents rather than appending to them.
        view.removeAllViews();
        // A null or empty list leaves the section with no children at all.
        if (newCaseVMs != null && newCaseVMs.size() != 0) {
            for (CaseViewModel caseViewModel : newCaseVMs) {
                CaseView case1ViewWithBinding = new CaseView(view.getContext());
                case1ViewWithBinding.setViewModel(caseViewModel);
                view.addView(case1ViewWithBinding);
            }
        }
    }
}
