/*
 * Tests the map screen end to end on an app launched by LaunchedApp. openMap selects the map in
 * the drawer and waits for its markers; marker and barb find a marker by title and read its icon.
 * tapStatsButton feeds a tap through the wrapper layout the way the map would deliver it. mapMenu
 * opens the map menu with a long press and picks an entry through App.pickMenuEntry. stats builds
 * the statistics activity for a location id without going through the map.
 */
package se.dalrelix.coastweather.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import se.dalrelix.coastweather.v2.activity.MapDialogActivity;
import se.dalrelix.coastweather.v2.activity.StatsActivity;

/** The map, the map menu and station statistics. */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends LaunchedApp {

    /** Opens the map from the drawer and waits for the spinner's first selection to draw it. */
    private GoogleMap openMap() {
        // Drawer position 2 is the map; positions 0 and 1 are taken by other screens, and 0 shows
        // the station list that the tests below return to.
        App.select(drawer, 2);
        final GoogleMap map = ((MapView) drawer.findViewById(R.id.mapView)).getMap();
        // Markers appear only once the wind spinner's first selection has been handled, which
        // happens on the main looper after background loading.
        App.until(() -> !map.getMarkers().isEmpty());
        return map;
    }

    private static Marker marker(final GoogleMap map, final String title) {
        for (final Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals(title)) {
                return marker;
            }
        }
        // Ends the test when no marker has that exact title; a title match is case and accent
        // sensitive.
        throw new AssertionError("no marker " + title);
    }

    private static int barb(final GoogleMap map, final String title) {
        return marker(map, title).getIcon().getResourceId();
    }

    @Test
    public void theMapShowsAWindBarbAMarkerAndTheSpinnerSwitchesToGust() {
        final GoogleMap map = openMap();

        // Five markers, one for each station the server's replacement sends.
        assertEquals(5, map.getMarkers().size());
        final Marker oland = marker(map, "Ölands norra udde");
        // A mean wind of 16.4 m/s gives the wind_35 barb, and the marker is turned 45 degrees for
        // a north-east wind.
        assertEquals(R.drawable.wind_35, oland.getIcon().getResourceId());
        assertEquals(45f, oland.getRotation(), 0f);
        assertEquals("57°22'N 17°06'E\n16.4 (m/s), NE", oland.getSnippet());
        assertEquals(R.drawable.wind_missing, barb(map, "Bönan"));
        assertEquals("60°44'N 17°19'E\nMissing", marker(map, "Bönan").getSnippet());

        ((Spinner) drawer.findViewById(R.id.menu)).setSelection(1);
        // The selection listener runs on the main looper, so it must be idled before the markers
        // show gust values.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(R.drawable.wind_40, barb(map, "Ölands norra udde"));
        assertEquals(R.drawable.wind_20, barb(map, "Bönan"));
        assertEquals(R.drawable.wind_missing, barb(map, "Kullen"));
        // The gust snippet reads "missing" in lower case, while the mean snippet above reads
        // "Missing"; both spellings are asserted as shown.
        assertEquals("56°18'N 12°27'E\nmissing", marker(map, "Kullen").getSnippet());
    }

    @Test
    public void windBarbsFollowTheSpeedBucketInTheUsersUnit() {
        // These readings are changed in the model before the map opens, so the markers are drawn
        // from them: 1.2 gives wind_0, 26.3 gives wind_50_, "-" gives wind_missing and 20.0 gives
        // wind_40.
        App.observation(2001, StationProperties.Medelvind).setValue("1.2");
        App.observation(2003, StationProperties.Medelvind).setValue("26.3");
        App.observation(2002, StationProperties.Medelvind).setValue("-");
        App.observation(2006, StationProperties.Medelvind).setValue("20.0");
        GoogleMap map = openMap();
        assertEquals(R.drawable.wind_0, barb(map, "Arholma"));
        assertEquals(R.drawable.wind_50_, barb(map, "Falsterbo"));
        assertEquals(R.drawable.wind_missing, barb(map, "Bönan"));
        assertEquals(R.drawable.wind_40, barb(map, "Ölands norra udde"));

        UserSettings.getInstance().put(drawer.getString(R.string.userPreferredUnitWindKey), drawer.getString(R.string.unitKnots));
        // Leaving the map for the list and opening it again makes it redraw under the new wind
        // unit; the stored 20.0 is not touched by the test.
        App.select(drawer, 0);
        map = openMap();
        assertEquals(R.drawable.wind_20, barb(map, "Ölands norra udde"));
    }

    /** A tap where the map shows the info window's stats button, as the map delivers it. */
    private static void tapStatsButton(final GoogleMap map, final View wrapper) {
        final View window = map.getInfoWindow();
        final View button = window.findViewById(R.id.button);
        final Point point = map.getProjection().toScreenLocation(map.getInfoWindowMarker().getPosition());
        // The window stands with its bottom centre on the marker's point. Example: marker at (500,
        // 400), window 200 × 100, button left 150, width 40, top 30, height 40 gives x = 500 − 100
        // + 150 + 20 = 570 and y = 400 − 100 + 30 + 20 = 350. MapWrapperLayout then moves this to
        // (70, 50)… rather, to (170, 50), the button's centre in window coordinates.
        final float x = point.x - window.getWidth() / 2f + button.getLeft() + button.getWidth() / 2f;
        final float y = point.y - window.getHeight() + button.getTop() + button.getHeight() / 2f;
        final long now = SystemClock.uptimeMillis();
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        wrapper.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A view performs its click from a message posted on the up event, so the looper must run
        // for a while before the started activity can be checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void theStatsButtonOfAMarkersInfoWindowOpensItsStatistics() {
        final GoogleMap map = openMap();

        map.tapMarker(marker(map, "Falsterbo"));
        final View window = map.getInfoWindow();
        assertEquals("Falsterbo", App.text(window, R.id.title));
        assertEquals(View.VISIBLE, window.findViewById(R.id.button).getVisibility());
        tapStatsButton(map, drawer.findViewById(R.id.map_layout));

        final Intent stats = shadowOf(drawer).getNextStartedActivity();
        assertEquals(StatsActivity.class.getName(), stats.getComponent().getClassName());
        // The location id travels as a string extra; "2003" is Falsterbo's id in the server's
        // data.
        assertEquals("2003", stats.getStringExtra(drawer.getString(R.string.locationIdKey)));
    }

    private void mapMenu(final GoogleMap map, final LatLng point, final int entry) {
        map.longPress(point);
        // The long press makes the drawer start MapDialogActivity; pickMenuEntry pauses the drawer
        // under it, clicks the entry and resumes the drawer.
        App.pickMenuEntry(controller, MapDialogActivity.class, entry);
    }

    @Test
    public void theMapMenuSetsTheSortingPointOrSortsByWind() {
        final GoogleMap map = openMap();
        final LatLng point = new LatLng(60.0, 14.0);

        mapMenu(map, point, 0);

        // Entry 0 adds a sorting point marker at the pressed point and saves it as
        // "latitude,longitude".
        final Marker sortingPoint = marker(map, drawer.getString(R.string.mapSortingPoint));
        assertEquals(R.drawable.geo_position, sortingPoint.getIcon().getResourceId());
        assertEquals("60.0,14.0", UserSettings.getInstance().get(drawer.getString(R.string.userPreferredGeoPointKey)));
        map.tapMarker(sortingPoint);
        assertEquals(View.GONE, map.getInfoWindow().findViewById(R.id.button).getVisibility());
        tapStatsButton(map, drawer.findViewById(R.id.map_layout));
        // The sorting point's window hides its button, and MapWrapperLayout leaves its touches to
        // the map, so the same tap starts nothing.
        assertEquals(null, shadowOf(drawer).getNextStartedActivity());
        App.select(drawer, 0);
        // With a sorting point set, the list is ordered by distance from (60.0, 14.0).
        assertEquals(List.of("Bönan", "Arholma", "Ölands norra udde", "Kullen", "Falsterbo"), App.names(App.list(drawer)));

        // The map is opened again because selecting the list replaced it; entry 2 then clears the
        // sorting point.
        mapMenu(openMap(), point, 2);

        assertFalse(Model.getInstance().hasSortingPoint());
        App.select(drawer, 0);
        // Without a sorting point, this menu entry leaves the list in the wind order asserted
        // here.
        assertEquals(List.of("Ölands norra udde", "Falsterbo", "Bönan", "Arholma", "Kullen"), App.names(App.list(drawer)));
    }

    private StatsActivity stats(final String locationId) {
        final Intent intent = new Intent(drawer, StatsActivity.class).putExtra(drawer.getString(R.string.locationIdKey), locationId);
        // Building StatsActivity straight from an intent checks the statistics screen apart from
        // the map.
        return Robolectric.buildActivity(StatsActivity.class, intent).setup().get();
    }

    @Test
    public void statisticsShowTheStationsChartFromTheServer() {
        final WebView web = stats("2001").findViewById(R.id.statsWebView);

        // The chart arrives from the server in the background and is loaded into the WebView
        // afterwards, hence the wait.
        App.until(() -> shadowOf(web).getLastLoadData() != null);
        final String svg = shadowOf(web).getLastLoadData().data;
        assertTrue(svg.startsWith("<svg") && svg.contains("Arholma") && svg.contains("Medelvind"));
        assertEquals("image/svg+xml", shadowOf(web).getLastLoadData().mimeType);
        assertEquals(Color.BLACK, shadowOf(web).getBackgroundColor());
    }

    @Test
    public void statisticsOfAStationWithoutAChartShowTheErrorToast() {
        // No chart is served for id 9999, so the activity reports the failure with a toast instead
        // of loading data.
        stats("9999");

        App.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Missing Content or Network Error", ShadowToast.getTextOfLatestToast());
    }
}
