/*
 * Starts the app under Robolectric against the station server's replacement and prints what the
 * load screen shows, then each row of the station list. main runs the nested Screen class through
 * JUnit and turns its result into the process exit status. Screen.run starts the server and drives
 * the launcher activity until one of three things happens: it starts its next activity, its
 * caption stops reading the loading text, or the polling budget runs out. It then hands the
 * started drawer activity to print. print walks the list's own adapter, and value and text pull
 * each row's reading and bound label.
 */
package se.dalrelix.coastweather.v2.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.dalrelix.coastweather.v2.Observation;
import se.dalrelix.coastweather.v2.R;
import se.dalrelix.coastweather.v2.Station;
import se.dalrelix.coastweather.v2.StationProperties;
import se.dalrelix.coastweather.v2.UserSettings;
import se.dalrelix.coastweather.v2.activity.AppNavigationDrawerActivity;
import se.dalrelix.coastweather.v2.activity.LoadActivity;
import weatherdata.StationServer;

/**
 * Starts the app: the station server's replacement with the stations file that -Dstations names,
 * then the launcher activity under Robolectric, and prints what the screen shows once it has
 * loaded. Robolectric runs an app only inside a JUnit runner, hence the one run() below; it is a
 * start, not a test, and the test command does not run it.
 */
public class Launcher {

    public static void main(final String[] args) {
        // JUnitCore collects failures instead of throwing them, so each trace has to be printed
        // here; the exit status is 0 only when run passed.
        final Result result = JUnitCore.runClasses(Screen.class);
        for (final Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {

        @Test
        public void run() throws Exception {
            // The server has to be up before the activity is built, since loading begins during
            // setup; the finally block stops it even when a later step throws.
            final StationServer server = StationServer.start();
            try {
                final Context context = RuntimeEnvironment.getApplication();
                final Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // setup takes the activity through create, start and resume, as a real launch from
                // the home screen does.
                final LoadActivity load = Robolectric.buildActivity(LoadActivity.class, launch).setup().get();
                final TextView caption = load.findViewById(R.id.loadViewLoadText);
                final String loading = context.getString(R.string.loadingData);
                Intent next = shadowOf(load).getNextStartedActivity();
                // Each pass sleeps 20 ms so background loading can progress, then idles the main
                // looper so the work it posted runs. waited counts only the sleeps, so at most 750
                // passes are made, while the real time taken can be longer.
                for (int waited = 0; next == null && waited < 15000 && loading.contentEquals(caption.getText()); waited += 20) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                    next = shadowOf(load).getNextStartedActivity();
                }
                // Printed in every case: still the loading text after a time out, otherwise
                // whatever the load screen switched to.
                System.out.println(caption.getText());
                if (next != null) {
                    // next stays null when the loader never started an activity; then only the
                    // caption above is printed.
                    print(Robolectric.buildActivity(AppNavigationDrawerActivity.class, next).setup().get());
                }
            } finally {
                server.stop();
            }
        }

        private static void print(final Activity drawer) {
            System.out.println("== " + drawer.getTitle() + " ==");
            // The saved wind unit is only appended as a label after each value; nothing is
            // converted here.
            final String unit = UserSettings.getInstance().get(drawer.getString(R.string.userPreferredUnitWindKey));
            final ListView list = drawer.findViewById(R.id.main);
            final ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                final Station station = (Station) adapter.getItem(i);
                // A null convert view makes the adapter inflate and bind a fresh row, as the list
                // does for a new row.
                final View row = adapter.getView(i, null, list);
                System.out.println(text(row, R.id.lighhouseName)
                        + " | mean " + value(station, StationProperties.Medelvind, unit) + " " + text(row, R.id.meanWindLUPD)
                        + " | gust " + value(station, StationProperties.Byvind, unit) + " " + text(row, R.id.gustWindLUPD));
            }
        }

        private static String value(final Station station, final StationProperties type, final String unit) {
            final Observation observation = station.getObservation(type.name());
            // "-" appears only when the station has no reading of that type at all; a reading
            // marked missing still prints its own value text followed by the unit.
            return observation == null ? "-" : observation.getValue() + " " + unit;
        }

        private static String text(final View row, final int id) {
            return ((TextView) row.findViewById(id)).getText().toString();
        }
    }
}
