/*
 * Shows a menu in a Dialog for the station whose id comes in the intent extras; the activity
 * itself has no title and no content. A choice can broadcast a request to show the station on the
 * map, open StatsActivity, or change the sort order in the shared Model and UserSettings. Sort
 * changes then refilter and refresh the station adapter. The activity finishes after any click, on
 * dismissal and on pause, so it does not outlive its dialog. BaseActivity's onPause persists the
 * changed settings.
 */
package se.dalrelix.coastweather.v2.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import java.util.Map;

import se.dalrelix.coastweather.v2.Model;
import se.dalrelix.coastweather.v2.R;
import se.dalrelix.coastweather.v2.Station;
import se.dalrelix.coastweather.v2.UserSettings;

public class ListDialogActivity extends BaseActivity {
	
	/**
	 * Kept as a field because onPause must be able to close it.
	 */
	private Dialog dialog;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before any content is set; only the dialog gets a layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//Get data
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_list_layout);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// The id must parse as an int: Integer.valueOf throws on null or non-numeric text, while
		// an id the model does not know finishes the activity below.
		String locationId = (String)bundle.get(getString(R.string.locationIdKey));
		
		//Get Station
		Map<Integer,Station> stations = Model.getInstance().getStations();
		final Station station = stations.get(Integer.valueOf(locationId));
		// No dialog is built for an unknown station.
		if(station == null) {
			finish();
			return;
		}
		dialog.setTitle(station.getName());
		ListView lv = (ListView)dialog.findViewById(R.id.dialog_list);
		Resources resources = getResources();
		// The order of this array must match switch cases 0 to 5 below.
		String[] dialogItems = resources.getStringArray(R.array.listDialogMenuItems);
		lv.setAdapter(new ArrayAdapter<String>(
                this,
                R.layout.dialog_list_item_layout,
                dialogItems));
		dialog.show();
		dialog.setCancelable(true);
		// Back and outside touches cancel the dialog, which also dismisses it, so every way of
		// closing it ends the activity.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                finish();

            }
        });
		
		// Kept because inside the anonymous listener, this refers to the listener and not the
		// activity.
		final Context ctx = this;
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Model model = Model.getInstance();
				UserSettings settings = UserSettings.getInstance();
				boolean filterAndUpdate = false;
				// A position outside 0 to 5 changes nothing, but the activity still finishes.
				switch(position) {
					case 0: 
						Intent intent = new Intent();
						intent.setAction(AppNavigationDrawerActivity.VIEW_STATION_ON_MAP);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra(getString(R.string.locationIdKey), station.getLocationId());
						ctx.sendBroadcast(intent);
						break;
					case 1:
						//stats
						Intent statsIntent = new Intent(ctx, StatsActivity.class);
						statsIntent.putExtra(getString(R.string.locationIdKey),station.getLocationId());
						statsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						ctx.startActivity(statsIntent);
						break;
					case 2:
						//sort from this location.
						model.setLocationId(station.getLocationId());
						LatLng p = new LatLng(station.getLatitude(), station.getLongitude() );
						// Double's string form uses a dot, so the comma only separates the two
						// numbers, e.g. "57.7,11.9"; LoadActivity splits on it.
						String value = new StringBuilder().append(p.latitude).append(",").append(p.longitude).toString();
						settings.put(getString(R.string.userPreferredGeoPointKey),value);
						settings.put(getString(R.string.userPreferredSortKey), getString(R.string.userSortKeyGeoPoint));
						// The old marker is removed before the new sorting point and its marker
						// are set.
						model.removeMarker();
						model.setSortingPoint(p);
						model.addSortingPointMarker();
						model.setSortBy(Model.SortBy.GEO_POINT);
						filterAndUpdate = true;
						break;
					case 3:	
						//Alphabetical
						model.removeMarker();
						// Clears both the model's point and the stored geo point, as the sort is
						// no longer by location.
						removeSortingPoint(settings, model);
						settings.put(getString(R.string.userPreferredSortKey), getString(R.string.userSortKeyAlphabetical));
						model.setSortBy(Model.SortBy.ALPHABETIC);
						filterAndUpdate = true;
						break;
					case 4:
						//sort by windgust
						model.removeMarker();
						removeSortingPoint(settings, model);
						settings.put(getString(R.string.userPreferredSortKey), getString(R.string.userSortKeyGustWind));
						model.setSortBy(Model.SortBy.GUST_WIND);
						filterAndUpdate = true;
						break;
					case 5:
						model.removeMarker();
						removeSortingPoint(settings, model);
						settings.put(getString(R.string.userPreferredSortKey), getString(R.string.userSortKeyMeanWind));
						model.setSortBy(Model.SortBy.MEAN_WIND);
						filterAndUpdate = true;
						break;
				}
				
				// Only the sort choices (cases 2 to 5) refilter; showing on the map and opening
				// stats leave the list as it is.
				if(filterAndUpdate == true) {
					model.doDefaultFilter();
					model.updateStationsAdapter();
				}
				// For the stats choice, StatsActivity has already been started from ctx before
				// this finish.
				finish();
				
			}
		});
		
	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// The dialog's window is closed before the activity goes away, e.g. when StatsActivity
		// comes to the front.
		if(dialog.isShowing()) {
			dialog.cancel();
		}
		finish();
	}
}
