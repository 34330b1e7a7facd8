package se.dalrelix.coastweather.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import se.dalrelix.coastweather.v2.activity.AppNavigationDrawerActivity;
import se.dalrelix.coastweather.v2.activity.LoadActivity;
import weatherdata.StationServer;

/** Job 1: start and load. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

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
        context.getSharedPreferences(context.getString(R.string.preferencesFileKey), Context.MODE_PRIVATE).edit()
                .putString(context.getString(R.string.setupOnce), context.getString(R.string.done))
                .putString(context.getString(R.string.userPreferredUnitWindKey), context.getString(R.string.unitKnots))
                .putString(context.getString(R.string.userPreferredSortKey), context.getString(R.string.userSortKeyGustWind))
                .commit();
        server = StationServer.start();

        final AppNavigationDrawerActivity drawer = App.launch();

        final Station arholma = Model.getInstance().getStations().get(2001);
        assertEquals("9.7", arholma.getObservation(StationProperties.Medelvind.name()).getValue());
        assertEquals("+12", arholma.getObservation(StationProperties.Vattenstånd.name()).getValue());
        assertEquals("+9", arholma.getObservation(StationProperties.Vattentemperatur.name()).getValue());
        assertEquals("Overview", drawer.getTitle().toString());
        final ListView list = drawer.findViewById(R.id.main);
        final List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Station) list.getAdapter().getItem(i)).getName());
        }
        assertEquals(List.of("Ölands norra udde", "Falsterbo", "Bönan", "Arholma", "Kullen"), names);
    }

    @Test
    public void withTheServerDownTheLoadScreenShowsLoadFailedAndStays() {
        final LoadActivity load = Robolectric.buildActivity(LoadActivity.class, App.launcherIntent()).setup().get();
        final String failed = load.getString(R.string.loadFailed);
        final TextView caption = load.findViewById(R.id.loadViewLoadText);

        App.until(() -> failed.contentEquals(caption.getText()));
        assertTrue(!load.isFinishing());
    }
}
