/*
 * Splash activity that initializes Config, then runs LoadTask off the UI thread. The task fetches
 * stations through StationCrawler, runs UnitSettings.calculate on them, stores them in the Model
 * and applies the sort order saved in UserSettings. On success it shows a success caption, starts
 * AppNavigationDrawerActivity and finishes. On failure it shows the failure caption and stays
 * open.
 */
package se.dalrelix.coastweather.v2.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.Map;

import se.dalrelix.coastweather.v2.Config;
import se.dalrelix.coastweather.v2.Model;
import se.dalrelix.coastweather.v2.R;
import se.dalrelix.coastweather.v2.Station;
import se.dalrelix.coastweather.v2.StationCrawler;
import se.dalrelix.coastweather.v2.UnitSettings;
import se.dalrelix.coastweather.v2.UserSettings;
import se.dalrelix.coastweather.v2.exception.FailedToLoadStationsException;

public class LoadActivity extends BaseActivity {

	private View loadView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Done before the task starts, on the UI thread.
		Config.initAppConfig(getAssets(), getResources());
		
		setContentView(R.layout.load_view);
		loadView = findViewById(R.id.loadView);
		
		// The activity is passed as the Context that UnitSettings needs.
		new LoadTask(LoadActivity.this).execute();
	}
	
	/**
	 * Update the load view.
	 * @param newCaption
	 */
	private void update(final String newCaption) {
		// Posts to the UI thread, so it works from any thread; the progress bar is hidden on both
		// success and failure.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View progress =  loadView.findViewById(R.id.loadViewProgressBar);
				progress.setVisibility(View.GONE);
				TextView text = (TextView)loadView.findViewById(R.id.loadViewLoadText);
				text.setText(newCaption);
			}
		});
	
	}
	
	/**
	 * Async task to do the main work.
	 *
	 */
	private class LoadTask extends AsyncTask<Void, Void, Boolean> {
		
		private final Context context;
		public LoadTask(Context context) {
			this.context = context;
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			// Stays FALSE unless the whole block completes; only FailedToLoadStationsException is
			// caught here.
			Boolean result = Boolean.FALSE;
			try {
				StationCrawler crawler = new StationCrawler();
				Map<Integer,Station> stations = crawler.loadStations();
				UnitSettings unitManager = new UnitSettings(context);
				// calculate runs on the map before the model receives it.
				unitManager.calculate(stations);
				
				Model model = Model.getInstance();
				model.setStations(stations);
				
				/*
				 * Check if previous sorting setting should be applied
				 */
				UserSettings us = UserSettings.getInstance();
				String sortKey = us.get(getString(R.string.userPreferredSortKey));
				String geoPointKey = getString(R.string.userSortKeyGeoPoint);
				String gustKey = getString(R.string.userSortKeyGustWind);
				String meanKey = getString(R.string.userSortKeyMeanWind);
				// Calling equals on the constant makes a null sort key fall through to
				// alphabetical order.
				if(geoPointKey.equals(sortKey)) {
					String value = us.get(getString(R.string.userPreferredGeoPointKey));
					// With no stored point, no sort order is set here and the model keeps whatever
					// it had.
					if(value != null) {
						// The value must hold two comma-separated numbers, as the dialogs write
						// it: "57.7,11.9" gives latitude 57.7 and longitude 11.9.
						String[] parts = value.split(",");
						LatLng point = new LatLng(Double.parseDouble(parts[0]),Double.parseDouble(parts[1]));
						model.setSortingPoint(point);
						model.setSortBy(Model.SortBy.GEO_POINT);
					}
				} else if(gustKey.equals(sortKey)) {
					model.setSortBy(Model.SortBy.GUST_WIND);
				} else if(meanKey.equals(sortKey)) {
					model.setSortBy(Model.SortBy.MEAN_WIND);
				} else {
					model.setSortBy(Model.SortBy.ALPHABETIC);
				}
				
				
				result = Boolean.TRUE;
			} catch (FailedToLoadStationsException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
	    protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result) {
				String caption = getString(R.string.loadSuccess);
				update(caption);
				Intent intent = new Intent(LoadActivity.this, AppNavigationDrawerActivity.class);
				startActivity(intent);
				// Finishing removes the splash screen, so Back from the main screen does not
				// return to it.
				finish();
			} else {
				String caption = getString(R.string.loadFailed);
				update(caption);
			}
		}
	}
}
