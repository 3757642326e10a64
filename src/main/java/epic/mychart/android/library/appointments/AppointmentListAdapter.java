/*
 * Builds recycler rows for an appointment list split into sticky-header sections. Each section
 * maps its item view models to an AppointmentListViewType integer, and onCreateViewHolder turns
 * that integer back into a view class, which it instantiates by reflection through a constructor
 * taking a single Context. Binding then hands the item model to the row view when that view
 * implements ItemBindable. AppointmentSection takes its items and header from a bound section view
 * model. ListItemSection also asks a paged model for its next page when a loading row past the
 * first is bound. FooterSpacerSection holds one spacer row whose height can be changed later.
 */
package epic.mychart.android.library.appointments;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.brivitra.patientengagement.core.mvvmObserver.PEListObservable;

import epic.mychart.android.library.appointments.Views.ItemBindable;
import epic.mychart.android.library.appointments.details.AppointmentItemViewModel;
import epic.mychart.android.library.appointments.details.AppointmentListViewType;
import epic.mychart.android.library.appointments.details.AppointmentSectionViewModel;
import epic.mychart.android.library.appointments.details.FooterSpacerViewModel;
import epic.mychart.android.library.appointments.details.LoadingItemViewModel;
import epic.mychart.android.library.appointments.details.PagedListSectionViewModel;
import epic.mychart.android.library.headers.viewmodels.GetReadyViewModel;
import epic.mychart.android.library.stickyheader.StickyHeaderSectionAdapter;
import epic.mychart.android.library.shared.Views.SectionHeaderView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

/**
 * List adapter for appointment list items and their section headers.
 */

public class AppointmentListAdapter extends StickyHeaderSectionAdapter {

