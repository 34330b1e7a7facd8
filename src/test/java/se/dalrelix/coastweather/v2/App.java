package se.dalrelix.coastweather.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import se.dalrelix.coastweather.v2.activity.AppNavigationDrawerActivity;
import se.dalrelix.coastweather.v2.activity.LoadActivity;

/** Runs the app as a user does: from the launcher, against the station server's replacement. */
final class App {

    private App() {
    }

    /** A new process: the app's singletons and drawer history as at a cold start. */
    static void coldStart() throws Exception {
        setStatic(Model.class, "instance", null);
        setStatic(UserSettings.class, "instance", null);
        final String drawer = AppNavigationDrawerActivity.class.getName();
        final Class<?> viewState = Class.forName(drawer + "$ViewState");
        setStatic(viewState, "LIST_VIEW", -1);
        setStatic(viewState, "CURRENT_VIEW", -1);
        setStatic(viewState, "PREVIOUS_VIEW", -1);
        setStatic(viewState, "cache", Array.newInstance(Class.forName(drawer + "$ListState"), 2));
    }

    private static void setStatic(final Class<?> type, final String name, final Object value) throws Exception {
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Intent launcherIntent() {
        final android.content.Context context = RuntimeEnvironment.getApplication();
        final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no launcher activity", intent);
        return intent;
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    static void until(final BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity that this one started, created, started and resumed. */
    static <T extends Activity> ActivityController<T> next(final Activity from, final Class<T> type) {
        final Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup();
    }

    /** Launches the app and lets it load, up to its drawer activity. */
    static ActivityController<AppNavigationDrawerActivity> launch() {
        final ActivityController<LoadActivity> load = Robolectric.buildActivity(LoadActivity.class, launcherIntent()).setup();
        return next(load.get(), AppNavigationDrawerActivity.class);
    }

    /**
     * Picks an entry of the menu activity that the drawer activity has just started; the drawer
     * activity is paused under the translucent menu meanwhile, and the menu finishes.
     */
    static void pickMenuEntry(final ActivityController<AppNavigationDrawerActivity> drawer,
                              final Class<? extends Activity> menuType, final int entry) {
        drawer.pause();
        final ActivityController<? extends Activity> menu = next(drawer.get(), menuType);
        final ListView entries = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        entries.performItemClick(null, entry, entry);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu.get().isFinishing());
        menu.pause();
        drawer.resume();
    }

    /** Taps a drawer item. */
    static void select(final Activity drawer, final int position) {
        final ListView items = drawer.findViewById(R.id.drawerList);
        items.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView list(final Activity drawer) {
        return drawer.findViewById(R.id.main);
    }

    /** The station names of the list's rows, in order. */
    static List<String> names(final ListView list) {
        final List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Station) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /** Row i of the list as the list binds it. */
    static View row(final ListView list, final int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static String text(final View view, final int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static Observation observation(final int locationId, final StationProperties type) {
        return Model.getInstance().getStations().get(locationId).getObservation(type.name());
    }
}
