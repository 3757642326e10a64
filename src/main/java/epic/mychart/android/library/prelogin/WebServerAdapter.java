package epic.mychart.android.library.prelogin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The servers of the organisation list that match the search text, best matches first.
 */
class WebServerAdapter extends BaseAdapter implements Filterable {
    private List<WebServer> mItems = new ArrayList<>();
    private List<WebServer> mShown = new ArrayList<>();

    void setItems(List<WebServer> items) {
        mItems = new ArrayList<>(items);
        mShown = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mShown.size();
    }

    @Override
    public Object getItem(int position) {
        return mShown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
        WebServer server = mShown.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(server.getOrganizationName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(server.getMyChartBrandName());
        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String query = constraint == null ? "" : constraint.toString().trim();
                List<WebServer> matches = new ArrayList<>();
                if (query.isEmpty()) {
                    matches.addAll(mItems);
                } else {
                    // One pass per match level, so exact matches come before whole-word and
                    // partial ones.
                    for (WebServer.MatchLevel level : new WebServer.MatchLevel[]{WebServer.MatchLevel.EXACT_MATCH,
                            WebServer.MatchLevel.FULL_WORD_MATCH, WebServer.MatchLevel.PARTIAL_WORD_MATCH}) {
                        for (WebServer server : mItems) {
                            if (server.findMatch(query) == level) {
                                matches.add(server);
                            }
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matches;
                results.count = matches.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mShown = (List<WebServer>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