    public AppointmentListAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int row) {
        // The row argument is the view type integer reported by getItemRowType or getHeaderType,
        // not a list position. An unknown value yields an empty placeholder View instead of
        // throwing.
        AppointmentListViewType viewType = AppointmentListViewType.get(row);

        if (viewType == null) {
            Log.e("MyChartError", "AppointmentListAdapter - invalid view type");
            return new AppointmentViewHolder(new View(parent.getContext()));
        }

        Class<? extends View> c = viewType.getViewClass();
        try {
            // getDeclaredConstructor also finds a non-public constructor. A class with no
            // (Context) constructor, or one whose constructor cannot be called or throws, ends up
            // in the catch below.
            Constructor<? extends View> ctor = c.getDeclaredConstructor(Context.class);

            View instance = ctor.newInstance(parent.getContext());

            // Rows span the full list width and take their height from their content.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            instance.setLayoutParams(params);

            return new AppointmentViewHolder(instance);
        } catch (Exception e) {
            // Any reflection failure is logged and replaced by a blank View, so that row simply
            // renders empty.
            Log.e("MyChartError", "AppointmentListAdapter - classes that implement IAppointmentListItemView must extend from View and they must include the constructor that accepts a single Context parameter. This is needed for abstract instantiation via reflection.");
            return new AppointmentViewHolder(new View(parent.getContext()));
        }
    }

    /**
     * A 'ViewHolder' for usage with the AppointmentListAdapter.
     */
    public static class AppointmentViewHolder extends ViewHolder {
        AppointmentViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    protected View createHeaderView(Context parent) {
        return new SectionHeaderView(parent);
    }

    @Override
    protected void bindHeaderView(int position, View view) {
        // Views of any other type are left untouched.
        if (view instanceof SectionHeaderView) {
            SectionHeaderView headerView = (SectionHeaderView) view;
            headerView.refresh();
        }
    }

    public static class ListItemSection extends AppointmentSection {
        @Override
        public void bindItemRow(ViewHolder viewHolder, int itemRow, AppointmentItemViewModel item) {
            super.bindItemRow(viewHolder, itemRow, item);

            // A loading row bound at item row 0 never triggers paging. Only a loading placeholder
            // that follows other rows in a paged section does. For example, with 20 appointments
            // and the loading row at index 20, binding row 20 calls loadNextPage.
            if (item instanceof LoadingItemViewModel && itemRow != 0 && sectionModel instanceof PagedListSectionViewModel) {
                PagedListSectionViewModel pagedSectionModel = (PagedListSectionViewModel) sectionModel;
                pagedSectionModel.loadNextPage();
            }
        }
    }

    public static class AppointmentSection extends ObservableSection<AppointmentItemViewModel> {

        /**
         * The section model that is bound to this section.
         * It provides the header, section state, and items.
         */
        protected AppointmentSectionViewModel sectionModel;

        /**
         * Starts with an empty observable list so the section is usable before bindSectionModel
         * swaps in the model's own observable.
         */
        public AppointmentSection() {
            this(new PEListObservable<AppointmentItemViewModel>(new ArrayList<AppointmentItemViewModel>()));
        }

        public AppointmentSection(PEListObservable<AppointmentItemViewModel> observable) {
            super(observable);
        }

        /**
         * Requires a non-null model. It replaces the section's item source with the model's
         * observable and subscribes a SectionChangeListener to header changes. Until this runs,
         * hasHeader reports false and header binding does nothing.
         */
        public void bindSectionModel(AppointmentSectionViewModel sectionModel) {
            this.sectionModel = sectionModel;
            setObservable(this.sectionModel.observable);
            this.sectionModel.headerModel.bind(this, new SectionChangeListener(this));
        }

        @Override
        public boolean hasHeader() {
            if (this.sectionModel == null) {
                return false;
            }

            // A header row exists only when the model marks it both enabled and visible.
            return this.sectionModel.isHeaderEnabled()
                && this.sectionModel.isHeaderVisible();
        }

        @Override
        public int getItemRowType(int position, AppointmentItemViewModel item) {
            // Every item model must map to a view type. An unmapped model throws an Error here,
            // unlike onCreateViewHolder, which falls back to a blank view.
            AppointmentListViewType viewType = AppointmentListViewType.typeForItemViewModel(item);

            if (viewType == null) {
                throw new Error("Unexpected AppointmentListItemViewModel type in getRowViewType in AppointmentListAdapterSection");
            }

            return viewType.intValue();
        }

        @Override
        public int getHeaderType() {
            // All appointment sections report the same header type, whatever their content.
            return AppointmentListViewType.SECTION_HEADER.intValue();
        }

        @Override
        public void bindHeaderHolder(ViewHolder viewHolder) {
            // Holders whose view is not a SectionHeaderView, such as the blank fallback from
            // onCreateViewHolder, are skipped.
            if (!(viewHolder.itemView instanceof SectionHeaderView)) {
                return;
            }

            updateHeader((SectionHeaderView) viewHolder.itemView);
        }

        @Override
        public void bindHeader(View view) {
            if (!(view instanceof SectionHeaderView)) {
                return;
            }

            updateHeader((SectionHeaderView) view);
        }

        private void updateHeader(SectionHeaderView sectionHeader) {
            // The header is left as it is when no model is bound or when the header model
            // currently holds null.
            if (this.sectionModel == null) return;
            GetReadyViewModel viewModel = this.sectionModel.headerModel.getValue();
            if (viewModel == null) return;

            sectionHeader.setViewModel(viewModel);
        }

        @Override
        public void bindItemRow(ViewHolder holder, int position, AppointmentItemViewModel item) {
            // Views that are not ItemBindable, such as the blank fallback View, are logged and
            // left unbound.
            if (holder.itemView instanceof ItemBindable) {
                ((ItemBindable) holder.itemView).setViewModel(item);
            } else {
                Log.e("MyChartError", "AppointmentListAdapter - invalid view holder item view");
            }
        }
    }

    public static class FooterSpacerSection extends ObservableSection<AppointmentItemViewModel> {
        /**
         * This field is initialised before the constructor body runs, so it already exists when
         * AppointmentItemList(this) reads it below.
         */
        final FooterSpacerViewModel footerModel = new FooterSpacerViewModel(0);
        public FooterSpacerSection(final int itemHeight) {
            // The superclass needs an observable before this can be used. An empty one is passed
            // here and replaced two lines later.
            super(new PEListObservable<AppointmentItemViewModel>(new ArrayList<AppointmentItemViewModel>()));

            footerModel.spacerHeight.setValue(itemHeight);
            // The replacement list holds only footerModel, so this section shows exactly one row:
            // the spacer.
            setObservable(new PEListObservable<AppointmentItemViewModel>(new AppointmentItemList(this)));
        }

        /**
         * Changes the height on the same model in place; the row list itself is not replaced.
         */
        public void setHeight(final int height) {
                footerModel.spacerHeight.setValue(height);
        }

        @Override
        public int getItemRowType(int position, AppointmentItemViewModel item) {
            // Every row in this section is a footer spacer, whatever its position or item.
            return AppointmentListViewType.FOOTER_SPACER.intValue();
        }

        @Override
        public boolean hasHeader() {
            return false;
        }

        @Override
        public void bindItemRow(ViewHolder holder, int position, AppointmentItemViewModel item) {
            View itemView = holder.itemView;
            // Non-bindable views are skipped silently here, without the log that
            // AppointmentSection writes.
            if (itemView instanceof ItemBindable) {
                ((ItemBindable) itemView).setViewModel(item);
            }
        }
    }
}
