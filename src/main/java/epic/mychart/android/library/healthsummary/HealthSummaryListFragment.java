package epic.mychart.android.library.healthsummary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import epic.mychart.android.library.R;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab of the health summary: loads its items and shows them in a list, or a message when
 * there are none.
 */
public abstract class HealthSummaryListFragment<T> extends Fragment {

    private final List<T> mData = new ArrayList<>();
    private List<OrganizationInfo> mInvolvedOrganizations = new ArrayList<>();
    private boolean mHasMultipleItems;
    private Class<T> mItemClass;
    private HealthSummaryListAdapter<T> mAdapter;

    abstract int getEmptyMessageResId();

    abstract void loadData();

    abstract HealthSummaryListAdapter<T> createAdapter();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wp_health_summary_list, container, false);
        mAdapter = createAdapter();
        ((ListView) view.findViewById(R.id.wp_health_summary_list)).setAdapter(mAdapter);
        ((TextView) view.findViewById(R.id.wp_health_summary_empty)).setText(getEmptyMessageResId());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    List<T> getData() {
        return mData;
    }

    void setData(List<T> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
    }

    void setHasMultipleItems(boolean hasMultipleItems) {
        mHasMultipleItems = hasMultipleItems;
    }

    void setInvolvedOrganizations(List<OrganizationInfo> organizations) {
        mInvolvedOrganizations = organizations == null ? new ArrayList<>() : organizations;
    }

    void setItemClass(Class<T> itemClass) {
        mItemClass = itemClass;
    }

    void refresh() {
        View view = getView();
        if (view == null) {
            return;
        }
        mAdapter.notifyDataSetChanged();
        view.findViewById(R.id.wp_health_summary_empty).setVisibility(mData.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
