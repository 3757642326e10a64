package epic.mychart.android.library.scheduling;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.custominterfaces.SlotsListener;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.utilities.DateFormatter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Lists the open slots for a reason for visit, one page per date: the dates run along the top,
 * each date's slots are loaded from the server when its page is shown, and tapping a slot opens
 * its review.
 */
public class SlotsViewActivity extends TitledMyChartActivity implements SlotsListener {
    private static final String EXTRA_REASON = "ReasonForVisit";
    private static final String EXTRA_VISIT_TYPE = "VisitType";
    private static final String EXTRA_SCHEDULING_INFO = "SchedulingInfo";
    private static final String KEY_PROVIDER_DEPARTMENTS = "ProviderDepartments";
    private static final String KEY_START_DATE = "StartDate";
    private static final String KEY_END_DATE = "EndDate";
    private static final int DEFAULT_DAYS = 14;

    Bundle schedulingInfo;
    Category reasonForVisit;
    String visitType;
    SlotsAdapter slotsAdapter;
    RecyclerView slotsRecyclerView;
    LinearLayoutManager layoutManager;
    boolean lastQueryEmpty;
    boolean scrollHandlingEnabled = true;
    boolean allowLeftLoad;

    private final ArrayList<SlotsCallback> dates = new ArrayList<>();
    private final HashMap<Integer, SlotsRequest> requests = new HashMap<>();
    private HashMap<String, ArrayList<String>> providerDepartments;
    private SlotsPageListener pageListener;
    private int selectedDateIndex;
    private TextView emptyView;

