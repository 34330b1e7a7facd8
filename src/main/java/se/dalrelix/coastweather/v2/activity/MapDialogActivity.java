/*
 * Shows a sort menu for a point picked on the map, which arrives as a LatLng inside a nested
 * bundle extra. Item 0 makes that point the sorting point, with a marker and geo-point order, and
 * stores it as "lat,lng" in UserSettings. The other items drop any sorting point and sort
 * alphabetically, by gust wind or by mean wind. Every click then refilters, refreshes the station
 * adapter and finishes; BaseActivity's onPause persists the changed settings.
 */
package se.dalrelix.coastweather.v2.activity;

import android.app.Dialog;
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

import se.dalrelix.coastweather.v2.Model;
import se.dalrelix.coastweather.v2.R;
import se.dalrelix.coastweather.v2.UserSettings;

public class MapDialogActivity extends BaseActivity {
	
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		/*
		 * Get geo point from intent.
		 */
		Intent intent = getIntent();
		// The extras must hold a bundle under "bundle" containing a parcelable under "LatLng"; if
		// the bundle is absent, the next line throws.
		Bundle bundle = intent.getParcelableExtra("bundle");
		final LatLng point = (LatLng) bundle.getParcelable("LatLng");
		
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_list_layout);
		dialog.setTitle(getString(R.string.mapDialogTitle));
		ListView lv = (ListView)dialog.findViewById(R.id.dialog_list);
		Resources resources = getResources();
		// The order of this array must match switch cases 0 to 3 below.
		String[] dialogItems = resources.getStringArray(R.array.mapDialogMenuItems);
		lv.setAdapter(new ArrayAdapter<String>(
                this,
                R.layout.dialog_list_item_layout,
                dialogItems));
		dialog.show();
		dialog.setCancelable(true);
		// Closing the dialog without choosing ends the activity and leaves the sort order
		// unchanged.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                finish();

            }
        });
	
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				UserSettings settings = UserSettings.getInstance();
				Model model = Model.getInstance();
				
				// Unlike the station menu, every position here refilters and refreshes, including
				// positions outside 0 to 3.
				switch(position) {
					case 0:
						model.removeMarker();
						model.setSortingPoint(point);
						model.addSortingPointMarker();
						model.setSortBy(Model.SortBy.GEO_POINT);
						// This is the same "lat,lng" format that LoadActivity parses on the next
						// launch.
						String value = new StringBuilder().append(point.latitude).append(",").append(point.longitude).toString();
						settings.put(getString(R.string.userPreferredGeoPointKey),value);
						settings.put(getString(R.string.userPreferredSortKey), getString(R.string.userSortKeyGeoPoint));
						break;
					case 1: 
						//sort
						model.removeMarker();
						removeSortingPoint(settings, model);
						settings.put(getString(R.string.userPreferredSortKey), getString(R.string.userSortKeyAlphabetical));
						model.setSortBy(Model.SortBy.ALPHABETIC);
						break;
					case 2:
						model.removeMarker();
						removeSortingPoint(settings, model);
						settings.put(getString(R.string.userPreferredSortKey), getString(R.string.userSortKeyGustWind));
						model.setSortBy(Model.SortBy.GUST_WIND);
						break;
					case 3:
						model.removeMarker();
						removeSortingPoint(settings, model);
						settings.put(getString(R.string.userPreferredSortKey), getString(R.string.userSortKeyMeanWind));
						model.setSortBy(Model.SortBy.MEAN_WIND);
						break;
				}
				model.doDefaultFilter();
				model.updateStationsAdapter();
				finish();
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is closed before the activity finishes, so it does not outlive the activity.
		if(dialog.isShowing()) {
			dialog.cancel();
		}
		finish();
	}
}
