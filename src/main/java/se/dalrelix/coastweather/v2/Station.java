/*
 * Data holder for one station: identity, name, coordinates, a DMS text, bearing, angle and a map
 * of observations keyed by type name. The filters and sorters in this package look observations up
 * by StationProperties names, so keys must use those names for wind filtering and sorting to see
 * them.
 */
package se.dalrelix.coastweather.v2;

import java.util.HashMap;
import java.util.Map;

public class Station {

    /**
     * Keyed by observation type; addObservation and addObservations replace any existing entry
     * with the same key.
     */
    private final Map<String, Observation> observations = new HashMap<>();

    /**
     * Matched against the user's favorite IDs by StationFilter.
     */
    private String locationId;

    private String name;

    private double longitude;

    private double latitude;

    private String dms;

    private String bearing;

    private int angle;

    public void setLocationId(final String locationId) {
        this.locationId = locationId;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setLatitude(final double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(final double longitude) {
        this.longitude = longitude;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void addObservation(final String type, final Observation observation) {
        observations.put(type, observation);
    }

    public Observation getObservation(final String type) {
        return observations.get(type);
    }

    public void addObservations(final Map<String, Observation> map){
        observations.putAll(map);
    }

    public Map<String, Observation> getObservations(){
        // Returns the live internal map, so changes through it affect this station.
        return observations;
    }

    public void setDMS(final String dms) {
        this.dms = dms;
    }

    public String getDMS() {
        return dms;
    }

    public void setBearing(String bearing) {
        this.bearing = bearing;
    }

    public String getBearing() {
        return bearing;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getAngle() {
        return angle;
    }
}
