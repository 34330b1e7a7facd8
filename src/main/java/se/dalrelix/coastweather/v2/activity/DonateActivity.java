/*
 * Shows the donation page: it sets the title and action bar icon from resources, then loads the
 * URL from string resources into the layout's WebView.
 */
package se.dalrelix.coastweather.v2.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.webkit.WebView;

import se.dalrelix.coastweather.v2.R;

public class DonateActivity extends Activity {
	
	private WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.donate_web_view);
		setTitle(getString(R.string.donateHeader));
		Drawable icon = getResources().getDrawable(R.drawable.donate);
		getActionBar().setIcon(icon);
		webView = (WebView)findViewById(R.id.donateWebView);
		webView.loadUrl(getString(R.string.donateURL));
	}
	

}