    /**
     * @param providerDepartments The providers to book with, each with the departments to look in.
     * @param startDate The first date that can be booked, or null for tomorrow.
     * @param endDate The last date that can be booked, or null for two weeks after the first.
     */
    public static Intent makeIntent(Context context, Category reasonForVisit, String visitType,
                                    HashMap<String, ArrayList<String>> providerDepartments, Date startDate, Date endDate) {
        Bundle schedulingInfo = new Bundle();
        schedulingInfo.putSerializable(KEY_PROVIDER_DEPARTMENTS, providerDepartments);
        if (startDate != null) {
            schedulingInfo.putLong(KEY_START_DATE, startDate.getTime());
        }
        if (endDate != null) {
            schedulingInfo.putLong(KEY_END_DATE, endDate.getTime());
        }
        return new Intent(context, SlotsViewActivity.class)
                .putExtra(EXTRA_REASON, reasonForVisit)
                .putExtra(EXTRA_VISIT_TYPE, visitType)
                .putExtra(EXTRA_SCHEDULING_INFO, schedulingInfo);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.wp_slots_view;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initializeContent() {
        Intent intent = getIntent();
        reasonForVisit = intent.getParcelableExtra(EXTRA_REASON);
        visitType = intent.getStringExtra(EXTRA_VISIT_TYPE);
        schedulingInfo = intent.getBundleExtra(EXTRA_SCHEDULING_INFO);
        providerDepartments = (HashMap<String, ArrayList<String>>) schedulingInfo.getSerializable(KEY_PROVIDER_DEPARTMENTS);
        setTitle(reasonForVisit.getName());

        Calendar day = Calendar.getInstance();
        DateFormatter.setStartOfDay(day);
        day.add(Calendar.DAY_OF_MONTH, 1);
        if (schedulingInfo.containsKey(KEY_START_DATE)) {
            day.setTimeInMillis(schedulingInfo.getLong(KEY_START_DATE));
        }
        Calendar end = (Calendar) day.clone();
        end.add(Calendar.DAY_OF_MONTH, DEFAULT_DAYS - 1);
        if (schedulingInfo.containsKey(KEY_END_DATE)) {
            end.setTimeInMillis(schedulingInfo.getLong(KEY_END_DATE));
        }
        while (!day.after(end)) {
            dates.add(new SlotsCallback(day.getTime()));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }

        emptyView = findViewById(R.id.wp_slots_empty);
        slotsAdapter = new SlotsAdapter();
        ListView slotsList = findViewById(R.id.wp_slots_list);
        slotsList.setAdapter(slotsAdapter);
        slotsList.setOnItemClickListener(new SlotItemClickListener(this));

        pageListener = new SlotsPageListener(this);
        slotsRecyclerView = findViewById(R.id.wp_slots_dates);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        slotsRecyclerView.setLayoutManager(layoutManager);
        slotsRecyclerView.setAdapter(new DatesAdapter());
        Snackbar snackbar = Snackbar.make(slotsRecyclerView, R.string.wp_slots_nomoreslots, Snackbar.LENGTH_LONG);
        slotsRecyclerView.addOnScrollListener(new SlotsScrollListener(this, snackbar));
    }

    @Override
    protected boolean isDataLoaded() {
        return !dates.isEmpty() && dates.get(selectedDateIndex).getStatus() != SlotsCallback.Status.Unknown;
    }

    @Override
    protected void loadData() {
        if (!dates.isEmpty()) {
            pageListener.onPageSelected(slotsRecyclerView, selectedDateIndex);
        }
    }

    @Override
    protected void refreshData() {
        if (!dates.isEmpty()) {
            showSlots(dates.get(selectedDateIndex));
        }
    }

    /**
     * Loads the slots of the date at dateIndex, unless they are loaded or loading.
     * @param preload True to load the date in the background without selecting it.
     */
    void loadSlotsForDate(int dateIndex, boolean preload) {
        if (dateIndex < 0 || dateIndex >= dates.size()) {
            return;
        }
        if (!preload) {
            selectedDateIndex = dateIndex;
            slotsAdapter.setSelectedPosition(-1);
            if (slotsRecyclerView.getAdapter() != null) {
                slotsRecyclerView.getAdapter().notifyDataSetChanged();
            }
            showSlots(dates.get(dateIndex));
        }
        SlotsCallback callback = dates.get(dateIndex);
        if (callback.getStatus() != SlotsCallback.Status.Unknown) {
            return;
        }
        callback.setStatus(SlotsCallback.Status.Loading);
        SlotsRequest request = requests.get(dateIndex);
        if (request == null) {
            request = new SlotsRequest(Long.parseLong(reasonForVisit.getId()), callback, false, providerDepartments);
            requests.put(dateIndex, request);
        }
        request.load(this, this);
    }

    /**
     * Loads the dates that scrolled into view: the ones after the selected date, and the ones
     * before it only when loading to the left is allowed.
     */
    void onVisibleRangeChanged(int first, int last) {
        if (first < 0) {
            return;
        }
        for (int i = first; i <= last; i++) {
            if (i > selectedDateIndex || allowLeftLoad) {
                loadSlotsForDate(i, true);
            }
        }
    }

    @Override
    public void onSlotsLoaded(SlotsCallback slotsCallback) {
        lastQueryEmpty = slotsCallback.getSlots().isEmpty();
        if (!dates.isEmpty() && slotsCallback == dates.get(selectedDateIndex)) {
            showSlots(slotsCallback);
        }
    }

    private void showSlots(SlotsCallback callback) {
        slotsAdapter.setSlots(callback.getSlots());
        boolean loaded = callback.getStatus() == SlotsCallback.Status.Loaded;
        emptyView.setVisibility(loaded && callback.getSlots().isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Back from a review the open times may have changed (booked, or taken meanwhile): the dates
     * load again.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        for (SlotsCallback date : dates) {
            date.setStatus(SlotsCallback.Status.Unknown);
        }
    }

    @Override
    protected void onDestroy() {
        for (SlotsRequest request : requests.values()) {
            request.cancel();
        }
        super.onDestroy();
    }

    /**
     * The slots of the selected date.
     */
    class SlotsAdapter extends BaseAdapter {
        private ArrayList<Slot> slots = new ArrayList<>();
        private int selectedPosition = -1;

        void setSlots(ArrayList<Slot> slots) {
            this.slots = slots;
            notifyDataSetChanged();
        }

        void setSelectedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return slots.size();
        }

        @Override
        public Object getItem(int position) {
            return slots.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView instanceof TextView ? (TextView) convertView
                    : (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
            Slot slot = slots.get(position);
            view.setText(getString(R.string.wp_slots_slot, DateFormatter.format(SlotsViewActivity.this,
                    DateFormatter.parseDate(slot.getDate() + "T" + slot.getTime()), DateFormatter.DateFormatStyle.TIME), slot.getProviderName(), slot.getDepartmentName()));
            view.setTypeface(null, position == selectedPosition ? Typeface.BOLD : Typeface.NORMAL);
            return view;
        }
    }

    /**
     * The dates along the top; tapping one selects its page.
     */
    class DatesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.wp_slots_date, parent, false);
            return new RecyclerView.ViewHolder(view) {};
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TextView view = (TextView) holder.itemView;
            view.setText(DateFormatter.formatDate(SlotsViewActivity.this, dates.get(position).getDate()));
            view.setTypeface(null, position == selectedDateIndex ? Typeface.BOLD : Typeface.NORMAL);
            view.setOnClickListener(v -> pageListener.onPageSelected(v, holder.getBindingAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return dates.size();
        }
    }
}
