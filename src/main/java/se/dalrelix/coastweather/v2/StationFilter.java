/*
 * Builds display lists from the full station map: one keeps the user's favorites, the other keeps
 * stations with at least one usable wind reading. Each returns a new list in the map's iteration
 * order and leaves the map untouched.
 */
package se.dalrelix.coastweather.v2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StationFilter {

    public List<Station> filterOutNonFavorites(final Map<Integer, Station> stations){
        // Favorites are stored as location ID strings and matched against each station's
        // locationId.
        final Set<String> favorites = UserSettings.getInstance().getFavorites();

        final List<Station> tmpStations = new ArrayList<>(stations.size());

        for (final Station station : stations.values()) {
            final String locationId = station.getLocationId();

            if (favorites.contains(locationId)) {
                tmpStations.add(station);
            }
        }
        return tmpStations;
    }

    /**
     * A reading counts as usable when it exists and does not start with '!' or '-'.
     */
    public List<Station> filterOutNonWindStations(final Map<Integer, Station> stationsMap){
        final List<Station> tmpStations = new ArrayList<>(stationsMap
                .values()
                .size());

        for (final Station station : stationsMap.values()) {
            final Observation mean = station.getObservation(StationProperties.Medelvind.name());
            final Observation gust = station.getObservation(StationProperties.Byvind.name());

            // Either reading is enough: a mean value of "-" with a gust value of "7" still keeps
            // the station.
            if (!((mean == null || mean.getValue().charAt(0) == '!' || mean.getValue().charAt(0) == '-'))
                        ||
                    !(gust == null || gust.getValue().charAt(0) == '!' || gust.getValue().charAt(0) == '-')) {

                tmpStations.add(station);
            }
        }
        return tmpStations;
    }


}
