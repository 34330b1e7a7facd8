/*
 * ArrayAdapter that offers station-name suggestions while the user types. It keeps its own copy of
 * the full station list; the filter builds a case-insensitive prefix-match list in
 * performFiltering, and publishResults swaps the adapter contents to that list or back to the full
 * one. An external CountDownTimer is cancelled on each non-empty query and restarted when the text
 * is cleared, so setTimer must be called before filtering.
 */
package se.dalrelix.coastweather.v2;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends ArrayAdapter<Station> {
    /**
     * Copied in the constructor so the full set survives when publishResults clears the adapter's
     * own list.
     */
    private final List<Station> stations;
    private CountDownTimer timer;

    public SearchAdapter(Context context, int textViewResourceId, List<Station> stations) {
        super(context, textViewResourceId, stations);
        this.stations = new ArrayList<>(stations.size());
        this.stations.addAll(stations);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // Reuses a recycled row when the list supplies one and inflates the search row layout only
        // otherwise.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.search_layout, parent, false);
        }

        TextView search = (TextView)convertView.findViewById(R.id.station);
        search.setText(getItem(position).getName());

        return convertView;
    }

    public Filter getFilter() {
        return searchFilter;
    }

    Filter searchFilter = new Filter() {
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            clear();
            // An empty query and a query with no matches both reach the else branch, so the full
            // list is shown again.
            if (results!=null && results.count > 0) {
                addAll((List<Station>)results.values);
            } else {
                addAll(stations);
            }
            notifyDataSetChanged();
        }

        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // Non-empty query: the timer is stopped while matching runs.
            if (constraint != null && !"".equals(constraint.toString())) {
                timer.cancel();
                List<Station> suggestions = new ArrayList<>();
                for (int i = 0, length = stations.size(); i < length; i++) {
                    Station station = stations.get(i);
                    // Both sides are lower-cased, so the query "st" matches a name starting with
                    // "St".
                    if (station.getName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {
                        suggestions.add(station);
                    }

                }
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
            }else {
                // Cleared text restarts the timer from its full duration; no results are set, so
                // publishResults restores the full list.
                timer.cancel();
                timer.start();
            }
            return filterResults;
        }
    };

    public void setTimer(CountDownTimer timer) {
        this.timer = timer;
    }
}
