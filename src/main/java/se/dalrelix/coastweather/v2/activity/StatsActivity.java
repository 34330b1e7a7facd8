/*
 * Shows a station's statistics chart. The station id from the intent is appended to a base URL
 * from resources to name an SVG file. LoadImageAsyncTask downloads that file, decoding gzip, while
 * a progress dialog is shown. The SVG text goes into a WebView, or a toast appears when nothing
 * was read. It extends plain Activity, so BaseActivity's settings loading and saving do not apply.
 */
package se.dalrelix.coastweather.v2.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import se.dalrelix.coastweather.v2.Config;
import se.dalrelix.coastweather.v2.Model;
import se.dalrelix.coastweather.v2.R;
import se.dalrelix.coastweather.v2.Station;

/**
 * Load statstics.
 *
 */
public class StatsActivity extends Activity {

	private WebView webView;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stats_web_view);
		Bundle bundle = getIntent().getExtras();
		
		Map<Integer,Station> stations = Model.getInstance().getStations();
		String locationId = bundle.getString(getString(R.string.locationIdKey));
		Station station = stations.get(Integer.valueOf(locationId));
		webView = (WebView)findViewById(R.id.statsWebView);
		// For id "42" this requests the base URL followed by "42.svg".
		new LoadImageAsyncTask().execute(getString(R.string.statsImageURL) + locationId + ".svg");
		
		
		
	}
	
	private class LoadImageAsyncTask extends AsyncTask<String,String,StringBuilder> {
		private ProgressDialog dialog;
		/**
		 * Created in onPreExecute on the UI thread, filled in the background, then read in
		 * onPostExecute; AsyncTask makes those steps visible to each other in that order.
		 */
		private StringBuilder svgData;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			svgData = new StringBuilder();
			dialog = new ProgressDialog(StatsActivity.this);
			dialog.setMessage(getString(R.string.preloadingStats));
            dialog.show();
            
		}

		@Override
		protected StringBuilder doInBackground(String... params) {
			try {
				URL url = new URL(params[0]);
				HttpURLConnection http = (HttpURLConnection) url.openConnection();
				http.setRequestMethod("GET");
				http.setRequestProperty("User-Agent", Config.VERSION);
				http.setRequestProperty("Accept-Encoding", "gzip");
				// The stream is always unwrapped as gzip, so a response that is not gzip makes the
				// constructor throw an IOException, and the result stays empty.
				BufferedReader br = new BufferedReader(new InputStreamReader(new GZIPInputStream(http.getInputStream()),Charset.forName("UTF-8")));
				try {
					String line = "";
					// readLine drops line terminators, so the lines are joined without breaks.
					while((line = br.readLine()) != null) {
						svgData.append(line);
					}
				} finally {
					br.close();
				}
			} catch (MalformedURLException e) {
				// A malformed URL leaves svgData empty, because nothing has been appended yet.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// A chart cut off mid-stream is no chart.
				svgData.setLength(0);
			}
			return svgData;
		}

		@Override
	    protected void onPostExecute(StringBuilder result) {
			super.onPostExecute(result);
			// This checks the field, which is the same builder that was passed in as result.
			if(svgData.length()> 0) {
				webView.loadData(svgData.toString(), "image/svg+xml", "utf-8");		
				webView.setBackgroundColor(Color.BLACK);
				dialog.dismiss();
			} else {
				dialog.dismiss();
				Toast.makeText(StatsActivity.this, "Missing Content or Network Error", Toast.LENGTH_SHORT).show();
				
			}
		}
		
	}
}
