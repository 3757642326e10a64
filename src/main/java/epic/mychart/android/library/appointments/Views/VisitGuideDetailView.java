/*
 * Detail item view that keeps a typed reference to its model when that model is a
 * VisitGuideViewModel, so the model can be reset when the view resets.
 */
package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import epic.mychart.android.library.appointments.details.DetailBaseViewModel;
import epic.mychart.android.library.appointments.details.VisitGuideViewModel;

/**
 * Detail item view bound to a visit guide view model.
 */
public class VisitGuideDetailView extends FutureDetailItemView implements DetailBindable
{
    /**
     * Set only by setViewModel when it is given a VisitGuideViewModel; it stays null until then,
     * and a later model of another type does not clear it.
     */
    private VisitGuideViewModel guideViewModel;

    @SuppressWarnings("UnusedDeclaration")
    public VisitGuideDetailView(Context context)
    {
        super(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public VisitGuideDetailView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @SuppressWarnings("UnusedDeclaration")
    public VisitGuideDetailView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onReset()
    {
        // Only the remembered guide model is reset here, and nothing happens before one has been
        // set.
        if (guideViewModel != null)
            guideViewModel.reset();
    }

    @Override
    public void setViewModel(DetailBaseViewModel viewModel)
    {
        // Every model goes to the base class first, whatever its type; the check below only adds
        // the typed reference.
        super.setViewModel(viewModel);
        if (viewModel instanceof VisitGuideViewModel)
        {
            guideViewModel = (VisitGuideViewModel) viewModel;
        }
    }
}
