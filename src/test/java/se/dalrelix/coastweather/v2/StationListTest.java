/*
 * Drives the station list of the drawer activity against a `StationServer` that serves a per-test
 * copy of the stub station file. Tests may rewrite that copy before launch or before a reload to
 * change what the server returns. `launch` stores the controller and activity in fields that the
 * menu, pause/stop and back helpers then use. The tests cover row contents and drawing in portrait
 * and landscape, favourites, search, swipe reload and its failure, the long-press station menu
 * (sorting, map, statistics), settings kept over a cold start, and back navigation.
 */
package se.dalrelix.coastweather.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.dalrelix.coastweather.v2.activity.AppNavigationDrawerActivity;
import se.dalrelix.coastweather.v2.activity.ListDialogActivity;
import se.dalrelix.coastweather.v2.activity.StatsActivity;
import se.dalrelix.coastweather.v2.view.CompassInfo;
import weatherdata.StationServer;

/** The station list and what hangs on it. */
@RunWith(RobolectricTestRunner.class)
public class StationListTest {

    /**
     * The alphabetical order that a fresh start shows and that menu entry 3 returns to.
     */
    private static final List<String> BY_NAME = List.of("Arholma", "Bönan", "Falsterbo", "Kullen", "Ölands norra udde");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A temporary copy of the stub file, so tests can edit it without changing the shared stub.
     */
    private Path stations;
    private StationServer server;
    private ActivityController<AppNavigationDrawerActivity> controller;
    private AppNavigationDrawerActivity drawer;

