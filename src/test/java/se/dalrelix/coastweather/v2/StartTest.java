/*
 * Exercises app start against a local `StationServer`. Each test begins from a cold start; the
 * first writes saved preferences, starts the server and launches the drawer activity, expecting
 * values, title and list order to follow those preferences. The second starts no server and
 * expects the load screen to show its failure text and stay open. `tearDown` stops the server only
 * if a test started one.
 */
package se.dalrelix.coastweather.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import se.dalrelix.coastweather.v2.activity.AppNavigationDrawerActivity;
import se.dalrelix.coastweather.v2.activity.LoadActivity;
import weatherdata.StationServer;

/** Start and load. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Stays null in the server-down test, which is why `tearDown` checks it before stopping.
     */
    private StationServer server;

    @Before
    public void setUp() throws Exception {
        App.coldStart();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void loadsStationsInTheUsersUnitsAndRestoresTheSavedSortOrder() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // `commit()` writes synchronously, so the marker, the knots unit and the gust sort are
        // stored before the app launches.
        context.getSharedPreferences(context.getString(R.string.preferencesFileKey), Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.setupOnce), context.getString(R.string.done))
                .putString(context.getString(R.string.userPreferredUnitWindKey), context.getString(R.string.unitKnots))
                .putString(context.getString(R.string.userPreferredSortKey), context.getString(R.string.userSortKeyGustWind))
                .commit();
        server = StationServer.start();

        final AppNavigationDrawerActivity drawer = App.launch().get();

        // 5.0 m/s shown in knots: 5.0 × 1.944 ≈ 9.7.
        assertEquals("9.7", App.observation(2001, StationProperties.Medelvind).getValue());
        // Only the wind unit was saved, so water level stays in cm and temperature in °C.
        assertEquals("+12", App.observation(2001, StationProperties.Vattenstånd).getValue());
        assertEquals("+9", App.observation(2001, StationProperties.Vattentemperatur).getValue());
        // No start view was saved, so the overview is the title.
        assertEquals("Overview", drawer.getTitle().toString());
        // The order expected for the saved gust-wind sort, not the alphabetical default.
        assertEquals(List.of("Ölands norra udde", "Falsterbo", "Bönan", "Arholma", "Kullen"), App.names(App.list(drawer)));
    }

    @Test
    public void withTheServerDownTheLoadScreenShowsLoadFailedAndStays() {
        // `setup()` takes the load activity through create, start and resume with the launcher
        // intent, with no server listening.
        final LoadActivity load = Robolectric.buildActivity(LoadActivity.class, App.launcherIntent()).setup().get();
        final String failed = load.getString(R.string.loadFailed);
        final TextView caption = load.findViewById(R.id.loadViewLoadText);

        // `getText()` returns a `CharSequence`, hence `contentEquals`; the wait covers the load
        // failing asynchronously.
        App.until(() -> failed.contentEquals(caption.getText()));
        // After the failure the load screen remains instead of finishing into the app.
        assertTrue(!load.isFinishing());
    }
}
