/*
 * Process-wide singleton holding the loaded stations, the filtered and sorted list shown to the
 * user, and UI references that list and map code share. doDefaultFilter picks a filter from the
 * view state, the filter builds a new list from the station map, and sortList orders it in place
 * by the chosen SortBy. updateStationsAdapter then pushes that list to the adapter on the UI
 * thread. setStations, setViewState and setActivity must happen before filtering and updating, and
 * GEO_POINT sorting and marker creation need a sorting point.
 */
package se.dalrelix.coastweather.v2;

import android.app.Activity;
import android.view.View;
import android.widget.SimpleAdapter;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Model {
    public enum ViewState {OVERVIEW, FAVORITES, MAP}
    public enum SortBy {ALPHABETIC, GEO_POINT, MEAN_WIND, GUST_WIND}

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static Model instance = null;
    /**
     * Replaced, not mutated, by doFilter and doFavorites; null until one of them has run.
     */
    private List<Station> filtered;
    private Map<Integer, Station> stations;
    private ViewState viewState;
    private SwipeListener swipeListener;
    private View reload;
    private SimpleAdapter drawerAdapter;
    private StationsAdapter stationAdapter;
    private Activity activity;
    private Marker marker;
    private GoogleMap map;
    private LatLng sortingPoint;
    private String locationId;
    private SortBy sortBy = SortBy.ALPHABETIC;
    /**
     * One comparator instance is reused for both wind sorts, so its type must be set before each
     * sort.
     */
    private final WindSorter windSorter = new WindSorter();

    private final Comparator<Station> sortByAlphabet = new Comparator<Station>(){
        @Override public int compare(Station o1, Station o2) {
            return o1.getName().compareTo(o2.getName());
        }
    };

    /**
     * Orders stations by ascending great-circle distance from sortingPoint; dereferences
     * sortingPoint, so it must be set before sortBy is GEO_POINT.
     */
    private final Comparator<Station> sortByGeoPoint = new Comparator<Station>() {
        @Override
        public int compare(Station s1, Station s2) {
            Double dist1 = getDistance(sortingPoint.latitude, sortingPoint.longitude, s1.getLatitude(), s1.getLongitude());
            Double dist2 = getDistance(sortingPoint.latitude, sortingPoint.longitude, s2.getLatitude(), s2.getLongitude());

            return dist1.compareTo(dist2);
        }
    };

    private Model(){

    }

    public static Model getInstance(){
        if(instance == null){
            instance = new Model();
        }
        return instance;
    }

    public void setStations(final Map<Integer, Station> stations){
        this.stations = stations;
    }

    public Map<Integer, Station> getStations(){
        return stations;
    }

    public List<Station> getFilteredStations(){
        return filtered;
    }

    public void doDefaultFilter(){
        // MAP reuses the overview filter. A null viewState makes this switch throw
        // NullPointerException, so setViewState must run first.
        switch (getViewState()) {
            case OVERVIEW:
                doFilter();
                break;
            case FAVORITES:
                doFavorites();
                break;
            case MAP:
                doFilter();
                break;
        }
    }


    /**
     * Reads the stations map, so setStations must come first; the result is a fresh list that is
     * then sorted in place.
     */
    public void doFilter() {
        filtered = new StationFilter().filterOutNonWindStations(stations);
        sortList(filtered);
    }

    public void doFavorites(){
        filtered = new StationFilter().filterOutNonFavorites(stations);
        sortList(filtered);
    }

    /**
     * Sorts the given list in place; Collections.sort is stable, so stations that compare equal
     * keep their filter order.
     */
    private void sortList(List<Station> stationsList) {
        switch (sortBy){
            case ALPHABETIC:
                Collections.sort(stationsList, sortByAlphabet);
                break;

            case GEO_POINT:
                Collections.sort(stationsList, sortByGeoPoint);
                break;

            case MEAN_WIND:
                // The shared WindSorter reads its type at compare time, which is why it is set
                // right before sorting.
                windSorter.setType(StationProperties.Medelvind);
                Collections.sort(stationsList, windSorter);
                break;

            case GUST_WIND:
                windSorter.setType(StationProperties.Byvind);
                Collections.sort(stationsList, windSorter);
                break;
        }
    }

    /**
     * Haversine formula with Earth radius 6371 km. Example: two points one degree of latitude
     * apart give latDist 0.017453 rad, a ≈ 7.615e-5, c ≈ 0.017453, so about 111.2 km.
     */
    private static Double getDistance(double fromLat, double fromLon, double toLat, double toLon){
        double latDist = Math.toRadians(toLat-fromLat);
        double lonDist = Math.toRadians(toLon-fromLon);

        double fromLatRad = Math.toRadians(fromLat);
        double toLatRad = Math.toRadians(toLat);

        double a = Math.sin(latDist/2) * Math.sin(latDist/2) +
                   Math.sin(lonDist/2) * Math.sin(lonDist/2) * Math.cos(fromLatRad) * Math.cos(toLatRad);

        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));

        return 6371.0 * c;
    }

    public void setViewState(ViewState state) {
        this.viewState = state;
    }

    public ViewState getViewState() {
        return viewState;
    }

    public void setDrawerAdapter(SimpleAdapter drawerAdapter) {
        this.drawerAdapter = drawerAdapter;
    }

    /**
     * Requires setDrawerAdapter to have been called first.
     */
    public void refreshDrawerAdapter() {
        drawerAdapter.notifyDataSetChanged();
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    public SwipeListener getSwipeListener() {
        return swipeListener;
    }

    public void setReloadView(View reload) {
        this.reload = reload;
    }

    public View getReloadView() {
        return reload;
    }

    public void setStationsAdapter(StationsAdapter adapter) {
        stationAdapter = adapter;
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    public void updateStationsAdapter() {
        // Posted to the UI thread because adapters must be changed there; filtered is read when
        // the Runnable runs, not when this is called.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If no stations adapter is registered yet, the update is skipped.
                if (stationAdapter != null) {
                    stationAdapter.setStations(filtered);
                    stationAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void setMarker(final Marker marker) {
        this.marker = marker;
    }

    public void setMap(final GoogleMap map){
        this.map = map;
    }

    public void removeMarker() {
        // Clearing the reference makes a second call a no-op.
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }

    /**
     * Requires activity and sortingPoint to be set. The stored marker reference is replaced by the
     * new marker. Without a map (not opened in this process) there is nothing to mark.
     */
    public void addSortingPointMarker() {
        if (map == null) {
            return;
        }
        marker = map.addMarker(new MarkerOptions()
                .position(sortingPoint)
                .anchor(0.5f, 0.5f)
                .title(activity.getString(R.string.mapSortingPoint))
                .snippet(sortingPoint.toString())
                .visible(true)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.geo_position)));

        // Matches the 0.5/0.5 icon anchor so the info window opens at the icon's centre.
        marker.setInfoWindowAnchor(0.5f, 0.5f);
    }

    public void setSortingPoint(final LatLng point) {
        sortingPoint = point;
    }

    public LatLng getSortingPoint() {
        return sortingPoint;
    }

    public boolean hasSortingPoint() {
        return sortingPoint != null;
    }

    /**
     * Only clears the point; any marker on the map stays until removeMarker is called.
     */
    public void removeSortingPoint() {
        sortingPoint = null;
    }

    public void setSortBy(final SortBy sortBy) {
        this.sortBy = sortBy;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public boolean hasLocationId() {
        return locationId != null;
    }

    public String getLocationId() {
        return locationId;
    }

    /**
     * Orders stations by a wind observation, highest value first, with stations lacking that
     * observation last.
     */
    private class WindSorter implements Comparator<Station> {
        public StationProperties type;

        public void setType(StationProperties type) {
            this.type = type;
        }

        @Override
        public int compare(Station o1, Station o2) {
            int compare;

            // The enum name is the key under which Station stores observations.
            Observation obs1 = o1.getObservation(type.name());
            Observation obs2 = o2.getObservation(type.name());

            if(obs1 == null && obs2 == null){
                compare = 0;
            } else if(obs1 == null || obs2 == null){
                // stations without the observation go last
                compare = obs1 == null ? 1 : -1;
            } else {
                Float v1 = toFloat(obs1);
                Float v2 = toFloat(obs2);

                // Arguments are reversed for descending order: values "5.2" and "8.0" put the 8.0
                // station first.
                compare = v2.compareTo(v1);
            }

            return compare;
        }

        /**
         * Values starting with '!' or that do not parse as a float count as 0, so they sort among
         * the lowest.
         */
        private Float toFloat(Observation obs1) {
            Float v1;
            try {
                v1 = obs1.getValue().charAt(0) == '!' ? 0.0f : Float.valueOf(obs1.getValue());
            } catch (NumberFormatException e){
                v1 = 0.0f;
            }
            return v1;
        }
    }
}
