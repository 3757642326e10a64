package epic.mychart.android.library.prelogin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * The servers of the organisation list grouped by country, for browsing without a search.
 */
class WebServerExpandableAdapter extends BaseExpandableListAdapter {
    private final List<String> mCountries = new ArrayList<>();
    private final List<List<WebServer>> mServers = new ArrayList<>();

    void setServers(List<WebServer> servers) {
        TreeMap<String, List<WebServer>> byCountry = new TreeMap<>();
        for (WebServer server : servers) {
            String country = server.getCountry().toUpperCase(Locale.US);
            if (!byCountry.containsKey(country)) {
                byCountry.put(country, new ArrayList<>());
            }
            byCountry.get(country).add(server);
        }
        mCountries.clear();
        mServers.clear();
        mCountries.addAll(byCountry.keySet());
        mServers.addAll(byCountry.values());
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mCountries.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mServers.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mCountries.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mServers.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(new Locale("", mCountries.get(groupPosition)).getDisplayCountry());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        WebServer server = mServers.get(groupPosition).get(childPosition);
        ((TextView) view.findViewById(android.R.id.text1)).setText(server.getOrganizationName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(server.getMyChartBrandName());
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
