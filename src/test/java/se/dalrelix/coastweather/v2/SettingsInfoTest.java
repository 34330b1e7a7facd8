/*
 * Checks the settings page and the info page through the launched drawer activity that the
 * `LaunchedApp` base class supplies as `drawer` and `controller`. The unit test flips the wind,
 * temperature and water-level radio buttons, reads the converted values both from the model and
 * from a list row, then switches back to the base units and expects the first values again. It
 * then picks the map as start view and expects a cold start to open on it. The info test reads
 * every cell of the wind legend grid and follows the donate button into `DonateActivity`.
 */
package se.dalrelix.coastweather.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import se.dalrelix.coastweather.v2.activity.DonateActivity;

/** Settings, the info page and donate. */
@RunWith(RobolectricTestRunner.class)
public class SettingsInfoTest extends LaunchedApp {

    /**
     * Clicks a radio button found in the drawer activity's current view tree, so the settings page
     * must be the one showing.
     */
    private void tap(final int radioButton) {
        ((RadioButton) drawer.findViewById(radioButton)).performClick();
    }

    /**
     * Returns the formatted value of one observation of station 2001 in whatever units are
     * selected when it is called.
     */
    private static String value(final StationProperties type) {
        return App.observation(2001, type).getValue();
    }

    @Test
    public void unitButtonsConvertTheValuesAndTheStartViewButtonPicksTheNextStartsView() throws Exception {
        // Drawer entry 3 is the page holding the unit and start-view radio buttons; a fresh start
        // has m/s and the overview view checked.
        App.select(drawer, 3);
        assertTrue(((RadioButton) drawer.findViewById(R.id.radio_ms)).isChecked());
        assertTrue(((RadioButton) drawer.findViewById(R.id.radio_overview)).isChecked());

        tap(R.id.radio_knots);
        tap(R.id.radio_farenheit);
        tap(R.id.radio_inch);
        // Worked conversions of the same readings: 5.0 m/s × 1.944 ≈ 9.7 knots, +9 °C × 9/5 + 32 =
        // 48.2 → "+48", and +12 cm / 2.54 ≈ 4.7 inches.
        assertEquals("9.7", value(StationProperties.Medelvind));
        assertEquals("+48", value(StationProperties.Vattentemperatur));
        assertEquals("+4.7", value(StationProperties.Vattenstånd));
        // A negative level keeps its sign after conversion: -5.5 inches is about -14 cm.
        assertEquals("-5.5", App.observation(2003, StationProperties.Vattenstånd).getValue());
        App.select(drawer, 0);
        final Station arholma = (Station) App.list(drawer).getAdapter().getItem(0);
        // The list's own `Station` objects also carry the converted value, so the conversion is
        // not limited to the settings page; 14.4 knots is about 7.4 m/s.
        assertEquals("14.4", arholma.getObservation(StationProperties.Byvind.name()).getValue());

        App.select(drawer, 3);
        // On return to the page, the earlier pick is still checked.
        assertTrue(((RadioButton) drawer.findViewById(R.id.radio_knots)).isChecked());
        tap(R.id.radio_ms);
        tap(R.id.radio_celsius);
        tap(R.id.radio_cm);
        // Switching back restores the first values exactly, so repeated conversion leaves no
        // rounding drift.
        assertEquals("5.0", value(StationProperties.Medelvind));
        assertEquals("+9", value(StationProperties.Vattentemperatur));
        assertEquals("+12", value(StationProperties.Vattenstånd));

        tap(R.id.radio_map);
        // The first activity is paused and stopped before the cold start, so the new launch has to
        // read the start view from saved settings.
        controller.pause().stop();
        App.coldStart();
        assertEquals("Map", App.launch().get().getTitle().toString());
    }

    @Test
    public void infoShowsTheWindLegendAndTheDonateButtonOpensDonate() {
        App.select(drawer, 4);

        final GridView grid = drawer.findViewById(R.id.windGridView);
        final List<String> ranges = new ArrayList<>();
        // `getView(i, null, grid)` builds each cell fresh from the adapter, so all cells are
        // checked whether or not the grid has laid them out.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ranges.add(((TextView) grid.getAdapter().getView(i, null, grid)).getText().toString());
        }
        assertEquals(List.of("0", "1", "2-3", "4-5", "6-7", "8-10", "11-13", "14-17", "18-20", "21-24", "25-28", "29+"), ranges);
        // The first cell, "0", is drawn as white with black text.
        final TextView calm = (TextView) grid.getAdapter().getView(0, null, grid);
        assertEquals(Color.WHITE, ((ColorDrawable) calm.getBackground()).getColor());
        assertEquals(Color.BLACK, calm.getCurrentTextColor());

        drawer.findViewById(R.id.donateButton).performClick();

        final Activity donate = App.next(drawer, DonateActivity.class).get();
        assertEquals(drawer.getString(R.string.donateHeader), donate.getTitle().toString());
        assertTrue(donate.getActionBar().isShowing());
        // Checks that the home (up) display option bit is set in the action bar's option mask.
        assertTrue((donate.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME) != 0);
        // Robolectric's `WebView` shadow records the last URL passed to it, which must be the
        // donate URL resource.
        assertEquals(drawer.getString(R.string.donateURL), shadowOf((android.webkit.WebView) donate.findViewById(R.id.donateWebView)).getLastLoadedUrl());
    }
}
