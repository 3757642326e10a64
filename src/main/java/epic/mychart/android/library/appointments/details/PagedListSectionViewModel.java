package epic.mychart.android.library.appointments.details;

import epic.mychart.android.library.headers.viewmodels.GetReadyViewModel;

/**
 * A list section loaded a page at a time; its last row is a loading row until every page is in.
 */
public abstract class PagedListSectionViewModel extends ListItemSectionModel {

    protected PagedListSectionViewModel(GetReadyViewModel header) {
        super(header);
    }

    public abstract void loadNextPage();
}