    @Before
    public void setUp() throws Exception {
        App.coldStart();
        stations = folder.newFile("stations.json").toPath();
        // `REPLACE_EXISTING` is needed because `newFile` has already created the target; without
        // it `Files.copy` would throw.
        Files.copy(Paths.get("stubs/stations.json"), stations, StandardCopyOption.REPLACE_EXISTING);
        // The server is started on the copy, which is why later edits to `stations` show up in
        // what it serves.
        server = StationServer.start(stations);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Keeps the controller for later pause/stop and menu picks and the activity for view lookups;
     * returns the list currently showing.
     */
    private ListView launch() {
        controller = App.launch();
        drawer = controller.get();
        return App.list(drawer);
    }

    /**
     * Draws a row at a fixed width of 800 px and its natural height. `Bitmap.createBitmap` throws
     * on a zero width or height, so the call also fails if the row lays out empty.
     */
    private static void draw(final View row) {
        final int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        row.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), unspecified);
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        row.draw(new Canvas(Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void overviewShowsARowForEachWindStationWithItsTimeStamps() {
        final ListView list = launch();

        assertEquals(BY_NAME, App.names(list));
        // Position 2 in the alphabetical list is Falsterbo.
        final View falsterbo = App.row(list, 2);
        assertEquals("Falsterbo", App.text(falsterbo, R.id.lighhouseName));
        final TextView suspect = falsterbo.findViewById(R.id.meanWindLUPD);
        // A mean-wind reading of Suspect quality shows its time prefixed with "Suspect" in yellow,
        // while an Ok gust time shows plain and white.
        assertEquals("Suspect 11:40", suspect.getText().toString());
        assertEquals(Color.YELLOW, suspect.getCurrentTextColor());
        final TextView good = falsterbo.findViewById(R.id.gustWindLUPD);
        assertEquals("12:00", good.getText().toString());
        assertEquals(Color.WHITE, good.getCurrentTextColor());
        // Row 3 has no gust timestamp and shows "-".
        assertEquals("-", App.text(App.row(list, 3), R.id.gustWindLUPD));
        draw(falsterbo);
    }

    /** Falsterbo without a usable wind value draws its water level as large as Arholma does. */
    @Test
    public void aRowWithNeitherWindValueDrawsItsWaterLevelAsLargeAsOtherRows() throws Exception {
        assertWaterLevelsDrawnAlike();
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeARowWithNeitherWindValueDrawsItsWaterLevelAsLargeAsOtherRows() throws Exception {
        assertWaterLevelsDrawnAlike();
    }

    private void assertWaterLevelsDrawnAlike() throws Exception {
        // Turns the stub entry with value 15.8 from Ok to Suspect before launch. The test relies
        // on this to leave Falsterbo with no usable wind value, while Arholma keeps its values.
        Files.writeString(stations, Files.readString(stations).replace("\"15.8\", \"quality\": \"Ok\"", "\"15.8\", \"quality\": \"Suspect\""));
        final ListView list = launch();
        final View arholma = App.row(list, 0);
        final View falsterbo = App.row(list, 2);
        // Rows are laid out first so that drawing them on the recording canvas below has real
        // sizes.
        draw(arholma);
        draw(falsterbo);

        final Map<String, Float> textSizes = new HashMap<>();
        // A canvas that records the paint text size per drawn string; a string drawn twice keeps
        // its last size.
        final Canvas canvas = new Canvas(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(final String text, final float x, final float y, final Paint paint) {
                textSizes.put(text, paint.getTextSize());
                super.drawText(text, x, y, paint);
            }
        };
        arholma.draw(canvas);
        falsterbo.draw(canvas);
        // Arholma's "+12" and Falsterbo's "-14" must use the same text size. If either string was
        // never drawn, unboxing its null size fails the test.
        assertEquals(textSizes.get("+12"), textSizes.get("-14"), 0f);
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeARowHasTheCompassInfoBesideTheCompass() {
        final View row = App.row(launch(), 0);

        // Only the landscape layout is expected to contain the `CompassInfo` view.
        assertTrue(row.findViewById(R.id.compassInfo) instanceof CompassInfo);
        draw(row);
    }

    @Test
    public void theStarTogglesAFavouriteAndTheFavouritesListFollows() {
        final ListView overview = launch();
        final ListView drawerItems = drawer.findViewById(R.id.drawerList);

        // The star on Arholma's row (id 2001) adds it to the favourites.
        App.row(overview, 0).findViewById(R.id.favoritesView).performClick();

        assertEquals(java.util.Set.of("2001"), UserSettings.getInstance().getFavorites());
        // The drawer's item 1 is rebuilt from its adapter, so the count shown is the current one.
        assertEquals("(1)", App.text(drawerItems.getAdapter().getView(1, null, drawerItems), R.id.drawerCount));
        App.select(drawer, 1);
        final ListView favourites = App.list(drawer);
        assertEquals(List.of("Arholma"), App.names(favourites));

        App.row(favourites, 0).findViewById(R.id.favoritesView).performClick();

        // Removing the star inside the favourites list empties that same list without selecting
        // the page again.
        assertEquals(List.of(), App.names(favourites));
        assertEquals("(0)", App.text(drawerItems.getAdapter().getView(1, null, drawerItems), R.id.drawerCount));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void searchSuggestsByPrefixAndScrollsToThePickedStation() throws Exception {
        final ListView list = launch();
        final AutoCompleteTextView search = drawer.findViewById(R.id.search);
        // The list's scroll listener is a private field of `AbsListView`; reading it by reflection
        // lets the test deliver the start of a touch scroll, which must show the search box.
        final Field scrollListener = AbsListView.class.getDeclaredField("mOnScrollListener");
        scrollListener.setAccessible(true);

        ((AbsListView.OnScrollListener) scrollListener.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        assertEquals(View.VISIBLE, search.getVisibility());
        search.setText("fa");
        // `AutoCompleteTextView` filters on a background thread, so the test waits until "fa" has
        // narrowed the suggestions to one.
        App.until(() -> search.getAdapter().getCount() == 1);
        assertEquals("Falsterbo", ((Station) search.getAdapter().getItem(0)).getName());

        // A throwaway list wrapping the suggestion adapter is passed as the clicked parent, as the
        // real drop-down would be.
        final ListView dropDown = new ListView(drawer);
        dropDown.setAdapter(search.getAdapter());
        search.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
        // Lets the scroll that the pick posts run on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Falsterbo, at position 2, must end up as the first visible row, flush with the top, and
        // the search box must be hidden again.
        assertEquals(2, list.getFirstVisiblePosition());
        assertEquals("Falsterbo", App.text(list.getChildAt(0), R.id.lighhouseName));
        assertEquals(0, list.getChildAt(0).getTop());
        assertEquals(View.GONE, search.getVisibility());
    }

    /**
     * A leftward move of 150 px at the same height, from x 300 to 150, with no up event following.
     */
    private static void swipe(final View row) {
        final long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 150, 100, 0));
    }

    @Test
    public void aRightToLeftSwipeReloadsTheStations() throws Exception {
        final ListView list = launch();
        final View reload = drawer.findViewById(R.id.reload);
        // Every "5.0" in the served file becomes "6.5", so a reload is visible as Arholma's mean
        // wind changing.
        Files.writeString(stations, Files.readString(stations).replace("\"5.0\"", "\"6.5\""));

        swipe(list.getChildAt(0));

        // The reload banner shows during the load and hides when it ends.
        assertEquals(View.VISIBLE, reload.getVisibility());
        App.until(() -> reload.getVisibility() == View.GONE);
        final Station arholma = (Station) list.getAdapter().getItem(0);
        assertEquals("6.5", arholma.getObservation(StationProperties.Medelvind.name()).getValue());
    }

    @Test
    public void aFailedReloadShowsLoadFailedForFourSeconds() {
        final ListView list = launch();
        final View reload = drawer.findViewById(R.id.reload);
        final String failed = drawer.getString(R.string.loadFailed);
        // Stopping the server makes the swipe's reload fail.
        server.stop();

        swipe(list.getChildAt(0));

        App.until(() -> failed.equals(App.text(reload, R.id.message)));
        assertEquals(View.VISIBLE, reload.getVisibility());
        // Four seconds of main-looper time hide the banner and reset its text to the loading
        // message for the next reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, reload.getVisibility());
        assertEquals(drawer.getString(R.string.loadingData), App.text(reload, R.id.message));
    }

    /**
     * Long click on the row of the station, then the entry of the station menu; the drawer
     * activity stays started under the translucent menu.
     */
    private void stationMenu(final ListView list, final String station, final int entry) {
        // Selecting the position and idling lets the list lay out with that row visible. The child
        // index is then relative to the first visible position.
        final int position = App.names(list).indexOf(station);
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
        // The helper works through `controller`, so `launch` must have run first.
        App.pickMenuEntry(controller, ListDialogActivity.class, entry);
    }

    @Test
    public void theStationMenuSortsTheList() {
        final ListView list = launch();

        stationMenu(list, "Falsterbo", 2);
        assertEquals(List.of("Falsterbo", "Kullen", "Ölands norra udde", "Arholma", "Bönan"), App.names(list));
        // Entry 2 sorts by distance from the picked station and saves its position as "lat,lon",
        // here Falsterbo's.
        assertEquals("55.38,12.82", UserSettings.getInstance().get(drawer.getString(R.string.userPreferredGeoPointKey)));

        stationMenu(list, "Kullen", 4);
        // Entry 4 gives the same order as the saved gust-wind sort in `StartTest` and drops the
        // sorting point.
        assertEquals(List.of("Ölands norra udde", "Falsterbo", "Bönan", "Arholma", "Kullen"), App.names(list));
        assertFalse(Model.getInstance().hasSortingPoint());

        stationMenu(list, "Kullen", 5);
        assertEquals(List.of("Ölands norra udde", "Falsterbo", "Arholma", "Kullen", "Bönan"), App.names(list));

        stationMenu(list, "Kullen", 3);
        // Entry 3 goes back to alphabetical order.
        assertEquals(BY_NAME, App.names(list));
    }

    @Test
    public void theStationMenuShowsTheStationOnTheMapAndOpensItsStatistics() {
        final ListView list = launch();

        stationMenu(list, "Arholma", 0);

        assertEquals("Map", drawer.getTitle().toString());
        final GoogleMap map = ((MapView) drawer.findViewById(R.id.mapView)).getMap();
        // Entry 0 switches to the map page, centres the camera on the station and opens the
        // station's marker info window.
        assertEquals(new LatLng(59.85, 19.12), map.getCameraTarget());
        App.until(() -> map.getInfoWindowMarker() != null);
        assertEquals("Arholma", map.getInfoWindowMarker().getTitle());

        App.select(drawer, 0);
        stationMenu(App.list(drawer), "Bönan", 1);
        // Robolectric records the started intent instead of running `StatsActivity`; its extra
        // carries Bönan's id, 2002.
        final Intent stats = shadowOf(drawer).getNextStartedActivity();
        assertEquals(StatsActivity.class.getName(), stats.getComponent().getClassName());
        assertEquals("2002", stats.getStringExtra(drawer.getString(R.string.locationIdKey)));
    }

    @Test
    public void settingsAreKeptToTheNextStartAndTheFirstStartGetsTheDefaults() throws Exception {
        launch();
        final UserSettings settings = UserSettings.getInstance();
        // A first start saves the defaults m/s, overview and alphabetical.
        assertEquals("m/s", settings.get(drawer.getString(R.string.userPreferredUnitWindKey)));
        assertEquals("overview", settings.get(drawer.getString(R.string.userPreferredViewKey)));
        assertEquals("alphabetical", settings.get(drawer.getString(R.string.userPreferredSortKey)));

        App.row(App.list(drawer), 0).findViewById(R.id.favoritesView).performClick();
        // These handlers are called directly with a null view, as a click would call them.
        drawer.changeUnitToKnots(null);
        drawer.changeDefaultViewToFavorites(null);
        stationMenu(App.list(drawer), "Kullen", 2);
        // The activity is paused and stopped before the cold start, so the next launch must
        // rebuild everything from saved settings.
        controller.pause().stop();
        App.coldStart();

        drawer = App.launch().get();

        assertEquals("Favourites", drawer.getTitle().toString());
        assertEquals(List.of("Arholma"), App.names(App.list(drawer)));
        // The knots unit survives the restart: 5.0 m/s is shown as 9.7.
        assertEquals("9.7", App.observation(2001, StationProperties.Medelvind).getValue());
        // The sorting point is restored as Kullen's position, 56.30,12.45.
        assertEquals(new LatLng(56.30, 12.45), Model.getInstance().getSortingPoint());
    }

    /**
     * `Activity` acts on back only on key up after a tracked key down, so both events are sent;
     * idling runs any work that the back press posts.
     */
    private void back() {
        drawer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        drawer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backFromTheMapReturnsToTheViewItWasOpenedFromThenCloses() {
        launch();
        App.select(drawer, 1);
        // Drawer entry 1 opens the favourites and entry 2 the map, so the map was opened from the
        // favourites.
        App.select(drawer, 2);

        back();
        assertEquals("Favourites", drawer.getTitle().toString());
        assertFalse(drawer.isFinishing());

        back();
        // With no earlier view left, a second back finishes the activity.
        assertTrue(drawer.isFinishing());
    }
}
