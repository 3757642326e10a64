package epic.mychart.android.library.appointments.Views;

import android.content.Context;
import android.util.AttributeSet;

import epic.mychart.android.library.appointments.details.FutureDetailViewModel;
import epic.mychart.android.library.appointments.details.WaitListViewModel;

/**
 * Detail item view bound to a wait list view model.
 */
public class WaitListDetailView extends FutureDetailItemView
{
    private WaitListViewModel waitListViewModel;

    @SuppressWarnings("UnusedDeclaration")
    public WaitListDetailView(Context context)
    {
        super(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public WaitListDetailView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @SuppressWarnings("UnusedDeclaration")
    public WaitListDetailView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onReset()
    {
        // Unlike the visit guide view, this calls the base reset before resetting its own model.
        super.onReset();

        // Null until a WaitListViewModel has been bound.
        if (waitListViewModel != null)
        {
            waitListViewModel.reset();
        }
    }

    /**
     * Passes the view model on and keeps it when it is a WaitListViewModel.
     *
     * @param vm a FutureDetailViewModel
     */
    @Override
    public void setViewModel(FutureDetailViewModel vm)
    {
        // The base class always gets the model; a non-WaitListViewModel keeps the earlier typed
        // reference.
        super.setViewModel(vm);
        if (vm instanceof WaitListViewModel)
        {
            waitListViewModel = (WaitListViewModel) vm;
        }
    }
}
