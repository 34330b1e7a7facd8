/*
 * Tests the model, filter, search, unit and colour rules on stations built in memory, with no
 * server involved. station builds a station with mean and gust readings and records it in the
 * shared stations map. The model, StationFilter and UnitSettings are then run over that map.
 * readings prepares a single station with every converted property and resets the units to m/s,
 * Celsius and centimetres. value reads a property's current text back out.
 */
package se.dalrelix.coastweather.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The rules that the screens rest on: filters, sort orders, search, units and wind colours. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Keyed by numeric id. It is filled by station() and handed whole to the filter and the model,
     * so each test builds only the stations it needs.
     */
    private final Map<Integer, Station> stations = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // coldStart clears the Model and UserSettings singletons, so sort order, units and
        // favourites from one test do not carry into the next.
        App.coldStart();
    }

    private static Observation observation(final String value) {
        final Observation observation = new Observation();
        observation.setValue(value);
        // Quality "Ok" and a fixed time keep every reading an ordinary good one; only the value
        // varies between stations.
        observation.setQuality("Ok");
        observation.setTime("12:00");
        return observation;
    }

    /** A station with these readings; a null reading is none. */
    private Station station(final int id, final String name, final double latitude, final double longitude,
                            final String mean, final String gust) {
        final Station station = new Station();
        station.setLocationId(Integer.toString(id));
        station.setName(name);
        station.setLatitude(latitude);
        station.setLongitude(longitude);
        // A null reading adds no observation, which differs from a reading whose value marks it
        // missing.
        if (mean != null) {
            station.addObservation(StationProperties.Medelvind.name(), observation(mean));
        }
        if (gust != null) {
            station.addObservation(StationProperties.Byvind.name(), observation(gust));
        }
        stations.put(id, station);
        return station;
    }

    private static List<String> names(final List<Station> list) {
        final List<String> names = new ArrayList<>();
        for (final Station station : list) {
            names.add(station.getName());
        }
        return names;
    }

    @Test
    public void theWindFilterKeepsStationsWithAUsableReadingAndTheFavouriteFilterTheFavourites() {
        station(1, "Mean only", 0, 0, "3.0", null);
        // "!" and "-" both count as unusable, so station 2 is kept on its gust alone, station 3 is
        // dropped, and station 4 has nothing to keep it.
        station(2, "Gust only usable", 0, 0, "!", "4.0");
        station(3, "Neither usable", 0, 0, "-", "!");
        station(4, "No wind", 0, 0, null, null);
        UserSettings.getInstance().setFavorites(Set.of("2", "4"));
        final StationFilter filter = new StationFilter();

        // Set.copyOf drops order, since the filters read a HashMap and no order is promised.
        assertEquals(Set.of("Mean only", "Gust only usable"), Set.copyOf(names(filter.filterOutNonWindStations(stations))));
        assertEquals(Set.of("Gust only usable", "No wind"), Set.copyOf(names(filter.filterOutNonFavorites(stations))));
    }

    @Test
    public void theModelSortsByNameByDistanceAndByWindWithMissingReadingsLast() {
        station(1, "Beta", 58, 11, "2.0", null);
        station(2, "alpha", 60, 18, "!", "1.0");
        station(3, "Gamma", 55, 13, "7.5", null);
        station(4, "Delta", 57, 12, null, "3.0");
        final Model model = Model.getInstance();
        model.setStations(stations);

        model.doFilter();
        // The default order is by name, and "alpha" comes after the capitalised names, as plain
        // String comparison puts upper case before lower case.
        assertEquals(List.of("Beta", "Delta", "Gamma", "alpha"), names(model.getFilteredStations()));

        model.setSortingPoint(new LatLng(57.1, 12.1));
        model.setSortBy(Model.SortBy.GEO_POINT);
        model.doFilter();
        // From (57.1, 12.1), Delta at (57, 12) is nearest, then Beta at (58, 11), Gamma at (55,
        // 13) and alpha at (60, 18).
        assertEquals(List.of("Delta", "Beta", "Gamma", "alpha"), names(model.getFilteredStations()));

        model.setSortBy(Model.SortBy.MEAN_WIND);
        model.doFilter();
        // Gamma's 7.5 beats Beta's 2.0; alpha's "!" and Delta's absent mean reading both go last.
        assertEquals(List.of("Gamma", "Beta", "alpha", "Delta"), names(model.getFilteredStations()));

        model.setSortBy(Model.SortBy.GUST_WIND);
        model.doFilter();
        // Only Delta (3.0) and alpha (1.0) have gust values; the order of the other stations is
        // left unasserted.
        assertEquals(List.of("Delta", "alpha"), names(model.getFilteredStations()).subList(0, 2));
    }

    private static void filter(final SearchAdapter adapter, final String query) {
        final boolean[] done = new boolean[1];
        // The filter runs on a background thread and reports back on the main looper, so the test
        // waits for the callback.
        adapter.getFilter().filter(query, count -> done[0] = true);
        App.until(() -> done[0]);
    }

    @Test
    public void searchSuggestsNamesByPrefixAndAnEmptyQueryRestoresThemAll() {
        final List<Station> list = List.of(station(1, "Arholma", 0, 0, null, null),
                station(2, "Barsebäck", 0, 0, null, null), station(3, "arkö", 0, 0, null, null));
        final SearchAdapter adapter = new SearchAdapter(context, R.layout.search_layout, new ArrayList<>(list));
        // The adapter is given a timer whose callbacks do nothing, so no timed work of its own
        // interferes with the test.
        adapter.setTimer(new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
            }
        });

        // The match is a case-insensitive prefix: "AR" finds Arholma and arkö but not Barsebäck,
        // where "ar" comes second.
        filter(adapter, "AR");
        assertEquals(List.of("Arholma", "arkö"), names(items(adapter)));

        // An empty query brings back every station, in the order the adapter was given them.
        filter(adapter, "");
        assertEquals(List.of("Arholma", "Barsebäck", "arkö"), names(items(adapter)));
    }

    private static List<Station> items(final SearchAdapter adapter) {
        final List<Station> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }

    /** One station with these readings, the units as at a first start. */
    private Station readings(final String wind, final String level, final String temperature) {
        // The gust reading is "!" so that a missing value is present to check after conversion.
        final Station station = station(1, "Arholma", 0, 0, wind, "!");
        station.addObservation(StationProperties.Vattenstånd.name(), observation(level));
        station.addObservation(StationProperties.Vattentemperatur.name(), observation(temperature));
        final UserSettings settings = UserSettings.getInstance();
        settings.put(context.getString(R.string.userPreferredUnitWindKey), context.getString(R.string.unitMS));
        settings.put(context.getString(R.string.userPreferredUnitTempKey), context.getString(R.string.unitCelsius));
        settings.put(context.getString(R.string.userPreferredUnitSIKey), context.getString(R.string.unitCM));
        // The model must hold these stations, because UnitSettings converts the stations it
        // reaches there.
        Model.getInstance().setStations(stations);
        return station;
    }

    private static String value(final Station station, final StationProperties type) {
        return station.getObservation(type.name()).getValue();
    }

    /** The readings 5.0 m/s, 10.5 °C and 100 cm, converted once. */
    private static void assertInKnotsFahrenheitAndInches(final Station station) {
        // 5.0 m/s is about 9.72 knots, shown as "9.7"; 10.5 °C is 50.9 °F, shown rounded and
        // signed as "+51"; 100 cm is about 39.37 inches, shown as "+39.4".
        assertEquals("9.7", value(station, StationProperties.Medelvind));
        assertEquals("+51", value(station, StationProperties.Vattentemperatur));
        assertEquals("+39.4", value(station, StationProperties.Vattenstånd));
    }

    @Test
    public void unitChangesConvertEachValueOnceBothWaysAndLeaveMissingOnesAlone() {
        final Station station = readings("5.0", "100", "10.5");
        final Station frozen = station(2, "Frozen", 0, 0, "-", null);
        frozen.addObservation(StationProperties.Vattentemperatur.name(), observation("-1.5"));
        final UnitSettings units = new UnitSettings(context);

        units.toKnots();
        // A second call to the same unit must not convert again, so the values still match a
        // single conversion.
        units.toKnots();
        units.toFarenheit();
        units.toInch();
        assertInKnotsFahrenheitAndInches(station);
        assertEquals("!", value(station, StationProperties.Byvind));
        assertEquals("-", value(frozen, StationProperties.Medelvind));
        // −1.5 °C is 29.3 °F, shown as "+29", while "!" and "-" are left exactly as they were.
        assertEquals("+29", value(frozen, StationProperties.Vattentemperatur));

        units.toMS();
        units.toCelsius();
        units.toCM();
        units.toCM();
        assertEquals("5.0", value(station, StationProperties.Medelvind));
        // After the round trip the wind comes back as "5.0", but the temperature is shown whole
        // and signed, "+11", not 10.5.
        assertEquals("+11", value(station, StationProperties.Vattentemperatur));
        assertEquals("+100", value(station, StationProperties.Vattenstånd));
    }

    @Test
    public void freshValuesArePutInTheSavedUnits() {
        Station station = readings("5", "100", "10.5");
        new UnitSettings(context).calculate(stations);
        // Fresh text such as "5" is rewritten in the saved unit's format, "5.0", even though no
        // conversion takes place.
        assertEquals("5.0", value(station, StationProperties.Medelvind));
        assertEquals("+11", value(station, StationProperties.Vattentemperatur));
        assertEquals("+100", value(station, StationProperties.Vattenstånd));

        station = readings("5.0", "100", "10.5");
        final UserSettings settings = UserSettings.getInstance();
        settings.put(context.getString(R.string.userPreferredUnitWindKey), context.getString(R.string.unitKnots));
        settings.put(context.getString(R.string.userPreferredUnitTempKey), context.getString(R.string.unitFarenheit));
        settings.put(context.getString(R.string.userPreferredUnitSIKey), context.getString(R.string.unitInches));
        // With knots, Fahrenheit and inches already saved, calculate converts fresh values once
        // into those units.
        new UnitSettings(context).calculate(stations);
        assertInKnotsFahrenheitAndInches(station);

        station = readings("5.0", "100", "10.5");
        // With the settings cleared, calculate leaves the values in the starting units, so a later
        // switch converts them exactly once.
        settings.clear();
        final UnitSettings units = new UnitSettings(context);
        units.calculate(stations);
        units.toKnots();
        units.toFarenheit();
        units.toInch();
        assertInKnotsFahrenheitAndInches(station);
    }

    @Test
    public void windColoursFollowTheBeaufortBandsInMsAndKnots() {
        // 0 and 0.4 lie below the first band's 0.5, so both are white.
        assertEquals(Color.WHITE, ColorChooser.getColor(0));
        assertEquals(Color.WHITE, ColorChooser.getColor("0.4"));
        assertEquals(ColorChooser.getColor(1), ColorChooser.getColor("0.5"));
        assertEquals(ColorChooser.getColor(1), ColorChooser.getColor("1.5"));
        // 0.5 and 1.5 fall in the first band, as 1 does, while 1.6 starts the next one.
        assertNotEquals(ColorChooser.getColor(1), ColorChooser.getColor("1.6"));
        // 28 is below the 28.5 limit and 29 is above it; 33 and 40 both pass the last limit, 32.7,
        // and so share the top colour.
        assertNotEquals(ColorChooser.getColor(28), ColorChooser.getColor(29));
        assertEquals(ColorChooser.getColor(33), ColorChooser.getColor(40));

        // 0.9 knots is about 0.46 m/s, which is calm, and 1.0 knot is about 0.51 m/s, the first
        // band.
        assertEquals(Color.WHITE, ColorChooser.getColorForKnots("0.9"));
        assertEquals(ColorChooser.getColor(1), ColorChooser.getColorForKnots("1.0"));
        // 64 knots is about 32.9 m/s, past 32.7, while 63 knots is about 32.4 m/s, which stays one
        // band lower.
        assertEquals(ColorChooser.getColor(40), ColorChooser.getColorForKnots("64.0"));
        assertNotEquals(ColorChooser.getColor(40), ColorChooser.getColorForKnots("63.0"));
    }
}
